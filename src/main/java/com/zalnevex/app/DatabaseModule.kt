/*
 * Tells LiteDao to keep one database file per user id, at schema version 3, holding only
 * UserInfoEntity.
 */
package com.zalnevex.app

import com.logex.litedao.parser.LiteDaoModule
import com.zalnevex.app.model.UserInfoEntity

class DatabaseModule : LiteDaoModule {

    /**
     * With no stored id the name is "temp_user.db".
     */
    override fun getDbName(): String {
        return UserPrefs.sharedInstance.userId + "_user.db"
    }

    override fun getVersion(): Int = 3

    override fun getClassList(): MutableList<Class<*>> {
        val classList = ArrayList<Class<*>>()
        classList.add(UserInfoEntity::class.java)
        return classList
    }
}
