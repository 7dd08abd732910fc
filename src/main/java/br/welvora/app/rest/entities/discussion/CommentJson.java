/*
 * Comment that Jackson reads from and writes to JSON; it is also passed between Android components
 * as a Parcelable and exposed to the feed through ICommentableFeedEntity. When a DiscussionJson is
 * attached, the comment count and the main entity id come from it. The Parcel form holds the id,
 * text, attachments, author and the two dates, written and read in the same order.
 */
package br.welvora.app.rest.entities.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.rest.entities.AttachmentJson;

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
public class CommentJson extends Comment implements IFeedEntity.ICommentableFeedEntity {

    public String id = null;
    public String text = null;
    public List<AttachmentJson> attachments = new ArrayList<>();
    public UserDataJson createdBy = null;
    public Date creationDate = null;
    public Date updateDate = null;

    public CommentJson inReplyTo = null;
    public int level = 0;
    public boolean hidden = false;

    public DiscussionJson discussion = null;

    @JsonIgnore
    public boolean collapsed = false;

    /**
     * Default empty constructor
     */
    public CommentJson() {
    }

    public CommentJson(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        // writeList stored each attachment together with its type. readArrayList uses this class
        // loader to resolve those types when it rebuilds the list.
        this.attachments = in.readArrayList(this.getClass().getClassLoader());
        this.createdBy = in.readParcelable(UserDataJson.class.getClassLoader());
        // Dates travel as Serializable values; a null date written by writeSerializable reads back
        // as null.
        this.creationDate = (Date) in.readSerializable();
        this.updateDate = (Date) in.readSerializable();
    }

    // 3 - This field is needed for Android to be able to create new objects, individually or as arrays. All Parcelable classes must have this field
    public static final Parcelable.Creator<CommentJson> CREATOR = new Parcelable.Creator<CommentJson>() {
        @Override
        public CommentJson createFromParcel(Parcel source) {
            return new CommentJson(source);
        }

        @Override
        public CommentJson[] newArray(int size) {
            return new CommentJson[size];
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
        dest.writeList(this.attachments);
        dest.writeParcelable(this.createdBy, flags);
        dest.writeSerializable(this.creationDate);
        dest.writeSerializable(this.updateDate);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public UserDataJson getCreatedBy() {
        return createdBy;
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public Date getUpdateDate() {
        return updateDate;
    }

    @Override
    @JsonIgnore
    public boolean isGenerated() {
        // Comments of this type are never generated, so getCommentOrigin only yields MINE or
        // COMMON for them.
        return false;
    }

    @Override
    @JsonIgnore
    public int getCommentCount() {
        // With no discussion attached the count is 0. Otherwise it is the discussion's
        // commentsCount, not its numberOfComments.
        return discussion == null ? 0 : discussion.commentsCount;
    }

    @Override
    public void addToCommentCount() {
        // Without a discussion there is no counter to bump, so the call does nothing.
        if (discussion == null) {

            return;
        }
        discussion.commentsCount += 1;
    }

    @Override
    @JsonIgnore
    public String getMainEntityId() {
        // Falls back to the comment's own id when no discussion is attached. For example, comment
        // c1 inside discussion d1 yields d1, and c1 alone yields c1.
        return discussion == null ? id : discussion.id;
    }
}
