/*
 * Room entity for app_cache_data rows, keyed by path, recording the owning package name and an
 * integer version.
 */
package com.poc.cleansdk.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_cache_data")
class AppCacheDataBean {
    @ColumnInfo(name = "version")
    var version: Int = 0

    @PrimaryKey
    @ColumnInfo(name = "path")
    var path: String = ""

    @ColumnInfo(name = "package_name")
    var packageName: String = ""
}
