/*
 * Subclasses supply the table name, the create SQL and both directions of the row mapping. The
 * helpers find a column by name and throw IllegalArgumentException if the cursor lacks it.
 */
package app.database.table

import android.content.ContentValues
import android.database.Cursor

/**
 * One SQLite table: its name, its create SQL and how a row maps to T.
 */
abstract class DatabaseTable<T> {
    abstract val tableName: String

    abstract fun toContentValues(item: T): ContentValues

    abstract fun fromCursor(cursor: Cursor): T

    abstract fun createTableSql(): String

    fun getLong(column: String, cursor: Cursor): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))

    fun getInt(column: String, cursor: Cursor): Int = cursor.getInt(cursor.getColumnIndexOrThrow(column))

    fun getString(column: String, cursor: Cursor): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))

    /**
     * Booleans are stored as integers: 0 is false, and any other value, e.g. 1 or -1, is true.
     */
    fun getBoolean(column: String, cursor: Cursor): Boolean = getInt(column, cursor) != 0
}
