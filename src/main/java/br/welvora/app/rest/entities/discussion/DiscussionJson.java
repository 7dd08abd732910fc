/*
 * Discussion that Jackson reads from and writes to JSON; it is passed between Android components
 * as a Parcelable and exposed to the feed through ICommentableFeedEntity. Equality and hashing
 * depend only on id, so two instances with the same id match in sets and maps whatever their other
 * fields hold. Two counters coexist: commentsCount comes from JSON, while numberOfComments is kept
 * out of JSON and is the one the feed methods read and bump.
 */
package br.welvora.app.rest.entities.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.LinkDataJson;

import io.solmetia.core.data.IFeedEntity;
import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DiscussionJson implements Parcelable, IFeedEntity.ICommentableFeedEntity {

    public String id = null;
    public String text = null;
    public String title = null;
    /**
     * Null by default. After a Parcel round trip it is never null, because the constructor creates
     * a list before readTypedList fills it.
     */
    public List<AttachmentJson> attachments = null;
    public int commentsCount = 0;
    public UserDataJson createdBy = null;
    public Date creationDate = null;
    public Date updateDate = null;
    public boolean closed = false;
    @JsonIgnore
    public long numberOfComments = 0;
    public List<LinkDataJson> links;
    public DiscussionCategoryJson discussionCategory;

    /**
     * Default empty constructor
     */
    public DiscussionJson() {
    }

    /**
     * Must read the fields in the same order writeToParcel writes them. A Parcel has no field
     * names, so any mismatch shifts every later value into the wrong field.
     */
    private DiscussionJson(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.title = in.readString();
        this.attachments = new ArrayList<>();
        in.readTypedList(this.attachments, AttachmentJson.CREATOR);
        this.commentsCount = in.readInt();
        this.createdBy = in.readParcelable(UserDataJson.class.getClassLoader());
        this.creationDate = (Date) in.readSerializable();
        this.updateDate = (Date) in.readSerializable();
        // closed travels as a byte, and only the value 1 reads back as true.
        this.closed = in.readByte() == 1;
        this.numberOfComments = in.readLong();
        // writeList stored each link together with its type, and this class loader resolves those
        // types on read.
        this.links = in.readArrayList(this.getClass().getClassLoader());
        this.discussionCategory = in.readParcelable(DiscussionCategoryJson.class.getClassLoader());
    }

    // 3 - This field is needed for Android to be able to create new objects, individually or as arrays. All Parcelable classes must have this field
    public static final Parcelable.Creator<DiscussionJson> CREATOR = new Parcelable.Creator<DiscussionJson>() {
        @Override
        public DiscussionJson createFromParcel(Parcel source) {
            return new DiscussionJson(source);
        }

        @Override
        public DiscussionJson[] newArray(int size) {
            return new DiscussionJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { // 1 - Just write the values
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeString(this.title);
        dest.writeTypedList(this.attachments);
        dest.writeInt(this.commentsCount);
        dest.writeParcelable(this.createdBy, flags);
        dest.writeSerializable(this.creationDate);
        dest.writeSerializable(this.updateDate);
        dest.writeByte(this.closed ? (byte) 1 : 0);
        dest.writeLong(this.numberOfComments);
        dest.writeList(this.links);
        dest.writeParcelable(this.discussionCategory, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        DiscussionJson that = (DiscussionJson) o;

        // Two discussions are equal when their ids are equal, or when both ids are null.
        return (id != null ? id.equals(that.id) : that.id == null);
    }

    public String getTitleWithPrefix(String prefix) {
        // The prefix is added only to closed discussions. With prefix "Closed" and title "Rules",
        // a closed discussion yields "Closed Rules" and an open one just "Rules".
        if (prefix == null || !closed) {
            return title;
        }

        return prefix + " " + title;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same id gives the same hash, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    @JsonIgnore
    public int getCommentCount() {
        // The long counter is cast down to int to fit the interface.
        return (int) numberOfComments;
    }

    @Override
    public void addToCommentCount() {
        this.numberOfComments++;
    }

    @Override
    @JsonIgnore
    public String getMainEntityId() {
        return id;
    }
}
