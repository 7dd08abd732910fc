/*
 * Bundles one trustee discussion with its comment list so the pair can be read from JSON and
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same order: the discussion first, then the comments as a typed array.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrusteeDiscussionWithCommentsJson implements Parcelable {

    public TrusteeDiscussionJson trusteeDiscussion;
    public List<TrusteeCommentJson> trusteeComments;

    public TrusteeDiscussionWithCommentsJson() {}

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(trusteeDiscussion, i);
        // The list is copied into an array sized by CREATOR.newArray, so trusteeComments must be
        // set before the object is parceled.
        parcel.writeTypedArray(trusteeComments.toArray(TrusteeCommentJson.CREATOR.newArray(trusteeComments.size())), i);
    }

    private TrusteeDiscussionWithCommentsJson(Parcel parcel) {
        // The class loader of TrusteeDiscussionJson lets readParcelable find that type's CREATOR.
        trusteeDiscussion = parcel.readParcelable(TrusteeDiscussionJson.class.getClassLoader());
        // Arrays.asList wraps the array just read, so the rebuilt list has a fixed size and add or
        // remove on it throws UnsupportedOperationException.
        trusteeComments = Arrays.asList(parcel.createTypedArray(TrusteeCommentJson.CREATOR));
    }

    public static final Creator<TrusteeDiscussionWithCommentsJson> CREATOR = new Creator<TrusteeDiscussionWithCommentsJson>() {
        @Override
        public TrusteeDiscussionWithCommentsJson createFromParcel(Parcel source) {
            return new TrusteeDiscussionWithCommentsJson(source);
        }

        @Override
        public TrusteeDiscussionWithCommentsJson[] newArray(int length) {
            return new TrusteeDiscussionWithCommentsJson[length];
        }
    };
}
