/*
 * A storage contract generic over DatabaseTable, which supplies the row mapping for each call.
 * queryAll is the default that calls query with both selection lists null, so it covers every row.
 */
package app.data

import android.content.ContentValues
import app.database.table.DatabaseTable

interface DataSource {
    fun <T> findById(databaseTable: DatabaseTable<T>, id: Long): T?

    fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long

    fun update(databaseTable: DatabaseTable<*>, contentValues: ContentValues, id: Long): Long

    fun delete(databaseTable: DatabaseTable<*>, id: Long): Int

    fun deleteAll(databaseTable: DatabaseTable<*>): Int

    fun <T> query(databaseTable: DatabaseTable<T>, selectionArgsNames: List<String>?, selectionArgsValues: List<String>?): List<T>

    fun <T> queryAll(databaseTable: DatabaseTable<T>): List<T> = query(databaseTable, null, null)
}
