/*
 * Opens the SQLite database named examplevendor-database at the given version and, on first
 * creation, runs each table's CREATE statement in list order.
 */
package c.e.b.d.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.database.table.DatabaseTable
import app.device.SdkLog

class DatabaseHelper(
    context: Context,
    version: Int,
    val databaseTables: List<DatabaseTable<*>>
) : SQLiteOpenHelper(context, "examplevendor-database", null, version) {

    override fun onCreate(database: SQLiteDatabase) {
        for (table in databaseTables) {
            SdkLog.debug("DatabaseHelper", "${table.tableName} - ${table.createTableSql()}")
            database.execSQL(table.createTableSql())
        }
    }

    /**
     * A version change runs no statements, so existing tables keep their old schema.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
}
