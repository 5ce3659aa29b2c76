/*
 * Holds a Gson and a SharedPreferences instance and declares no methods.
 */
package at.orf.android.settings.repository

import android.content.SharedPreferences
import com.google.gson.Gson

class SettingsRepository(val gson: Gson, val sharedPreferences: SharedPreferences)
