// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// a wrapper over one named SharedPreferences file.
package com.logex.utils

import android.content.Context
import android.content.SharedPreferences

open class BasePreferences(context: Context?, name: String) {

    private val prefs: SharedPreferences = context!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)

    fun getString(key: String, def: String? = null): String? = prefs.getString(key, def)

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
