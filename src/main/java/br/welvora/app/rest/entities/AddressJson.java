/*
 * Postal address deserialized by Jackson and carried as a Parcelable, with toString producing a
 * one-line display form.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressJson implements Parcelable {

	public String zip;
	public String address2;
	public String city;
	public String address1;
	public String state;

	public AddressJson(){
		
	}
	
	@Override
	public String toString() {

		// address1 comes first, and address2 and zip are each appended after " - " only when
		// non-blank; city and state are left out. For example, address1 "Rua X 10" with zip
		// "01000" gives "Rua X 10 - 01000".
		String formattedAddress = address1;

		if (address2 != null && !address2.trim().isEmpty()) {
			formattedAddress = formattedAddress + " - " + address2;
		}

		if (zip != null && !zip.trim().isEmpty()) {
			formattedAddress = formattedAddress + " - " + zip;
		}

		return formattedAddress;
	}

	public static final Parcelable.Creator<AddressJson> CREATOR = new Parcelable.Creator<AddressJson>() {

		public AddressJson createFromParcel(Parcel in) {
			return new AddressJson(in);
		}

		public AddressJson[] newArray(int size) {
			return new AddressJson[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(zip);
		out.writeString(address2);
		out.writeString(city);
		out.writeString(address1);
		out.writeString(state);

	}

	/**
	 * Fields are read in the same order writeToParcel writes them: zip, address2, city, address1,
	 * state.
	 */
	private AddressJson(Parcel in) {
		this.zip = in.readString();
		this.address2 = in.readString();
		this.city = in.readString();
		this.address1 = in.readString();
		this.state = in.readString();
	}

}
