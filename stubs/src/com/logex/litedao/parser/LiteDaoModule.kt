// Stand-in for the com.logex LiteDao ORM (not served by any registry), written from the app's calls:
// what the app tells LiteDao about its database.
package com.logex.litedao.parser

interface LiteDaoModule {

    /** The database file name. */
    fun getDbName(): String

    fun getVersion(): Int

    /** The DataSupport classes that get a table each. */
    fun getClassList(): MutableList<Class<*>>
}
