/*
 * Account data deserialized from JSON by Jackson, with unknown properties ignored, and passed
 * between Android components as a Parcelable. Getters hidden from JSON build display values from
 * the raw fields. These are the primary unit's address, the balance in local currency, an account
 * name from the id and owners, and parsed first and last transaction dates. The parcel constructor
 * must read the fields in exactly the order writeToParcel writes them.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountJson implements Parcelable {
	

	private AccountJson(Parcel in) {

		// writeToParcel always writes an array, empty when owners was null. Each element comes
		// back as a plain Parcelable, so it is cast to OwnerJson and collected into a list.
		Parcelable[] parcelableArray = in
				.readParcelableArray(OwnerJson.class.getClassLoader());
		List<OwnerJson> ownerList = new ArrayList<OwnerJson>();
		for (Parcelable parcelable : parcelableArray) {
			ownerList.add((OwnerJson) parcelable);
		}
		this.owners = ownerList;
		this.id = in.readString();
		this.primaryUnit = in.readParcelable(UnitJson.class.getClassLoader());
		this.branch = in.readString();
		this.currentBalance = in.readString();
		this.minTransDate = in.readString();
		this.maxTransDate = in.readString();
		this.lastPaymentAmount = in.readDouble();
		this.lastPaymentDate = (Date) in.readSerializable();
		// Booleans travel as ints, with 1 for true and 0 for false, matching writeToParcel.
		this.allowPayment = in.readInt() == 1 ? true : false;
		this.allowInquiry = in.readInt() == 1 ? true : false;
		this.associationName = in.readString();

	}

	public AccountJson() {

	}

	public List<OwnerJson> owners;
	public String id;
	public UnitJson primaryUnit;
	public String branch;
	public String currentBalance;
	/** Valid format "yyyy-MM-dd'T'HH:mm:ss" */
	public String minTransDate;
	public String maxTransDate;
	public double lastPaymentAmount;
	public Date lastPaymentDate;
	public boolean allowPayment = true;
	public boolean allowInquiry = true;
	public String associationName;

	@JsonIgnore
	public String getFormattedAddress() {

		if (primaryUnit != null && primaryUnit.address != null) {
			return primaryUnit.address.toString();
		}

		return "";
	}

	@JsonIgnore
	public String getFormattedBalance() {

		if (currentBalance != null && !currentBalance.trim().isEmpty()) {

			// The stored string is parsed and formatted in the default locale's currency. For
			// example, "1234.5" under en_US gives "$1,234.50", while a null or blank balance
			// returns "".
			Double doubleCurrentBalance = Double.parseDouble(currentBalance);

			NumberFormat format = NumberFormat.getCurrencyInstance(Locale
					.getDefault());
			format.setCurrency(Currency.getInstance(Locale.getDefault()));

			return format.format(doubleCurrentBalance);

		}

		return "";

	}

	@JsonIgnore
	public String getAccountName() {
		// The name starts with the id, adds the first owner after " - " and every further owner
		// after " & ". For example, id 42 with owners A B and C D gives "42 - A B & C D". Null or
		// empty owners leave just the id.
		String accountName = id;
		if (owners != null) {
			if (owners.size() > 0) {
				accountName += " - " + owners.get(0).firstName + " "
						+ owners.get(0).lastName;
			}
			if (owners.size() > 1) {
				for (int i = 1; i < owners.size(); i++) {
					accountName += " & " + owners.get(i).firstName + " "
							+ owners.get(i).lastName;
				}
			}
		}
		return accountName;
	}
	
	@JsonIgnore
	public Date getFirstTransactionDate(){
		return toDate(minTransDate);
	}

	@JsonIgnore
	public Date getLastTransactionDate(){
		return toDate(maxTransDate);
	}
	
	@JsonIgnore
	/** Valid format "yyyy-MM-dd'T'HH:mm:ss" **/
	private Date toDate(String date){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			// Null or unparseable input returns the current time instead of null, so both
			// transaction-date getters always return a Date.
			return df.parse(date);
		} catch (Exception e) {
			return new Date();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null owners list is replaced by an empty one, so an array is always written and the
		// parcel constructor always has one to read.
		if (owners == null) {
			owners = new ArrayList<OwnerJson>();
		}
		OwnerJson[] ownersArray = new OwnerJson[owners.size()];
		out.writeParcelableArray(owners.toArray(ownersArray), 0);

		out.writeString(id);
		out.writeParcelable(primaryUnit, 0);
		out.writeString(branch);
		out.writeString(currentBalance);
		out.writeString(minTransDate);
		out.writeString(maxTransDate);
		out.writeDouble(lastPaymentAmount);
		out.writeSerializable(lastPaymentDate);
		out.writeInt(allowPayment ? 1 : 0);
		out.writeInt(allowInquiry ? 1 : 0);
		out.writeString(associationName);

	}

	public static final Parcelable.Creator<AccountJson> CREATOR = new Parcelable.Creator<AccountJson>() {
		public AccountJson createFromParcel(Parcel in) {
			return new AccountJson(in);
		}

		public AccountJson[] newArray(int size) {
			return new AccountJson[size];
		}
	};

}
