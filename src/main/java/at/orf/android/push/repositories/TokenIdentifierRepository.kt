/*
 * Stores the push token identifier under one SharedPreferences key. A missing key reads as an
 * empty string, so storeHasData returns false both when nothing was saved and when an empty value
 * was saved.
 */
package at.orf.android.push.repositories

import android.content.SharedPreferences

import com.google.gson.Gson

class TokenIdentifierRepository(val gson: Gson, val sharedPreferences: SharedPreferences) {
    val tokenIdentifier: String
        get() {
            return sharedPreferences.getString("PUSH_TOKEN_IDENTIFIER", "") ?: ""
        }

    fun saveTokenIdentifier(tokenIdentifier: String) {
        sharedPreferences.edit().putString("PUSH_TOKEN_IDENTIFIER", tokenIdentifier).apply()
    }

    fun storeHasData(): Boolean {
        return sharedPreferences.getString("PUSH_TOKEN_IDENTIFIER", "") != ""
    }
}
