/*
 * Holds a frequency, a channel number and three byte-sized level and activity readings. It
 * implements Parcelable, so instances can be written to a Parcel and rebuilt from it. The int is
 * written first, followed by the four bytes in declaration order.
 */
package com.fenvara.GroundStation.settings

import android.os.Parcel
import android.os.Parcelable

data class E2TXFrequency(
        var frequency : Int,
        var frequencyNumber: Byte,
        var levelAverage: Byte,
        var levelMax: Byte,
        var activity: Byte
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other would rebuild the object with its values shifted.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte(),
            parcel.readByte(),
            parcel.readByte(),
            parcel.readByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(frequency)
        parcel.writeByte(frequencyNumber)
        parcel.writeByte(levelAverage)
        parcel.writeByte(levelMax)
        parcel.writeByte(activity)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable creator through the name CREATOR, so the companion must keep
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<E2TXFrequency> {
        override fun createFromParcel(parcel: Parcel): E2TXFrequency {
            return E2TXFrequency(parcel)
        }

        override fun newArray(size: Int): Array<E2TXFrequency?> {
            return arrayOfNulls(size)
        }
    }
}
