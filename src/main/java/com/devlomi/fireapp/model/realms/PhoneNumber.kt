/*
 * A phone number that Realm can store and that can travel in a Parcel, where only the number is
 * written and then read back. Equality and hash go by the number alone, null included, so lists of
 * them compare by value.
 */
package com.devlomi.fireapp.model.realms

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class PhoneNumber() : RealmObject(), Parcelable {

    var number: String? = null

    constructor(number: String?) : this() {
        this.number = number
    }

    override fun equals(other: Any?): Boolean = other is PhoneNumber && other.number == number

    override fun hashCode(): Int = number?.hashCode() ?: 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(number)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhoneNumber> {
            override fun createFromParcel(source: Parcel): PhoneNumber = PhoneNumber(source.readString())

            override fun newArray(size: Int): Array<PhoneNumber?> = arrayOfNulls(size)
        }
    }
}
