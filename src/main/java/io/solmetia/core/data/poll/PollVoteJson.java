/*
 * Records one vote in a poll, with the chosen option number and who cast it, mapped by Jackson and
 * passed in Android Parcels. Votes sort by option number, then by voteProperty.
 * shouldDisplayOption is a local display flag kept out of both JSON and the Parcel.
 */
package io.solmetia.core.data.poll;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PollVoteJson implements Parcelable, Comparable<PollVoteJson> {

    public String pollId;
    public int voteOption;
    public String voteUser;
    public String voteUserId;
    public String voteProperty;
    public String voteSmallPictureUrl;

    /**
     * Not written by writeToParcel and ignored by Jackson, so after a Parcel or JSON round trip it
     * is back to false.
     */
    @JsonIgnore
    public transient boolean shouldDisplayOption = false;
    public PollVoteJson() {}

    private PollVoteJson(Parcel in) {
        pollId = in.readString();
        voteOption = in.readInt();
        voteUser = in.readString();
        voteUserId = in.readString();
        voteProperty = in.readString();
        voteSmallPictureUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pollId);
        dest.writeInt(voteOption);
        dest.writeString(voteUser);
        dest.writeString(voteUserId);
        dest.writeString(voteProperty);
        dest.writeString(voteSmallPictureUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PollVoteJson> CREATOR = new Creator<PollVoteJson>() {
        @Override
        public PollVoteJson createFromParcel(Parcel in) {
            return new PollVoteJson(in);
        }

        @Override
        public PollVoteJson[] newArray(int size) {
            return new PollVoteJson[size];
        }
    };

    @Override
    public int compareTo(PollVoteJson that) {
        // Within one option, votes order by voteProperty string comparison, which needs
        // voteProperty to be non-null on both votes.
        if (this.voteOption == that.voteOption) {
            return this.voteProperty.compareTo(that.voteProperty);
        }
        // Example: a vote for option 1 against one for option 3 gives -2, so option 1 sorts first.
        return this.voteOption - that.voteOption;
    }
}
