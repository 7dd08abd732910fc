/*
 * Models one comment on a trustee discussion; Jackson fills it from JSON and Android components
 * move it as a Parcelable. Its comment count and main entity id come from the parent discussion it
 * points to. addToCommentCount therefore changes that discussion object, and every other holder of
 * the object sees the change. Equality and hash cover only the comment's own scalar and author
 * fields, not the discussion or the attachments.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.Comment;

import io.solmetia.core.data.IFeedEntity;
import io.solmetia.core.data.UserDataJson;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TrusteeCommentJson extends Comment implements IFeedEntity.ICommentableFeedEntity {

    public String id = null;
    public String text = null;
    public boolean generated = false;
    public UserDataJson createdBy = null;
    public Date creationDate = null;
    public Date updateDate = null;
    /**
     * Parent discussion; may be null. Without it the comment reports zero comments and its own id
     * as the main entity.
     */
    public TrusteeDiscussionJson discussion = null;
    public List<AttachmentJson> attachments;

    public static final Parcelable.Creator<TrusteeCommentJson> CREATOR = new Parcelable.Creator<TrusteeCommentJson>() {
        @Override
        public TrusteeCommentJson createFromParcel(Parcel source) {
            return new TrusteeCommentJson(source);
        }

        @Override
        public TrusteeCommentJson[] newArray(int size) {
            return new TrusteeCommentJson[size];
        }
    };

    public TrusteeCommentJson() {}

    @SuppressWarnings("ConstantConditions")
    private TrusteeCommentJson(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, text, generated, author, the two
        // dates, discussion, attachments.
        this.id = in.readString();
        this.text = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false.
        this.generated = in.readByte() != 0;
        this.createdBy = in.readParcelable(UserDataJson.class.getClassLoader());
        // Dates travel as Serializable values, so a null date is read back as null.
        this.creationDate = (Date) in.readSerializable();
        this.updateDate = (Date) in.readSerializable();
        this.discussion = in.readParcelable(TrusteeDiscussionJson.class.getClassLoader());
        // The list elements are resolved with this class's class loader, and the list read back is
        // an ArrayList.
        this.attachments = in.readArrayList(this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeByte(this.generated ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.createdBy, flags);
        dest.writeSerializable(this.creationDate);
        dest.writeSerializable(this.updateDate);
        dest.writeParcelable(this.discussion, flags);
        dest.writeList(this.attachments);
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getText() { return text; }

    @Override
    public boolean isGenerated() { return generated; }

    @Override
    public UserDataJson getCreatedBy() { return createdBy; }

    @Override
    public Date getCreationDate() { return creationDate; }

    @Override
    public Date getUpdateDate() { return updateDate; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is not equal to this one.
        if (o == null || getClass() != o.getClass()) return false;

        TrusteeCommentJson that = (TrusteeCommentJson) o;

        // discussion and attachments are not compared. Two comments with the same id, text, flag,
        // author and dates are equal even under different discussions.
        if (generated != that.generated) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (createdBy != null ? !createdBy.equals(that.createdBy) : that.createdBy != null)
            return false;
        if (creationDate != null ? !creationDate.equals(that.creationDate) : that.creationDate != null)
            return false;
        return updateDate != null ? updateDate.equals(that.updateDate) : that.updateDate == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the usual 31 multiplier, so equal comments get equal
        // hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (generated ? 1 : 0);
        result = 31 * result + (createdBy != null ? createdBy.hashCode() : 0);
        result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
        result = 31 * result + (updateDate != null ? updateDate.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @JsonIgnore
    public int getCommentCount() {
        if (discussion == null) return 0;
        // Reads the parent's long counter and narrows it to int.
        return (int) discussion.numberOfComments;
    }

    @Override
    public void addToCommentCount() {
        if (discussion == null) return;
        // Increments the counter on the shared discussion object itself. Without a discussion the
        // call does nothing.
        discussion.numberOfComments++;
    }

    @Override
    @JsonIgnore
    public String getMainEntityId() {
        // Lets a comment stand for its discussion: returns the discussion's id when one is
        // attached, otherwise the comment's own id.
        return discussion == null ? this.id : this.discussion.id;
    }
}
