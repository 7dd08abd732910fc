/*
 * Holds a comment posted on a request, filled by Gson (the request comes from the JSON field
 * "discussion") and passed between Android components as a Parcelable. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor. Through the Comment interface it exposes its attachments and
 * a status taken from the text.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable
import br.welvora.app.comment.Comment
import com.google.gson.annotations.SerializedName
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.UserDataJson

data class RequestComment(
        override var id: String? = null,
        override var text: String? = null,
        override var generated: Boolean? = false,
        override var createdBy: UserDataJson? = null,
        override var creationDate: Long? = null,
        var updateDate: Long? = null,
        @SerializedName("discussion")
        var request: Request? = null,
        var attachments: List<AttachmentJson> = emptyList()
): Parcelable, Comment {

    /**
     * Parcel values are positional, so this order must match writeToParcel exactly; the timestamps
     * are read as boxed values, so a null written by writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(UserDataJson::class.java.classLoader),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readParcelable(Request::class.java.classLoader),
            parcel.createTypedArrayList(AttachmentJson.CREATOR))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        // The byte is 1 for true and 0 for false, and the reading side treats any nonzero byte as
        // true.
        parcel.writeByte(if (generated!!) 1 else 0)
        parcel.writeParcelable(createdBy, flags)
        parcel.writeValue(creationDate)
        parcel.writeValue(updateDate)
        parcel.writeParcelable(request, flags)
        parcel.writeTypedList(attachments)
    }

    /**
     * Returns the attachments list as the interface's Attachable list, which is empty rather than
     * null by default.
     */
    override val attachables: List<Attachable>?
        get() = attachments

    // Text of a generated comment is wrapped as "[ status ]"
    override val status: String?
        get() = text?.removePrefix("[ ")?.removeSuffix(" ]")?.capitalize()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a Parcel; newArray only allocates an
     * array of nulls.
     */
    companion object CREATOR : Parcelable.Creator<RequestComment> {
        override fun createFromParcel(parcel: Parcel): RequestComment {
            return RequestComment(parcel)
        }

        override fun newArray(size: Int): Array<RequestComment?> {
            return arrayOfNulls(size)
        }
    }
}
