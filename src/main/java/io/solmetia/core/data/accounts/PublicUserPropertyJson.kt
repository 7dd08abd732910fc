/*
 * Holds one property record: its ids, type and group numbers, and a fine description. Gson maps
 * the snake_case JSON keys through SerializedName, and Jackson skips unknown fields. All fields
 * are nullable and mutable. The description accessors and toString turn a missing description into
 * an empty string. The Parcelable support writes and reads the seven strings in the same fixed
 * order.
 */
package io.solmetia.core.data.accounts

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PublicUserPropertyJson(
        var id: String? = null,
        @SerializedName("prop_id") var propId: String? = null,
        @SerializedName("property_type") var propertyType: String? = null,
        @SerializedName("property_number") var propertyNumber: String? = null,
        @SerializedName("group_type") var groupType: String? = null,
        @SerializedName("group_number") var groupNumber: String? = null,
        var fine_description: String? = null
) : Parcelable {

    /**
     * Callers get "" instead of null when no description is set.
     */
    fun getFineDescription(): String {
        return fine_description ?: ""
    }

    fun setFineDescription(fineDescription: String?) {
        fine_description = fineDescription
    }

    /**
     * Anything that renders this object through toString shows only the fine description, or
     * nothing when it is null.
     */
    override fun toString(): String {
        return fine_description ?: ""
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them; a null written there comes
     * back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(propId)
        parcel.writeString(propertyType)
        parcel.writeString(propertyNumber)
        parcel.writeString(groupType)
        parcel.writeString(groupNumber)
        parcel.writeString(fine_description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PublicUserPropertyJson> {
        override fun createFromParcel(parcel: Parcel): PublicUserPropertyJson {
            return PublicUserPropertyJson(parcel)
        }

        override fun newArray(size: Int): Array<PublicUserPropertyJson?> {
            return arrayOfNulls(size)
        }
    }
}
