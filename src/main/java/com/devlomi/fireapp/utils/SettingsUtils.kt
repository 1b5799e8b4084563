/*
 * Reads and writes the "settings" preferences, reached through MyApp.context() on every access, so
 * MyApp must already be created.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import android.content.SharedPreferences

object SettingsUtils {

    private const val PREFERENCES = "settings"
    private const val COUNTRY_CODE = "country_code"
    private const val SYNCED = "synced"

    private val preferences: SharedPreferences
        get() = MyApp.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    //the user's country as a region code, such as "US"
    @JvmStatic
    fun getCountryCode(): String = preferences.getString(COUNTRY_CODE, "") ?: ""

    @JvmStatic
    fun setSynced(synced: Boolean) {
        // apply saves in the background, but reads from the same preferences see the value at
        // once.
        preferences.edit().putBoolean(SYNCED, synced).apply()
    }
}
