// Stand-in for the com.logex LiteDao ORM (not served by any registry), written from the app's calls:
// base class of stored models. A model's table is named after its class and has an id column plus a
// column for each String, number or Boolean field; values always go in as SQL parameters.
package com.logex.litedao.crud

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import com.logex.litedao.LiteDao
import java.lang.reflect.Field
import java.lang.reflect.Modifier

open class DataSupport {

    /** Row id of this object once saved or loaded; 0 before. */
    @Transient
    private var baseObjId: Long = 0

    /** Inserts this object as a new row. */
    fun save(): Boolean {
        val fields = columnsOf(javaClass)
        val sql = if (fields.isEmpty()) "INSERT INTO ${tableOf(javaClass)} DEFAULT VALUES"
        else "INSERT INTO ${tableOf(javaClass)} (${fields.joinToString { it.name }}) VALUES (${fields.joinToString { "?" }})"
        val statement = LiteDao.database().compileStatement(sql)
        statement.use {
            bindFields(it, fields)
            baseObjId = it.executeInsert()
        }
        return baseObjId != -1L
    }

    /**
     * Updates the rows matching conditions[0] (a WHERE clause with ? marks filled by the other
     * conditions, in order) with this object's values, or inserts it when none match.
     * Without conditions it updates its own row when saved before, else inserts.
     */
    fun saveOrUpdate(vararg given: String?): Boolean {
        val conditions = if (given.firstOrNull() != null) given
        else if (baseObjId > 0) arrayOf("id = ?", baseObjId.toString()) else return save()
        val fields = columnsOf(javaClass)
        if (fields.isEmpty()) return save()
        val sql = "UPDATE ${tableOf(javaClass)} SET ${fields.joinToString { it.name + " = ?" }} WHERE ${conditions[0]}"
        val updated = LiteDao.database().compileStatement(sql).use {
            bindFields(it, fields)
            for (i in 1 until conditions.size) {
                val arg = conditions[i]
                if (arg == null) it.bindNull(fields.size + i) else it.bindString(fields.size + i, arg)
            }
            it.executeUpdateDelete()
        }
        return updated > 0 || save()
    }

    /** Deletes this object's row (known once saved or loaded); returns the rows deleted. */
    fun delete(): Int {
        if (baseObjId <= 0) return 0
        val count = LiteDao.database().delete(tableOf(javaClass), "id = ?", arrayOf(baseObjId.toString()))
        baseObjId = 0
        return count
    }

    private fun bindFields(statement: SQLiteStatement, fields: List<Field>) {
        fields.forEachIndexed { i, field ->
            when (val value = field.get(this)) {
                null -> statement.bindNull(i + 1)
                is Boolean -> statement.bindLong(i + 1, if (value) 1 else 0)
                is Float, is Double -> statement.bindDouble(i + 1, (value as Number).toDouble())
                is Number -> statement.bindLong(i + 1, value.toLong())
                else -> statement.bindString(i + 1, value.toString())
            }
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
                if (index < 0 || cursor.isNull(index)) continue
                field.set(model, when (field.type) {
                    String::class.java -> cursor.getString(index)
                    Int::class.java, Int::class.javaObjectType -> cursor.getInt(index)
                    Long::class.java, Long::class.javaObjectType -> cursor.getLong(index)
                    Short::class.java, Short::class.javaObjectType -> cursor.getShort(index)
                    Float::class.java, Float::class.javaObjectType -> cursor.getFloat(index)
                    Double::class.java, Double::class.javaObjectType -> cursor.getDouble(index)
                    else -> cursor.getInt(index) != 0
                })
            }
            (model as DataSupport).baseObjId = cursor.getLong(cursor.getColumnIndex("id"))
            return model
        }

        internal fun tableOf(modelClass: Class<*>): String = modelClass.simpleName.lowercase()

        /** The stored fields: instance fields of supported types, below DataSupport, except id and transient ones. */
        internal fun columnsOf(modelClass: Class<*>): List<Field> {
            val fields = ArrayList<Field>()
            var cls: Class<*>? = modelClass
            while (cls != null && cls != DataSupport::class.java) {
                for (field in cls.declaredFields) {
                    val mod = field.modifiers
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic) continue
                    if (field.name.equals("id", true) || sqlType(field) == null) continue
                    field.isAccessible = true
                    fields.add(field)
                }
                cls = cls.superclass
            }
            return fields
        }

        internal fun sqlType(field: Field): String? = when (field.type) {
            String::class.java -> "TEXT"
            Int::class.java, Int::class.javaObjectType, Long::class.java, Long::class.javaObjectType,
            Short::class.java, Short::class.javaObjectType,
            Boolean::class.java, Boolean::class.javaObjectType -> "INTEGER"
            Float::class.java, Float::class.javaObjectType, Double::class.java, Double::class.javaObjectType -> "REAL"
            else -> null
        }
    }
}
