// Stand-in for the Didomi consent SDK (io.didomi.sdk), which is not served: one shared instance
// that is always ready and keeps the selected language; the script for a web view passes that
// language to the page's consent notice.
package io.didomi.sdk

class Didomi private constructor() {
    private var selectedLanguage = "de"

    fun onReady(callback: () -> Unit) = callback()

    fun updateSelectedLanguage(languageCode: String) {
        selectedLanguage = languageCode
    }

    fun getJavaScriptForWebView(): String =
        "window.didomiConfig = window.didomiConfig || {}; " +
            "window.didomiConfig.languages = {enabled: ['$selectedLanguage'], default: '$selectedLanguage'};"

    companion object {
        private val instance = Didomi()

        fun getInstance(): Didomi = instance
    }
}
