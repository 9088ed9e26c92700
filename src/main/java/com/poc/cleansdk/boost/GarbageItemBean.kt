/*
 * Describes one piece of garbage found by a scan, with its type, name, size, selection flag and
 * path, and can be sent in a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order (int, string, long, byte, string), or reads will misalign.
 */
package com.poc.cleansdk.boost

import android.os.Parcel
import android.os.Parcelable

class GarbageItemBean : Parcelable{
    val type: Int
    private val name: String?
    val size: Long
    private val selected: Boolean
    val path: String?
    constructor(
        type: Int,
        name: String?,
        size: Long,
        isSelected: Boolean,
        path: String?
    ) {
        this.type = type
        this.name = name
        this.size = size
        this.selected = isSelected
        this.path = path
    }
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    val isSelected: Boolean
        get() = selected

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(name)
        parcel.writeLong(size)
        // selected is stored as one byte, 1 or 0; any nonzero byte reads back as true.
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarbageItemBean> {
        override fun createFromParcel(parcel: Parcel): GarbageItemBean {
            return GarbageItemBean(parcel)
        }

        override fun newArray(size: Int): Array<GarbageItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
