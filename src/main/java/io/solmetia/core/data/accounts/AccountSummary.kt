/*
 * Holds one account's balances, payment and transaction dates and inquiry, payment and settled
 * flags, read from JSON by Jackson with unknown fields ignored and passed between Android
 * components as a Parcelable. The getters marked JsonIgnore are derived on each call from the
 * stored fields and are left out of JSON output. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, or values land in the wrong properties.
 */
package io.solmetia.core.data.accounts

import android.os.Parcel
import android.os.Parcelable
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import org.codehaus.jackson.annotate.JsonIgnore
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AccountSummary(
        val accountUuid: String,
        val tsUnitId: String,
        val accountNumber: String,
        val currentBalance: Double,
        val lastPaymentAmount: Double,
        val firstTransactionDate: Date?,
        val lastTransactionDate: Date?,
        val lastPaymentDate: Date?,
        val allowInquiry: Boolean,
        val allowPayment: Boolean,
        val settled: Boolean? = null
) : Parcelable {
    /**
     * No-argument constructor: empty strings, -1.0 for both amounts, the current time for each
     * date and false for every flag.
     */
    constructor() : this("", "", "", -1.0, -1.0, Date(), Date(), Date(), false, false, false)

    @get:JsonIgnore
    val formattedBalance: String
        get() {
            // Uses the default locale's currency symbol and digits; for example, 12.5 under a US
            // default locale formats as "$12.50".
            val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
            currencyFormat.currency = Currency.getInstance(Locale.getDefault())
            return currencyFormat.format(currentBalance)
        }

    @get:JsonIgnore
    val accountName: String
        get() = accountNumber

    @get:JsonIgnore
    val legacyAccountId: String
        get() = accountUuid.split("-").first()

    @get:JsonIgnore
    val legacyBranch: String
        get() = accountUuid.split("-").last()

    /**
     * Each read mirrors the matching write in writeToParcel, field for field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readSerializable() as Date?,
            parcel.readSerializable() as Date?,
            parcel.readSerializable() as Date?,
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountUuid)
        parcel.writeString(tsUnitId)
        parcel.writeString(accountNumber)
        parcel.writeDouble(currentBalance)
        parcel.writeDouble(lastPaymentAmount)
        parcel.writeSerializable(firstTransactionDate)
        parcel.writeSerializable(lastTransactionDate)
        parcel.writeSerializable(lastPaymentDate)
        parcel.writeByte(if (allowInquiry) 1 else 0)
        parcel.writeByte(if (allowPayment) 1 else 0)
        // A null settled is written as 0, so after unparceling it becomes false rather than null.
        parcel.writeByte(if (settled == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through its CREATOR name to rebuild instances and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AccountSummary> {
        override fun createFromParcel(parcel: Parcel): AccountSummary {
            return AccountSummary(parcel)
        }

        override fun newArray(size: Int): Array<AccountSummary?> {
            return arrayOfNulls(size)
        }
    }
}
