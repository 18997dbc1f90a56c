/*
 * Carries one nullable words string through an Android Parcel. writeToParcel writes the single
 * string, and CREATOR.createFromParcel reads it back in the same order.
 */
package com.dormevo.scan.allround.bean

import android.os.Parcel
import android.os.Parcelable

data class WordsResultBean(var words: String? = null): Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(words)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WordsResultBean> {
        override fun createFromParcel(parcel: Parcel): WordsResultBean {
            // If a null string was written, it comes back as null, so the bean stays as it was.
            return WordsResultBean(parcel.readString())
        }

        override fun newArray(size: Int): Array<WordsResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
