/*
 * Describes one poll option with its id, text, percentage string and vote count, mapped by Jackson
 * and passed in Android Parcels. voteCount defaults to -1, and getVoteCount reports any negative
 * count as null. Equality and hashing use the option text alone.
 */
package io.solmetia.core.data.poll;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.solmetia.core.R;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PollOptionJson implements Parcelable {

    public int optionId;
    public String text;
    public String percentage;
    public Integer voteCount = -1;

    public PollOptionJson() {}

    private PollOptionJson(Parcel in) {
        optionId = in.readInt();
        text = in.readString();
        percentage = in.readString();
        // readInt always yields a number here, so a count written as -1 comes back as -1, not
        // null.
        voteCount = in.readInt();
    }

    /**
     * @return vote count, or null if it is negative
     */
    public Integer getVoteCount() {
        // Example: the default -1 returns null and 0 returns 0.
        if (voteCount < 0) {
            return null;
        }

        return voteCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optionId);
        dest.writeString(text);
        dest.writeString(percentage);
        dest.writeInt(voteCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PollOptionJson that = (PollOptionJson) o;

        // Options with the same text are equal even when their optionId differs; this also drives
        // list equality in ToSavePollJson.
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

    @JsonIgnore
    public String getVoteCountDescription(Context context) {
        // Reads the field directly, not getVoteCount; 1 selects the singular string and every
        // other value the plural.
        boolean plural = !(voteCount == 1);
        String resources = context.getString(plural ? R.string.vote_p : R.string.vote_s);
        return String.format("%d %s", voteCount, resources);
    }

    public static final Creator<PollOptionJson> CREATOR = new Creator<PollOptionJson>() {
        @Override
        public PollOptionJson createFromParcel(Parcel in) {
            return new PollOptionJson(in);
        }

        @Override
        public PollOptionJson[] newArray(int size) {
            return new PollOptionJson[size];
        }
    };

}
