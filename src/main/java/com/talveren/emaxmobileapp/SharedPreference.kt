package com.talveren.emaxmobileapp

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's user settings, stored as strings in one private SharedPreferences file. A key never
 * saved reads as null.
 */
class SharedPreference(context: Context) {
    private val PREFS_NAME = "EmaxMobileAppSettings"
    private val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(KEY_NAME: String, text: String) {
        sharedPref.edit().putString(KEY_NAME, text).apply()
    }

    fun getValueString(KEY_NAME: String): String? {
        return sharedPref.getString(KEY_NAME, null)
    }
}
