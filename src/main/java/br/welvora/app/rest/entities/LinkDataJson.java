/*
 * Holds link preview data that Jackson maps from JSON and that travels between Android components
 * as a Parcel. All seven fields are strings, written and read back in the same fixed order.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkDataJson implements Parcelable {
	public String imageUrl;
    public String videoUrl;
	public String iconUrl;
	public String siteName;
	public String title;
	public String description;
	public String url;

    public LinkDataJson(){

    }

    /**
     * Must mirror writeToParcel field for field; a mismatch in order silently swaps values between
     * fields, since every field is a string.
     */
    protected LinkDataJson(Parcel in) {
        imageUrl = in.readString();
        videoUrl = in.readString();
        iconUrl = in.readString();
        siteName = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(iconUrl);
        dest.writeString(siteName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
    }

    public static final Creator<LinkDataJson> CREATOR = new Creator<LinkDataJson>() {
        @Override
        public LinkDataJson createFromParcel(Parcel in) {
            return new LinkDataJson(in);
        }

        @Override
        public LinkDataJson[] newArray(int size) {
            return new LinkDataJson[size];
        }
    };
}
