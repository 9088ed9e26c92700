/*
 * Result holder for the batch_id and md5 columns; it is not itself an entity.
 */
package com.poc.cleansdk.data

import androidx.room.ColumnInfo

class BatchGroup {
    @ColumnInfo(name = "batch_id")
    var batchId: Int = -1

    @ColumnInfo(name = "md5")
    var md5: String = ""
}
