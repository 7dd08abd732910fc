/*
 * Describes an image by a local URI, a remote url and an optional thumbnail URI, plus a saved
 * flag, and can be passed between components as a Parcelable. getValidUri picks a loadable
 * reference in the order uri, then a url starting with "//", then thumbnail. Equality and hashing
 * use uri, url and saved together.
 */
package br.welvora.app.util.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Picture implements Parcelable {

    public Uri uri;
    public String url;
    public boolean saved = false;
    public Uri thumbnailUri;

    public Picture(String url) {
        this.url = url;
    }

    public Picture(Uri uri) {
        this.uri = uri;
    }

    public Picture(Uri uri, Uri thumbnailUri) {
        this.uri = uri;
        this.thumbnailUri = thumbnailUri;
    }

    public Picture(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    /**
     * Reads fields in the order writeToParcel writes them: uri, url, then saved as 1 or 0.
     * Changing the order on only one side would misread every field after the change.
     */
    public Picture(Parcel source) {
        this.uri = source.readParcelable(Picture.class.getClassLoader());
        this.url = source.readString();
        this.saved = source.readInt() == 1;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String getUrl() {
        return url;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.uri, i);
        parcel.writeString(this.url);
        parcel.writeInt(this.saved ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Pictures from a Parcel; newArray only
     * allocates the array.
     */
    public static Creator<Picture> CREATOR = new Creator<Picture>() {

        @Override
        public Picture createFromParcel(Parcel parcel) {
            return new Picture(parcel);
        }

        @Override
        public Picture[] newArray(int i) {
            return new Picture[i];
        }
    };

    public Uri getValidUri() {
        // returns an uri that is loadable
        if (uri != null) {
            return uri;
        }

        // A url starting with "//" gets http: placed in front, because replaceFirst swaps that
        // leading pair. The result is also stored in url and uri, so later calls return it from
        // the first check.
        if (url != null && url.startsWith("//")) {
            url = url.replaceFirst("//", "http://");
            uri = Uri.parse(url);
            return uri;
        }

        // A url without a leading "//" is skipped even when it is set, so such a Picture falls
        // through to the thumbnail or to null.
        if (thumbnailUri != null) {
            return thumbnailUri;
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Picture picture = (Picture) o;

        if (saved != picture.saved) return false;
        if (uri != null ? !uri.equals(picture.uri) : picture.uri != null) return false;
        // A null-safe comparison in which two null urls count as equal.
        return !(url != null ? !url.equals(picture.url) : picture.url != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal Pictures hash alike. getValidUri may fill in
        // uri and rewrite url, which changes both results, so a Picture used as a set member or
        // map key should not go through it afterwards.
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (saved ? 1 : 0);
        return result;
    }
}
