/*
 * Room database over the residue, app-cache and ad tables, exposed as one lazily built instance
 * for the whole process. The database is built from CleanSdk.context, so that context must be set
 * before the first getInstance call. The helper functions add a column with ALTER TABLE only when
 * a probe query shows it is missing.
 */
package com.poc.cleansdk.data

import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.poc.cleansdk.CleanSdk

@Database(entities = [ResidueDataBean::class, AppCacheDataBean::class, AdDataBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun residueDataDao(): ResidueDataDao
    abstract fun appCacheDataDao(): AppCacheDataDao
    abstract fun adDataDao(): AdDataDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(): AppDatabase {
            // The unlocked read is the fast path. The second null check inside synchronized stops
            // two threads that both saw null from each building a database.
            return instance ?: synchronized(this) {
                instance ?: buildDataBase(CleanSdk.context).also { instance = it }
            }
        }

        private fun buildDataBase(context: Context): AppDatabase {
            val builder = Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                .addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
            return builder.build()
        }

        /**
         * If the table or the column does not exist, the select throws and the exception is
         * swallowed, giving false. The cursor is closed in every case.
         */
        private fun isExistColumnInTable(database: SupportSQLiteDatabase, tableName: String, column: String): Boolean {
            var result = false
            var cursor: Cursor? = null
            try {
                cursor = database.query("select $column from $tableName")
                if (cursor != null && cursor.getColumnIndex(column) >= 0) {
                    result = true
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            return result
        }

        /**
         * A TEXT default is quoted, so "abc" becomes 'abc', while numeric defaults go in bare, for
         * example "ADD c INTEGER NOT NULL DEFAULT 0". With no default the column is added without
         * NOT NULL.
         */
        private fun addColumnToTable(database: SupportSQLiteDatabase, tableName: String, columnName: String, columnType: String, defaultValue: String? = null) {
            if (!isExistColumnInTable(database, tableName, columnName)) {
                var dv = defaultValue
                if (dv != null && columnType == TEXT) {
                    dv = "'$dv'"
                }
                database.execSQL("ALTER TABLE $tableName ADD $columnName $columnType ${if (dv != null) "NOT NULL DEFAULT $dv" else ""}")
            }
        }

        private const val DB_NAME = "clean_db"
        private const val TEXT = "TEXT"
        private const val INTEGER = "INTEGER"
        private const val BLOB = "BLOB"
        private const val NUMERIC = "NUMERIC"
        private const val TIMESTAMP = "TIMESTAMP"
    }
}
