/*
 * Keeps the favorites list as one Gson JSON array in SharedPreferences under a single key. Every
 * read decodes the whole list, and every change re-encodes the whole list and saves it with
 * apply(). The next getFavorites call sees a change at once, even though the disk write happens
 * later.
 */
package at.orf.android.favorites.repository

import android.content.SharedPreferences

import at.orf.android.favorites.model.FavoriteSong

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class FavoritesRepository(private val gson: Gson, private val sharedPreferences: SharedPreferences) {

    private val listType: Type = object : TypeToken<List<FavoriteSong>>() {}.type

    fun addFavorite(favoriteSong: FavoriteSong): Boolean {

        val result: Boolean

        // Works as a toggle. An id that is already stored is removed and false is returned;
        // otherwise the new song is put at the front, so the newest favorite comes first.
        if (!removeFavoriteById(favoriteSong.id)) {
            val currentFavorites = mutableListOf<FavoriteSong>()
            currentFavorites.add(favoriteSong)
            currentFavorites.addAll(getFavorites())

            sharedPreferences.edit().putString(
                FAVORITES_KEY,
                gson.toJson(currentFavorites, listType)
            ).apply()
            result = true
        } else {
            result = false
        }
        return result
    }

    fun hasFavoriteWithId(id: Int): Boolean {
        return getFavorites().any { it.id == id }
    }

    fun removeFavoriteById(id: Int): Boolean {

        var found = false
        val currentFavorites = mutableListOf<FavoriteSong>()
        currentFavorites.addAll(getFavorites())

        repeat(currentFavorites.size) { index ->
            if (index < currentFavorites.size) {
                if (currentFavorites[index].id == id) {
                    currentFavorites.removeAt(index)
                    found = true
                }
            }
        }
        if (found) {
            sharedPreferences.edit().putString(
                FAVORITES_KEY,
                gson.toJson(currentFavorites, listType)
            ).apply()
        }
        return found
    }

    fun getFavorites(): List<FavoriteSong> {
        val json = sharedPreferences.getString(FAVORITES_KEY, "")
        // A missing key yields the empty default, which Gson decodes to null, so the elvis turns
        // it into an empty list.
        return gson.fromJson<List<FavoriteSong>>(json, listType) ?: emptyList()
    }

    fun hasData(): Boolean {
        // Returns true once anything has been saved under the key, including an empty JSON array
        // written after the last favorite is removed.
        return sharedPreferences.getString(FAVORITES_KEY, "") != ""
    }

    companion object {
        private const val FAVORITES_KEY = "MY_FAVORITES"
    }
}
