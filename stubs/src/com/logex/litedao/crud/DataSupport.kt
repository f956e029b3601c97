// Stand-in for the com.logex LiteDao ORM (not served by any registry), written from the app's calls:
// base class of stored models. A model's table is named after its class and has an id column plus a
// TEXT column for each String field; values always go in as SQL parameters.
package com.logex.litedao.crud

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import com.logex.litedao.LiteDao
import java.lang.reflect.Field
import java.lang.reflect.Modifier

open class DataSupport {

    /**
     * Updates the rows matching conditions[0] (a WHERE clause with ? marks filled by the other
     * conditions, in order) with this object's values, or inserts it when none match.
     */
    fun saveOrUpdate(vararg conditions: String?): Boolean {
        val fields = columnsOf(javaClass)
        val sql = "UPDATE ${tableOf(javaClass)} SET ${fields.joinToString { it.name + " = ?" }} WHERE ${conditions[0]}"
        val updated = LiteDao.database().compileStatement(sql).use {
            bindFields(it, fields)
            for (i in 1 until conditions.size) {
                val arg = conditions[i]
                if (arg == null) it.bindNull(fields.size + i) else it.bindString(fields.size + i, arg)
            }
            it.executeUpdateDelete()
        }
        return updated > 0 || save(fields)
    }

    /** Inserts this object as a new row. */
    private fun save(fields: List<Field>): Boolean {
        val sql = "INSERT INTO ${tableOf(javaClass)} (${fields.joinToString { it.name }}) VALUES (${fields.joinToString { "?" }})"
        return LiteDao.database().compileStatement(sql).use {
            bindFields(it, fields)
            it.executeInsert() != -1L
        }
    }

    private fun bindFields(statement: SQLiteStatement, fields: List<Field>) {
        fields.forEachIndexed { i, field ->
            val value = field.get(this) as String?
            if (value == null) statement.bindNull(i + 1) else statement.bindString(i + 1, value)
        }
    }

    companion object {

        /** The last row stored for the class, or null when there is none. */
        @JvmStatic
        fun <T> findLast(modelClass: Class<T>): T? {
            LiteDao.database().rawQuery("SELECT * FROM ${tableOf(modelClass)} ORDER BY id DESC LIMIT 1", null).use {
                return if (it.moveToFirst()) read(it, modelClass) else null
            }
        }

        private fun <T> read(cursor: Cursor, modelClass: Class<T>): T {
            val constructor = modelClass.getDeclaredConstructor()
            constructor.isAccessible = true
            val model = constructor.newInstance()
            for (field in columnsOf(modelClass)) {
                val index = cursor.getColumnIndex(field.name)
                if (index >= 0 && !cursor.isNull(index)) field.set(model, cursor.getString(index))
            }
            return model
        }

        internal fun tableOf(modelClass: Class<*>): String = modelClass.simpleName.lowercase()

        /** The stored fields: the String instance fields below DataSupport, except id and transient ones. */
        internal fun columnsOf(modelClass: Class<*>): List<Field> {
            val fields = ArrayList<Field>()
            var cls: Class<*>? = modelClass
            while (cls != null && cls != DataSupport::class.java) {
                for (field in cls.declaredFields) {
                    val mod = field.modifiers
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic) continue
                    if (field.name.equals("id", true) || field.type != String::class.java) continue
                    field.isAccessible = true
                    fields.add(field)
                }
                cls = cls.superclass
            }
            return fields
        }
    }
}
