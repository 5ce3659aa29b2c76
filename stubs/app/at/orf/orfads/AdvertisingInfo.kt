// Stand-in for the broadcaster's ad library (at.orf.orfads), which is not served: the advertising
// info handed to the video player page. This host has no advertising id, so advertId stays null.
package at.orf.orfads

class AdvertisingInfo(val advertId: String? = null)
