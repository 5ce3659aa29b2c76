// Build helper (JDK only), run by Maven at generate-sources: java tools/Aars.java <basedir> <framework-res.apk>
// 1. Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: classes.jar and libs/*.jar
//    into target/classes (test-only AARs into target/test-classes); stages each AAR's res/ and notes its package.
// 2. Links the app's res (first, so it wins) and all library res with aapt v1 into target/resources.ap_
//    and generates R.java for the app and every library package; compiles them into target/classes.
// aapt v1 rejects a few newer forms, so the res dirs are staged with these rewrites: res/navigation -> res/xml
// (@navigation/ -> @xml/), <id name=".."/> -> <item type="id" name=".."/>, no format= on android: attrs,
// and @id/ -> @+id/ outside values/. Skips all of it when nothing changed since the last run.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Aars {
    /**
     * Set once at the start of main; the helpers below take their paths as arguments instead.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Files.createDirectories(target.resolve("tmp"));
        Path apk = target.resolve("resources.ap_"), manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        // The newest modification time under the app sources, the copied AARs and tools/ is
        // compared with that of resources.ap_; directories count too, so deleting a file also
        // forces a new run.
        if (Files.exists(apk) && newest(appRes, manifest, assets, target.resolve("aar"), base.resolve("tools"))
                < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("[aars] up to date");
            return;
        }
        Path staged = target.resolve("res-staged"), gen = target.resolve("generated-sources/r");
        // Both trees are cleared so resources or R packages from an earlier run cannot linger.
        deleteTree(staged);
        deleteTree(gen);
        List<String> resDirs = new ArrayList<>();
        // A TreeSet keeps the --extra-packages list sorted and free of duplicates when two AARs
        // share a package.
        Set<String> packages = new TreeSet<>();
        if (Files.isDirectory(appRes)) {
            try (Stream<Path> files = Files.walk(appRes)) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList()))
                    stage(appRes.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f), staged.resolve("app"));
            }
            resDirs.add(staged.resolve("app").toString());
        }
        List<Path> main = list(target.resolve("aar/main"));
        // Test AARs whose file name also appears in main are skipped below, since their classes
        // are already in target/classes.
        Set<String> mainNames = main.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        for (Path aar : main) {
            // For example, foo-1.2.aar is staged into res-staged/foo-1.2.
            Path res = staged.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            String pkg = unpack(aar, target.resolve("classes"), res);
            // The directory exists only if stage wrote at least one res/ file, so an AAR without
            // resources adds neither -S nor a package.
            if (Files.isDirectory(res)) {
                resDirs.add(res.toString());
                packages.add(pkg);
            }
        }
        for (Path aar : list(target.resolve("aar/test")))
            if (!mainNames.contains(aar.getFileName().toString()))
                unpack(aar, target.resolve("test-classes"), null);
        // Without a manifest, no resources.ap_ is written, so the up-to-date check fails and every
        // run unpacks again.
        if (!Files.exists(manifest)) {
            System.out.println("[aars] no " + manifest + ": AARs unpacked, aapt skipped");
            return;
        }
        String appPackage = attr(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8), "package");
        // The manifest's own package already gets its R through -J, so it is left out of
        // --extra-packages.
        packages.remove(appPackage);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-J", gen.toString(), "-F", apk.toString()));
        for (String dir : resDirs) cmd.addAll(List.of("-S", dir));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // Packages are joined with ':', for example "a.b:c.d".
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // Deleted before linking, so a failed aapt leaves no resources.ap_ and the next run is not
        // skipped as up to date.
        Files.deleteIfExists(apk);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed (staged res in " + staged + ")");
        // The R classes land in target/classes beside the unpacked library classes.
        List<String> javac = new ArrayList<>(List.of("--release", "8", "-nowarn", "-encoding", "UTF-8",
                "-d", target.resolve("classes").toString()));
        try (Stream<Path> files = Files.walk(gen)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> javac.add(f.toString()));
        }
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
            throw new RuntimeException("javac of R classes failed");
        System.out.println("[aars] linked " + resDirs.size() + " res dirs, R for " + appPackage + " + " + packages.size() + " packages");
    }

    /** Extracts classes.jar and libs/*.jar into classes, stages res/ into res (if not null); returns the package. */
    static String unpack(Path aar, Path classes, Path res) throws IOException {
        // Stays null when the AAR has no AndroidManifest.xml.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // Nested jars are read as streams straight from the AAR, without extracting them
                // to disk.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // Every jar carries its own MANIFEST.MF, so those copies are skipped;
                            // other duplicate paths are overwritten, and the last jar processed
                            // wins.
                            if (c.isDirectory() || c.getName().equals("META-INF/MANIFEST.MF")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    pkg = attr(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8), "package");
                } else if (res != null && name.startsWith("res/")) {
                    // substring(4) strips "res/", so res/values/strings.xml is staged as
                    // values/strings.xml.
                    stage(name.substring(4), zip.getInputStream(e).readAllBytes(), res);
                }
            }
        }
        return pkg;
    }

    /** Writes one res file (path relative to res/) into dir, with the rewrites aapt v1 needs. */
    static void stage(String path, byte[] data, Path dir) throws IOException {
        // The path must have a folder part; a file lying directly in res/ has no '/' and makes
        // substring throw.
        String folder = path.substring(0, path.indexOf('/'));
        if (folder.equals("navigation") || folder.startsWith("navigation-"))
            path = "xml" + path.substring("navigation".length());
        if (path.endsWith(".xml")) {
            // Only .xml files are rewritten; other files such as images are written byte for byte.
            String xml = new String(data, StandardCharsets.UTF_8).replace("@navigation/", "@xml/");
            if (folder.startsWith("values")) {
                // The lookahead matches <id>, <id/> and <id name=..> but not longer tag names such
                // as <ids.
                xml = xml.replaceAll("<id(?=[\\s/>])", "<item type=\"id\"").replace("</id>", "</item>");
                // Only attr tags named android:... are changed: <attr name="android:textColor"
                // format="color"/> becomes <attr name="android:textColor"/>.
                Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(xml);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                xml = m.appendTail(sb).toString();
            } else {
                // Only quoted references are changed, so a value like "@id/title" becomes
                // "@+id/title".
                xml = xml.replace("\"@id/", "\"@+id/");
            }
            data = xml.getBytes(StandardCharsets.UTF_8);
        }
        Path out = dir.resolve(path);
        Files.createDirectories(out.getParent());
        Files.write(out, data);
    }

    static String attr(String xml, String name) {
        // A whitespace character must come before the name, so package="x" matches but
        // android:package="x" does not; the first match is returned, or null if there is none.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the unpack order, so the same AAR wins every time when two AARs
            // contain the same class file.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static long newest(Path... paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.collect(Collectors.toList())) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        // Returns 0 when none of the paths exist.
        return t;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, since Files.delete fails on a
            // directory that is not empty.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
