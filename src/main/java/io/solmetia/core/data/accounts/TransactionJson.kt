/*
 * Holds one account transaction as read by Jackson, which skips unknown JSON properties, and
 * carries it between Android components as a Parcelable. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so the two must change together. The JsonIgnore
 * accessors build display text: amount and balance as currency of the default locale, and the post
 * date's day with an English ordinal suffix.
 */
package io.solmetia.core.data.accounts

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnore
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
class TransactionJson() : Parcelable {
    var type: String? = null
    var reference: String? = null
    var comment: String? = null
    var amount = 0.0
    var balance: String? = null
    var postDate: Date? = null

    /**
     * Read order must match writeToParcel field for field, or values land in the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        reference = parcel.readString()
        comment = parcel.readString()
        amount = parcel.readDouble()
        balance = parcel.readString()
        postDate = parcel.readSerializable() as Date?
    }

    @JsonIgnore
    fun getFormattedAmount():String{
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        // Symbol follows the default locale's country, e.g. 12.5 under Locale.US gives "$12.50".
        format.currency = Currency.getInstance(Locale.getDefault())
        return format.format(amount)
    }

    @JsonIgnore
    fun getFormattedBalance():String{
        if(balance?.trim { it <= ' ' }?.isNotEmpty() == true){
            val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
            format.currency = Currency.getInstance(Locale.getDefault())
            return format.format(balance!!.toDouble())
        }else{
            return ""
        }
    }

    // Day of month followed by its English ordinal suffix, e.g. "1st", "12th"
    @JsonIgnore
    fun getCardinalDate(): String {
        val calendar = Calendar.getInstance()
        // postDate must be set, since Calendar.setTime cannot take null.
        calendar.time = postDate
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val suffixes = arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
        // Day of month is 1 to 31, so day % 100 equals day; e.g. 12 gives "12th", 22 gives
        // suffixes[2] "22nd", 31 gives "31st".
        return when (day % 100) {
            11, 12, 13 -> "${day}th"
            else -> """$day${suffixes[day % 10]}"""
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(reference)
        parcel.writeString(comment)
        parcel.writeDouble(amount)
        parcel.writeString(balance)
        parcel.writeSerializable(postDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the static field it needs to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<TransactionJson> {
        override fun createFromParcel(parcel: Parcel): TransactionJson {
            return TransactionJson(parcel)
        }

        override fun newArray(size: Int): Array<TransactionJson?> {
            return arrayOfNulls(size)
        }
    }
}
