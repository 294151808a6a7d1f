/*
 * Implements the data source over one DatabaseHelper, with every read and write sent through
 * withDatabase, so calls on the same helper run one at a time. Rows are matched on the id column,
 * and each table's fromCursor turns cursor rows into objects.
 */
package c.e.b.d.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.data.DataSource
import app.database.table.DatabaseTable
import app.device.SdkLog

class SqliteDataSource(val databaseHelper: DatabaseHelper) : DataSource {

    /**
     * Returns the first row whose id matches, or null when the cursor is empty; use closes the
     * cursor either way.
     */
    override fun <T> findById(
        databaseTable: DatabaseTable<T>,
        id: Long
    ): T? = withDatabase { database ->
        database.query(
            databaseTable.tableName,
            null,
            "id=?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) databaseTable.fromCursor(cursor) else null
        }
    }

    /**
     * insertOrThrow throws a SQLException on a failed insert instead of returning -1.
     */
    override fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long =
        withDatabase { database ->
            database.insertOrThrow(databaseTable.tableName, null, contentValues)
        }

    /**
     * Returns the count of changed rows widened to Long, so 0 means no row had this id.
     */
    override fun update(databaseTable: DatabaseTable<*>, contentValues: ContentValues, id: Long): Long =
        withDatabase { database ->
            database.update(
                databaseTable.tableName,
                contentValues,
                "id=?",
                arrayOf(id.toString())
            )
                .toLong()
        }

    override fun delete(databaseTable: DatabaseTable<*>, id: Long): Int =
        withDatabase { database ->
            val rowsDeleted = database.delete(databaseTable.tableName, "id=?", arrayOf(id.toString()))
            SdkLog.debug("SqliteDatabaseDataSource", "rowsDeleted: $rowsDeleted")
            rowsDeleted
        }

    /**
     * A null where clause removes every row in the table.
     */
    override fun deleteAll(databaseTable: DatabaseTable<*>): Int =
        withDatabase { database ->
            val rowsDeleted = database.delete(databaseTable.tableName, null, null)
            SdkLog.debug("SqliteDatabaseDataSource", "rowsDeleted: $rowsDeleted")
            rowsDeleted
        }

    /**
     * Names and values pair by position; if either list is null or empty, the selection is null
     * and all rows come back. For example, names [state, name] give state = ? AND name = ?.
     */
    override fun <T> query(
        databaseTable: DatabaseTable<T>,
        selectionArgsNames: List<String>?,
        selectionArgsValues: List<String>?
    ): List<T> = withDatabase { database ->
        val data = mutableListOf<T>()
        database.query(
            databaseTable.tableName,
            null,
            buildSelection(selectionArgsNames, selectionArgsValues),
            selectionArgsValues?.toTypedArray(),
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                // Reached only after moveToFirst succeeds, so an empty result yields an empty
                // list.
                do {
                    data.add(databaseTable.fromCursor(cursor))
                } while (cursor.moveToNext())
            }
        }
        data
    }

    // Runs the block on the writable database while holding the helper's lock.
    fun <Output> withDatabase(completion: (SQLiteDatabase) -> Output): Output =
        synchronized(databaseHelper) {
            val database = databaseHelper.writableDatabase
            return@synchronized completion(database)
        }

    // Joins the column names into "name = ? AND ..."; null when either list is missing or empty.
    fun buildSelection(argsNames: List<String>?, argsValues: List<String>?): String? {
        return if (argsNames.isNullOrEmpty() || argsValues.isNullOrEmpty()) {
            null
        } else {
            buildString {
                argsNames.forEachIndexed { index, s ->
                    append("$s = ?")
                    // The separator is skipped after the last name: [a, b] gives a = ? AND b = ?.
                    if (index < argsNames.size - 1) append(" AND ")
                }
            }
        }
    }
}
