/*
 * Carries the editable parts of a poll, namely id, question, time window, debit flag and options,
 * mapped by Jackson and passed in Android Parcels. It can be built from a PollJson or rebuilt from
 * a Parcel whose layout writeToParcel defines. getVoteOption looks up an option by a vote's option
 * number. Equality and hashing cover every field except id.
 */
package io.solmetia.core.data.poll;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ToSavePollJson implements Parcelable {

    public String id;
    public String question;
    public Date start;
    public Date end;
    public boolean inDebitAllowed = false;
    public List<PollOptionJson> options = new ArrayList<>();

    public ToSavePollJson(){}

    /**
     * Mirrors writeToParcel order: id, question, start, end, inDebitAllowed as a byte, then options.
     */
    protected ToSavePollJson(Parcel in) {
        id = in.readString();
        question = in.readString();
        start = (Date) in.readSerializable();
        end = (Date) in.readSerializable();
        inDebitAllowed = in.readByte() == 1;
        in.readTypedList(options, PollOptionJson.CREATOR);
    }

    /**
     * Copies references only: the Dates and the options list are the same objects as in pollJson,
     * so changing an option or the list here also changes the source poll.
     */
    public ToSavePollJson(PollJson pollJson) {
        this.id = pollJson.id;
        this.question = pollJson.question;
        this.start = pollJson.start;
        this.end = pollJson.end;
        this.inDebitAllowed = pollJson.inDebitAllowed;
        this.options = pollJson.options;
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
        // Must keep the same order as the Parcel constructor, or the options list is read from the
        // wrong position.
        dest.writeString(id);
        dest.writeString(question);
        dest.writeSerializable(start);
        dest.writeSerializable(end);
        dest.writeByte((byte) (inDebitAllowed ? 1 : 0));
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ToSavePollJson> CREATOR = new Creator<ToSavePollJson>() {
        @Override
        public ToSavePollJson createFromParcel(Parcel in) {
            return new ToSavePollJson(in);
        }

        @Override
        public ToSavePollJson[] newArray(int size) {
            return new ToSavePollJson[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ToSavePollJson that = (ToSavePollJson) o;

        // id is never compared, so a new poll without an id equals a saved one with the same
        // content.
        if (inDebitAllowed != that.inDebitAllowed) {
            return false;
        }
        if (question != null ? !question.equals(that.question) : that.question != null) {
            return false;
        }
        if (start != null ? !start.equals(that.start) : that.start != null) {
            return false;
        }
        if (end != null ? !end.equals(that.end) : that.end != null) {
            return false;
        }
        // List equality compares options in order using PollOptionJson.equals, which looks at text
        // only, so options ["Yes","No"] differ from ["No","Yes"].
        return options != null ? options.equals(that.options) : that.options == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, leaving out id, with the usual multiplier of
        // 31, so equal objects get equal hashes.
        int result = question != null ? question.hashCode() : 0;
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (inDebitAllowed ? 1 : 0);
        result = 31 * result + (options != null ? options.hashCode() : 0);
        return result;
    }
}
