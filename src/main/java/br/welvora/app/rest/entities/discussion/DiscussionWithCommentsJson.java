/*
 * Pairs a discussion with its comments, so both can be read from JSON together and passed between
 * Android components as one Parcelable. The discussion is written as a nested Parcelable and the
 * comments as a typed array, and the Parcel constructor reads them back in that order.
 */
package br.welvora.app.rest.entities.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A discussion together with its comments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscussionWithCommentsJson implements Parcelable {
    public DiscussionJson discussion;
    public List<CommentJson> comments;

    public DiscussionWithCommentsJson() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(discussion, flags);
        // The list is copied into a CommentJson array of the same size, so writeTypedArray can
        // write each comment through its own writeToParcel.
        dest.writeTypedArray(comments.toArray(CommentJson.CREATOR.newArray(comments.size())), flags);
    }

    private DiscussionWithCommentsJson(Parcel in) {
        discussion = in.readParcelable(TrusteeDiscussionJson.class.getClassLoader());
        // Arrays.asList wraps the rebuilt array in a fixed-size list, so comments read from a
        // Parcel cannot be added to or removed from that list.
        comments = Arrays.asList(in.createTypedArray(CommentJson.CREATOR));
    }

    public static final Parcelable.Creator<DiscussionWithCommentsJson> CREATOR = new Parcelable.Creator<DiscussionWithCommentsJson>() {
        @Override
        public DiscussionWithCommentsJson createFromParcel(Parcel source) {
            return new DiscussionWithCommentsJson(source);
        }

        @Override
        public DiscussionWithCommentsJson[] newArray(int size) {
            return new DiscussionWithCommentsJson[size];
        }
    };
}
