/*
 * Stand-in for the outside servers the app talks to, which cannot be reached here:
 * - the radio API (RadioApi): seven days of broadcasts with their items, one broadcast, the
 *   broadcast on air now, highlights, search;
 * - the app backend (RabApi): the config (its stream servers point at this server), live radio
 *   info, podcasts and their feeds, traffic, video news;
 * - the push server (PushApi): topics, per-device subscriptions, last messages, token
 *   registration and update;
 * - the stream servers: an endless WAV as the live stream, finite WAVs (as long as the broadcast
 *   or episode, byte ranges served) for on-demand broadcasts and podcast episodes; images.
 * All data is generated around today's date at request time, so "now", "live" and "on demand"
 * are real. It binds 127.0.0.1 on a free port; start() points the app at it through the system
 * property at.orf.android.backend, stop() removes it.
 */
package at.orf.android.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.sin

class BackendStub private constructor(private val server: HttpServer, private val executor: ExecutorService) {

    /** Base URL, "http://127.0.0.1:PORT". */
    val url = "http://${server.address.address.hostAddress}:${server.address.port}"

    /** While true every request is answered with HTTP 500. */
    @Volatile
    var failing = false

    /** The config's tracking switch. */
    @Volatile
    var oewaEnabled = true

    /** Every request as "METHOD /path?query", in order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Registered devices: identifier to token. */
    val devices = ConcurrentHashMap<String, String>()

    /** Subscribed topic ids by device identifier. */
    val subscriptions = ConcurrentHashMap<String, MutableSet<String>>()

    private val gson = Gson()

