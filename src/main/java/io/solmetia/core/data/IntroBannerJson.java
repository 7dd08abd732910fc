/*
 * Holds the background and foreground image URLs of one intro banner. It is read from JSON with
 * unknown properties ignored and passed between Android components as a Parcelable, with the
 * protected constructor reading both URLs in the order writeToParcel writes them.
 */
package io.solmetia.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntroBannerJson implements Parcelable {

    public static final Creator<IntroBannerJson> CREATOR = new Creator<IntroBannerJson>() {
        @Override
        public IntroBannerJson createFromParcel(Parcel source) {
            return new IntroBannerJson(source);
        }

        @Override
        public IntroBannerJson[] newArray(int size) {
            return new IntroBannerJson[size];
        }
    };
    public String backgroundImageUrl;
    public String foregroundImageUrl;

    public IntroBannerJson() {
    }

    protected IntroBannerJson(Parcel in) {
        backgroundImageUrl = in.readString();
        foregroundImageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundImageUrl);
        dest.writeString(foregroundImageUrl);
    }
}
