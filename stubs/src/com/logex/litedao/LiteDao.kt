// Stand-in for the com.logex LiteDao ORM (not served by any registry), written from the app's calls:
// opens the module's database through Android's SQLiteOpenHelper, with a table for each class of the
// module built from the class's fields.
package com.logex.litedao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.logex.litedao.crud.DataSupport
import com.logex.litedao.parser.LiteDaoModule

object LiteDao {

    private var context: Context? = null
    private var module: LiteDaoModule? = null
    private var helper: SQLiteOpenHelper? = null

    @JvmStatic
    fun initialize(context: Context?, module: LiteDaoModule) {
        this.context = context?.applicationContext ?: context
        this.module = module
        refreshLiteDao()
    }

    /** Closes the open database; the next access opens the one the module names now. */
    @JvmStatic
    @Synchronized
    fun refreshLiteDao() {
        helper?.close()
        helper = null
    }

    @Synchronized
    internal fun database(): SQLiteDatabase {
        val m = module ?: throw IllegalStateException("LiteDao.initialize was not called")
        val h = helper ?: Helper(context!!, m).also { helper = it }
        return h.writableDatabase
    }

    private class Helper(context: Context, private val module: LiteDaoModule) :
        SQLiteOpenHelper(context, module.getDbName(), null, module.getVersion()) {

        override fun onCreate(db: SQLiteDatabase) {
            for (cls in module.getClassList()) {
                val columns = DataSupport.columnsOf(cls).joinToString("") { ", ${it.name} TEXT" }
                db.execSQL("CREATE TABLE IF NOT EXISTS ${DataSupport.tableOf(cls)} (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
            }
        }

        /** The version is fixed, so no older database exists to upgrade. */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
