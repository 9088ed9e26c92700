/*
 * Room entity for residue_data rows, keyed by file path. Each row links the path to a package name
 * and app name, plus a batch id (-1 when unset) and an md5.
 */
package com.poc.cleansdk.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "residue_data")
class ResidueDataBean {
    @PrimaryKey
    @ColumnInfo(name = "path")
    var path: String = ""

    @ColumnInfo(name = "package_name")
    var packageName: String = ""

    @ColumnInfo(name = "app_name")
    var appName: String = ""

    @ColumnInfo(name = "batch_id")
    var batchId: Int = -1

    @ColumnInfo(name = "md5")
    var md5: String = ""
}
