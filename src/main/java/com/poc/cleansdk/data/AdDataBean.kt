/*
 * Room entity for the ad_data table, keyed by path. Each row stores an ad name, a batch id (-1
 * when unset) and an md5.
 */
package com.poc.cleansdk.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ad_data")
class AdDataBean {
    @PrimaryKey
    @ColumnInfo(name = "path")
    var path: String = ""

    @ColumnInfo(name = "ad_name")
    var adName: String = ""

    @ColumnInfo(name = "batch_id")
    var batchId: Int = -1

    @ColumnInfo(name = "md5")
    var md5: String = ""
}
