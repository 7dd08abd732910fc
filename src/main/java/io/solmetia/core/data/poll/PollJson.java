/*
 * Represents a poll with its question, time window, options, votes and the current user's vote,
 * for Jackson JSON mapping and Android Parcel transfer. The Parcel constructor and writeToParcel
 * share one field order, with booleans stored as single bytes. Polls sort by end date and are
 * equal when their ids match. For the feed interface voteCount stands in as the comment count,
 * which addToCommentCount raises by one and getVoteCountDescription turns into a singular or
 * plural label.
 */
package io.solmetia.core.data.poll;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.solmetia.core.R;
import io.solmetia.core.data.IFeedEntity;
import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PollJson implements Parcelable, Comparable<PollJson>, IFeedEntity.ICommentableFeedEntity {

    public String id;
    public String question;
    public Date start;
    public Date end;
    public boolean inDebitAllowed = false;
    public Boolean closed;
    public int currentUserVote = -1;
    public List<PollOptionJson> options = new ArrayList<>();
    public List<PollVoteJson> votes = new ArrayList<>();
    public int voteCount;

    /**
     * Starts as an empty object for polls built with the no-argument constructor; the Parcel
     * constructor replaces it with whatever was written.
     */
    public UserDataJson createdBy = new UserDataJson();

    public PollJson(){}

    private PollJson(Parcel in) {
        id = in.readString();
        question = in.readString();
        start = (Date) in.readSerializable();
        end = (Date) in.readSerializable();
        inDebitAllowed = in.readByte() == 1;
        // A byte of 1 maps to true and anything else to false, so closed is never null after
        // reading from a Parcel.
        closed = in.readByte() == 1;
        currentUserVote = in.readInt();
        voteCount = in.readInt();
        in.readTypedList(options, PollOptionJson.CREATOR);
        in.readTypedList(votes, PollVoteJson.CREATOR);
        createdBy = in.readParcelable(UserDataJson.class.getClassLoader());
    }

    @JsonIgnore
    public PollOptionJson getVoteOption(PollVoteJson vote) {
        for (PollOptionJson option : options) {
            if (option.optionId == vote.voteOption) {
                return option;
            }
        }

        throw new IllegalArgumentException("Vote option not present in poll.");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(question);
        dest.writeSerializable(start);
        dest.writeSerializable(end);
        dest.writeByte((byte) (inDebitAllowed ? 1 : 0));
        dest.writeByte((byte) (closed ? 1 : 0));
        dest.writeInt(currentUserVote);
        dest.writeInt(voteCount);
        dest.writeTypedList(options);
        dest.writeTypedList(votes);
        dest.writeParcelable(createdBy, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PollJson> CREATOR = new Creator<PollJson>() {
        @Override
        public PollJson createFromParcel(Parcel in) {
            return new PollJson(in);
        }

        @Override
        public PollJson[] newArray(int size) {
            return new PollJson[size];
        }
    };

    @Override
    public int compareTo(PollJson that) {
        // Earlier end dates sort first; both polls need a non-null end because Date.compareTo is
        // called directly.
        return this.end.compareTo(that.end);
    }

    @JsonIgnore
    @Override
    public String getMainEntityId() {
        return id;
    }

    @JsonIgnore
    @Override
    public int getCommentCount() {
        return voteCount;
    }

    @Override
    public void addToCommentCount() {
        // Adding a comment to this feed entity counts as one more vote, so getCommentCount and
        // getVoteCountDescription both reflect it.
        ++voteCount;
    }

    @JsonIgnore
    public String getVoteCountDescription(Context context) {
        // A count of 1 picks the singular string and any other value, 0 included, the plural, so 2
        // becomes "2 " followed by the vote_p text.
        int resourceId = (voteCount == 1) ? R.string.vote_s : R.string.vote_p;
        return String.format("%d %s", voteCount, context.getString(resourceId));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PollJson pollJson = (PollJson) o;

        // Only the id decides equality, so two polls with the same id but different questions are
        // equal, and two with null ids are equal too; hashCode follows the same rule.
        return id != null ? id.equals(pollJson.id) : pollJson.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