    companion object {
        const val PROPERTY = "at.orf.android.backend"

        private const val RADIO = "/wie/api/json/4.0/"
        private const val RAB = "/RadioAppBackend/api/v3/wien/"
        private const val PUSH = "/Push.WebApi/applications/"
        private const val RATE = 8000
        private const val ITEM_MINUTES = 15L

        private val programs = listOf(
            "NACHT" to "Die Nacht", "FRUEH" to "Guten Morgen", "VORM" to "Der Vormittag",
            "MITTAG" to "Mittagsmagazin", "NACHM" to "Der Nachmittag", "ABEND" to "Abendjournal",
            "MUSIK" to "Musik am Abend", "SPAET" to "Spätprogramm"
        )
        private val moderators = listOf("Anna Berger", "Markus Huber", "Lisa Gruber", "Thomas Wagner", "Eva Pichler")
        private val itemTypes = listOf("N", "M", "B", "M", "W", "M", "V", "M", "S", "M", "PR", "M", "NE", "M", "DJ", "M", "C", "M", "BP", "M", "POD")
        private val typeTitles = mapOf(
            "N" to "Nachrichten", "W" to "Das Wetter", "V" to "Verkehrsservice", "S" to "Sport aktuell",
            "B" to "Beitrag: Stadtgespräch", "PR" to "Programmhinweis", "NE" to "Nachrichten in einfacher Sprache",
            "DJ" to "DJ-Set", "C" to "Comedy am Morgen", "BP" to "Sendungsbeginn", "POD" to "Podcast-Tipp"
        )
        private val interpreters = listOf("Die Donauwellen", "Clara Sommer", "Wiener Brass", "The Alpine Echoes", "Max Lechner")
        private val songs = listOf("Sonnenseite", "Heimweg", "Nachtlicht", "Summer Rain", "Am Kanal", "Blue Danube Drive")
        private val podcasts = listOf(
            Triple("wissen", "Wissen kompakt", "Neues aus Forschung und Technik"),
            Triple("sport", "Sport am Montag", "Die Woche im Sport"),
            Triple("kultur", "Kulturgespräch", "Gespräche über Bühne, Buch und Film")
        )
        private val zodiac = listOf("Widder", "Stier", "Zwillinge", "Krebs")
        private val states = listOf("Wien", "Tirol", "Steiermark")

        fun start(): BackendStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val executor = Executors.newCachedThreadPool()
            val stub = BackendStub(server, executor)
            server.createContext("/") { stub.handle(it) }
            server.executor = executor
            server.start()
            System.setProperty(PROPERTY, stub.url)
            return stub
        }
    }

    fun stop() {
        if (System.getProperty(PROPERTY) == url) System.clearProperty(PROPERTY)
        server.stop(0)
        executor.shutdownNow()
    }

    // ---- generated programme ----

    private class Item(val id: Int, val type: String, val title: String, val interpreter: String?, val start: ZonedDateTime)

    private class Broadcast(
        val id: Int, val programKey: String, val day: Int, val title: String, val moderator: String,
        val start: ZonedDateTime, val end: ZonedDateTime, val items: List<Item>
    ) {
        val loopStreamId get() = "${day}_$programKey.wav"
    }

    /** Today and the six days before, oldest first; each day eight broadcasts of three hours. */
    private fun days(): List<Pair<LocalDate, List<Broadcast>>> = (6 downTo 0).map { ago ->
        val date = LocalDate.now().minusDays(ago.toLong())
        val day = date.toString().replace("-", "").toInt()
        date to programs.mapIndexed { i, (key, title) ->
            val start = date.atStartOfDay(java.time.ZoneId.systemDefault()).plusHours(3L * i)
            val id = date.toEpochDay().toInt() * 10 + i
            val items = (0 until 12).map { j ->
                val type = itemTypes[(i * 5 + j + ago) % itemTypes.size]
                val itemStart = start.plusMinutes(ITEM_MINUTES * j)
                if (type == "M") {
                    Item(id * 100 + j, type, songs[(i + j + ago) % songs.size], interpreters[(i + 2 * j + ago) % interpreters.size], itemStart)
                } else {
                    Item(id * 100 + j, type, typeTitles.getValue(type), null, itemStart)
                }
            }
            Broadcast(id, key, day, title, moderators[(i + ago) % moderators.size], start, start.plusHours(3), items)
        }
    }

    private fun broadcasts() = days().flatMap { it.second }

    private fun ZonedDateTime.iso() = format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    private fun started(time: ZonedDateTime) = time.isBefore(ZonedDateTime.now())

    private fun broadcastJson(b: Broadcast, withItems: Boolean) = mapOf(
        "id" to b.id, "programKey" to b.programKey, "broadcastDay" to b.day, "title" to b.title,
        "moderator" to b.moderator, "startISO" to b.start.iso(), "endISO" to b.end.iso(), "niceTimeISO" to b.start.iso(),
        "imageUrl" to "$url/images/broadcast_${b.programKey}.png", "loopStreamId" to b.loopStreamId,
        "isOnDemand" to started(b.start),
        "items" to if (withItems) b.items.map { itemJson(b, it) } else null
    )

    private fun itemJson(b: Broadcast, item: Item) = mapOf(
        "id" to item.id, "programKey" to b.programKey, "type" to item.type, "title" to item.title,
        "interpreter" to item.interpreter, "startISO" to item.start.iso(), "endISO" to item.start.plusMinutes(ITEM_MINUTES).iso(),
        "isOnDemand" to started(item.start), "imageUrl" to item.interpreter?.let { "$url/images/item_${item.id}.png" }
    )

    private fun live() = broadcasts().first { started(it.start) && !started(it.end) }

    /** One item of each past day's broadcasts, on demand for seven days from its broadcast's start. */
    private fun highlights() = days().dropLast(1).mapIndexed { index, (_, list) ->
        val b = list[(index * 3 + 1) % list.size]
        val item = b.items.first { it.type != "M" }
        mapOf(
            "id" to item.id, "programKey" to b.programKey, "broadcastDay" to b.day, "title" to "${b.title}: ${item.title}",
            "text" to "<p>Aus <b>${b.title}</b> mit ${b.moderator}.</p>", "expiryISO" to b.start.plusDays(7).iso()
        )
    }.reversed()

    private fun search(query: String): Map<String, Any> {
        val q = query.lowercase()
        val now = ZonedDateTime.now()
        val hits = mutableListOf<Map<String, Any?>>()
        broadcasts().reversed().forEach { b ->
            val subtitle = "<p>Mit ${b.moderator}</p>"
            if (b.title.lowercase().contains(q) || b.moderator.lowercase().contains(q)) {
                val state = if (!started(b.start)) "S" else if (b.end.isAfter(now)) "P" else "C"
                hits += mapOf(
                    "data" to mapOf(
                        "entity" to "Broadcast", "title" to b.title, "subtitle" to subtitle, "state" to state,
                        "startISO" to b.start.iso(), "isOnDemand" to started(b.start), "programKey" to b.programKey, "broadcastDay" to b.day
                    ),
                    "highlights" to mapOf("title" to if (b.title.lowercase().contains(q)) b.title else null)
                )
            }
            b.items.filter { it.title.lowercase().contains(q) || it.interpreter?.lowercase()?.contains(q) == true }.forEach { item ->
                hits += mapOf(
                    "data" to mapOf(
                        "entity" to "BroadcastItem", "type" to item.type, "title" to item.title, "interpreter" to item.interpreter,
                        "startISO" to item.start.iso(), "isOnDemand" to started(item.start), "programKey" to b.programKey,
                        "broadcastDay" to b.day, "broadcast" to mapOf("title" to b.title)
                    ),
                    "highlights" to mapOf("title" to item.title)
                )
            }
        }
        return mapOf("hits" to hits.take(50))
    }

    // ---- app backend ----

    private fun config() = mapOf(
        "audioStreamServer" to "$url/live.wav",
        "audioStreamServerOnDemand" to "$url/ondemand/",
        "audioStreamServerShoutcast" to "$url/live.wav",
        "oewa" to mapOf("baseContentPath" to "RadioWien/App", "enabled" to oewaEnabled, "offerId" to "radiowien"),
        "didomi" to mapOf("apiKey" to "stub-api-key", "enabled" to true)
    )

    /** Episodes newest first; episode n lasts 1500 + 300 n seconds. */
    private fun episodes(id: String) = (5 downTo 1).map { n ->
        val seconds = 1500 + 300 * n
        Triple("Folge $n", "%02d:%02d".format(seconds / 60, seconds % 60), "$url/episodes/${id}_$n.wav")
    }

    private fun podcastDetail(feed: String): Map<String, Any>? {
        val (id, title) = podcasts.firstOrNull { feed.endsWith("/feeds/${it.first}.xml") } ?: return null
        return mapOf(
            "title" to title, "image" to mapOf("src" to "$url/images/podcast_$id.png"),
            "episodes" to episodes(id).map { (episode, duration, audio) -> mapOf("title" to "$title – $episode", "duration" to duration, "url" to audio) }
        )
    }

    private fun feedXml(id: String): String? {
        val (_, title, info) = podcasts.firstOrNull { it.first == id } ?: return null
        val items = episodes(id).joinToString("") { (episode, duration, audio) ->
            "<item><title>$title – $episode</title><itunes:duration>$duration</itunes:duration><enclosure url=\"$audio\" type=\"audio/wav\"/></item>"
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">" +
            "<channel><title>$title</title><description>$info</description>$items</channel></rss>"
    }

    private fun traffic() = mapOf("trafficItems" to listOf("A23 Südosttangente" to "Stau", "Gürtel" to "Baustelle", "B1 Wiener Straße" to "Unfall", "A4 Ostautobahn" to "Stau")
        .mapIndexed { i, (street, kind) ->
            mapOf(
                "street" to street, "district" to "${i + 2}. Bezirk", "eventImage" to "$url/images/traffic_$kind.png",
                "text" to "$kind seit ${ZonedDateTime.now().minusMinutes(12L * (i + 1)).format(DateTimeFormatter.ofPattern("HH:mm"))} Uhr, ${5 * (i + 1)} Minuten Verzögerung."
            )
        })

    private fun videoNews(area: String?) = (0 until 4).map { i ->
        val name = area ?: "Tirol"
        val date = ZonedDateTime.now().minusDays(i.toLong()).withHour(19).withMinute(0).withSecond(0).withNano(0)
        mapOf(
            "title" to "$name heute vom ${date.format(DateTimeFormatter.ofPattern("dd.MM."))}", "date" to date.iso(),
            "image" to mapOf("src" to "$url/images/video_${name}_$i.png"), "videoUrl" to "$url/videos/${name}_$i.html"
        )
    }

    // ---- push server ----

    private fun topic(id: String, key: String, name: String, description: String?, subscribed: Set<String>, children: List<Map<String, Any?>>? = null) = mapOf(
        "id" to id, "key" to key, "name" to name, "description" to description,
        "isSubscribed" to if (children == null) subscribed.contains(id) else null, "childTopics" to children
    )

    private fun topics(device: String?): List<Map<String, Any?>> {
        val subscribed = device?.let { subscriptions[it] }.orEmpty()
        return listOf(
            topic("1", "breakingNews", "Eilmeldungen", "Die wichtigsten Meldungen sofort", subscribed),
            topic("2", "kompakt", "Kompakt", "Die Nachrichten des Tages als Video", subscribed),
            topic("3", "kompakt_suedtirol", "Kompakt Südtirol", null, subscribed),
            topic("10", "Wetter", "Wetter", "Unwetterwarnungen für Ihr Bundesland", subscribed,
                states.mapIndexed { i, state -> topic("${11 + i}", "Wetter_$state", state, null, subscribed) }),
            topic("20", "Horoskop", "Horoskop", "Ihr Tageshoroskop", subscribed,
                zodiac.mapIndexed { i, sign -> topic("${21 + i}", "Horoskop_$sign", sign, null, subscribed) })
        )
    }

    private fun leafTopicIds(): Set<String> = topics(null).flatMap { t -> (t["childTopics"] as List<*>?)?.map { (it as Map<*, *>)["id"] } ?: listOf(t["id"]) }
        .map { it as String }.toSet()

    private fun messages() = listOf(
        listOf("Eilmeldung", "Neue Regierung angelobt", "breakingNews", "$url/stories/1"),
        listOf("Kompakt", "Die Nachrichten des Tages", "kompakt", null),
        listOf("Kompakt Südtirol", "Die Nachrichten aus Südtirol", "kompakt_suedtirol", null),
        listOf("Unwetterwarnung", "Gewitter über Wien erwartet", "Wetter_Wien", null)
    ).mapIndexed { i, (title, content, key, link) ->
        mapOf(
            "title" to title, "content" to content, "topicKey" to key, "url" to link,
            "creationDate" to ZonedDateTime.now().minusHours(5L * i).iso(), "imageUrl" to if (i % 2 == 0) "$url/images/push_$i.png" else null
        )
    }

    // ---- http ----

    private fun handle(exchange: HttpExchange) {
        try {
            requests += "${exchange.requestMethod} ${exchange.requestURI}"
            if (failing) {
                send(exchange, 500, "text/plain", "failing".toByteArray())
            } else if (!route(exchange)) {
                send(exchange, 404, "text/plain", "not found".toByteArray())
            }
        } catch (ignored: IOException) {
            // the client went away
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(exchange, 500, "text/plain", e.toString().toByteArray()) }
        } finally {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange): Boolean {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val get = exchange.requestMethod == "GET"
        return when {
            path.endsWith("/config.json") && get -> json(exchange, config())
            path.startsWith(RADIO) -> radio(exchange, path.removePrefix(RADIO).split("/"), query)
            path.startsWith(RAB) && get -> rab(exchange, path.removePrefix(RAB), query)
            path.startsWith(PUSH) -> push(exchange, path.removePrefix(PUSH).split("/"), query)
            path == "/live.wav" -> liveStream(exchange)
            path.startsWith("/ondemand/") -> {
                val b = broadcasts().firstOrNull { it.loopStreamId == path.removePrefix("/ondemand/") } ?: return false
                wav(exchange, Duration.between(b.start, b.end).seconds, 330.0)
            }
            path.startsWith("/episodes/") -> {
                val (id, n) = path.removePrefix("/episodes/").removeSuffix(".wav").split("_").takeIf { it.size == 2 } ?: return false
                if (podcasts.none { it.first == id } || n.toIntOrNull() !in 1..5) return false
                wav(exchange, 1500L + 300 * n.toInt(), 550.0)
            }
            path.startsWith("/feeds/") -> send(exchange, 200, "application/rss+xml", (feedXml(path.removePrefix("/feeds/").removeSuffix(".xml")) ?: return false).toByteArray())
            path.startsWith("/images/") -> image(exchange, path)
            path.startsWith("/videos/") || path.startsWith("/stories/") ->
                send(exchange, 200, "text/html", "<html><body><h1>${path.substringAfterLast("/")}</h1></body></html>".toByteArray())
            else -> false
        }
    }

    private fun radio(exchange: HttpExchange, path: List<String>, query: Map<String, String>): Boolean = when {
        path == listOf("broadcasts") -> json(exchange, days().map { (date, list) ->
            mapOf("day" to list.first().day, "dateISO" to date.atStartOfDay(java.time.ZoneId.systemDefault()).iso(), "broadcasts" to list.map { broadcastJson(it, false) })
        })
        path == listOf("broadcasts", "live") -> json(exchange, broadcastJson(live(), true))
        path.size == 3 && path[0] == "broadcast" ->
            broadcasts().firstOrNull { it.programKey == path[1] && it.day.toString() == path[2] }?.let { json(exchange, broadcastJson(it, true)) } ?: false
        path == listOf("highlights") -> json(exchange, highlights())
        path == listOf("search") -> json(exchange, search(query["q"].orEmpty()))
        else -> false
    }

    private fun rab(exchange: HttpExchange, path: String, query: Map<String, String>): Boolean = when (path) {
        "liveradio" -> json(exchange, mapOf("coverImageUrl" to "$url/images/cover_${live().programKey}.png"))
        "podcasts" -> json(exchange, podcasts.map { (id, title, info) ->
            mapOf(
                "title" to title, "info" to info, "image" to mapOf("src" to "$url/images/podcast_$id.png"),
                "feedXmlUrl" to "$url/feeds/$id.xml", "feedSpotifyUrl" to "https://open.spotify.example/show/$id"
            )
        })
        "podcast" -> podcastDetail(query["feed"].orEmpty())?.let { json(exchange, it) } ?: false
        "traffic" -> json(exchange, traffic())
        "videonews" -> json(exchange, videoNews(query["area"]))
        else -> false
    }

    /** Paths after "applications/": {app}/topics, {app}/messages, {app}/devices, {app}/devices/{id}, {app}/devices/{id}/topics/{topic}. */
    private fun push(exchange: HttpExchange, path: List<String>, query: Map<String, String>): Boolean {
        val method = exchange.requestMethod
        val rest = path.drop(1)
        return when {
            rest == listOf("topics") && method == "GET" -> json(exchange, topics(query["device"]))
            rest == listOf("messages") && method == "GET" -> json(exchange, messages())
            rest == listOf("devices") && method == "POST" -> {
                val token = token(exchange) ?: return send(exchange, 400, "text/plain", "token missing".toByteArray())
                val identifier = UUID.randomUUID().toString()
                devices[identifier] = token
                json(exchange, identifier)
            }
            rest.size == 2 && rest[0] == "devices" && method == "PUT" -> {
                if (!devices.containsKey(rest[1])) return false
                devices[rest[1]] = token(exchange) ?: return send(exchange, 400, "text/plain", "token missing".toByteArray())
                send(exchange, 200, null, null)
            }
            rest.size == 4 && rest[0] == "devices" && rest[2] == "topics" && (method == "PUT" || method == "DELETE") -> {
                if (!devices.containsKey(rest[1]) || rest[3] !in leafTopicIds()) return false
                val set = subscriptions.getOrPut(rest[1]) { ConcurrentHashMap.newKeySet() }
                if (method == "PUT") set.add(rest[3]) else set.remove(rest[3])
                send(exchange, 200, null, null)
            }
            else -> false
        }
    }

    private fun token(exchange: HttpExchange): String? =
        (gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), Map::class.java)?.get("token") as? String)?.takeIf { it.isNotEmpty() }

    private fun json(exchange: HttpExchange, body: Any): Boolean = send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String?, body: ByteArray?): Boolean {
        type?.let { exchange.responseHeaders.add("Content-Type", it) }
        exchange.sendResponseHeaders(code, if (body == null || body.isEmpty()) -1 else body.size.toLong())
        body?.let { exchange.responseBody.write(it) }
        return true
    }

    private fun image(exchange: HttpExchange, path: String): Boolean {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(path.hashCode() and 0xFFFFFF); fillRect(0, 0, 32, 32); dispose() }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return send(exchange, 200, "image/png", out.toByteArray())
    }

    // ---- audio: PCM 16-bit mono 8 kHz tones ----

    private fun wavHeader(dataSize: Long): ByteArray {
        val out = ByteArrayOutputStream()
        fun int(value: Long, bytes: Int) = repeat(bytes) { out.write((value shr (8 * it)).toInt() and 0xFF) }
        out.write("RIFF".toByteArray()); int(36 + dataSize, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(RATE.toLong(), 4); int(RATE * 2L, 4); int(2, 2); int(16, 2)
        out.write("data".toByteArray()); int(dataSize, 4)
        return out.toByteArray()
    }

    /** Writes the bytes [from, to) of a WAV file with this header and a tone of freq Hz. */
    private fun writeWav(out: OutputStream, header: ByteArray, from: Long, to: Long, freq: Double) {
        val buffer = ByteArray(16000)
        var position = from
        while (position < to) {
            val length = minOf(buffer.size.toLong(), to - position).toInt()
            for (k in 0 until length) {
                val p = position + k
                buffer[k] = if (p < header.size) header[p.toInt()] else {
                    val sample = (sin(2 * Math.PI * freq * ((p - header.size) / 2) / RATE) * 6000).toInt()
                    (if ((p - header.size) % 2 == 0L) sample else sample shr 8).toByte()
                }
            }
            out.write(buffer, 0, length)
            position += length
        }
    }

    /** An endless chunked WAV; its data size is the largest a WAV can tell. */
    private fun liveStream(exchange: HttpExchange): Boolean {
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.sendResponseHeaders(200, 0)
        writeWav(exchange.responseBody, wavHeader(Int.MAX_VALUE - 36L), 0, Long.MAX_VALUE, 440.0)
        return true
    }

    /** A WAV of this many seconds; serves byte ranges so that the player can seek. */
    private fun wav(exchange: HttpExchange, seconds: Long, freq: Double): Boolean {
        val header = wavHeader(seconds * RATE * 2)
        val total = header.size + seconds * RATE * 2
        val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range").orEmpty())
        val start = range?.groupValues?.get(1)?.toLong() ?: 0
        val end = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(total - 1) ?: (total - 1)
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (start >= total) {
            exchange.responseHeaders.add("Content-Range", "bytes */$total")
            return send(exchange, 416, null, null)
        }
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $start-$end/$total")
        exchange.sendResponseHeaders(if (range != null) 206 else 200, end - start + 1)
        writeWav(exchange.responseBody, header, start, end + 1, freq)
        return true
    }
}
