/*
 * Typed access to one preferences store named car_user_prefs: first-run and login flags, the user
 * id and a search history kept as a Gson JSON array. The single sharedInstance is built on first
 * access with CarApplication.getInstance(), so it should first be touched after the application's
 * onCreate has run.
 */
package com.zalnevex.app

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.logex.utils.BasePreferences
import com.logex.utils.GsonUtil

class UserPrefs private constructor(context: Context?, name: String) : BasePreferences(context, name) {

    var isFirstRun: Boolean
        get() = this.getBoolean("app_first_run", true)
        set(value) {
            this.put("app_first_run", value)
        }

    var isLoggedIn: Boolean
        get() = this.getBoolean("user_is_login")
        set(value) {
            this.put("user_is_login", value)
        }

    /**
     * Defaults to "temp", which DatabaseModule turns into the file name temp_user.db.
     */
    var userId: String?
        get() = this.getString("user_id", "temp")
        set(value) {
            this.put("user_id", value)
        }

    fun clearUserId() {
        this.remove("user_id")
    }

    /**
     * Newest first, no duplicates, at most 8: adding "c" to [a, c] gives [c, a], and adding to a
     * full list drops the last, oldest entry first. Unparseable stored history is replaced by a
     * new one-item list.
     */
    fun addSearchHistory(value: String?) {
        if (value.isNullOrEmpty()) return
        val list = getSearchHistory()
        if (list == null || list.size == 0) {
            val newList = ArrayList<String>()
            newList.add(value ?: "")
            this.put("search_history", GsonUtil.getGson().toJson(newList))
        } else {
            if (list.contains(value)) {
                list.remove(value)
            }
            if (list.size == 8) {
                list.removeAt(list.size - 1)
            }
            list.add(0, value ?: "")
            this.put("search_history", GsonUtil.getGson().toJson(list))
        }
    }

    fun getSearchHistory(): ArrayList<String>? {
        val json = this.getString("search_history", "[]")
        try {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            return GsonUtil.getGson().fromJson<ArrayList<String>>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun clearSearchHistory() {
        this.remove("search_history")
    }

    companion object {
        val sharedInstance: UserPrefs = UserPrefs(CarApplication.getInstance(), "car_user_prefs")
    }
}
