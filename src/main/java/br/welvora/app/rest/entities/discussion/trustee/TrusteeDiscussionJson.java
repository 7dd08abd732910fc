/*
 * Models a trustee discussion. Jackson reads it from JSON, Android components pass it as a
 * Parcelable, and toRequest converts it into a Request. It keeps a local comment counter that
 * Jackson ignores; comments pointing at this object raise it through addToCommentCount, and it
 * survives parceling. Identity is the id alone, so copies of one discussion with different content
 * compare and hash equal.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.discussion.Discussion;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.LinkDataJson;
import br.welvora.app.rest.entities.Request;

import io.solmetia.core.data.IFeedEntity;
import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrusteeDiscussionJson implements Discussion, IFeedEntity.ICommentableFeedEntity {

    public String id = null;
    public String status = null;
    public String statusTechnicalName = null;
    /**
     * Starts as an empty list, so getPicturesUrl returns a list when the JSON omits pictures.
     */
    public ArrayList<String> pictureURLs = new ArrayList<>();
    public String title = null;
    public String text = null;
    public UserDataJson createdBy = null;
    public UserDataJson createdInNameOf = null;
    public Date creationDate = null;
    public Date updateDate = null;
    public String protocolNumber = null;
    public String categoryId = null;
    public String categoryName = null;
    public String entityFilterId = null;
    public List<AttachmentJson> attachments;
    public List<LinkDataJson> links;
    public boolean categoryReadOnly = false;
    public String categoryAlias;
    /**
     * Not read from or written to JSON. It is changed locally, for example through
     * TrusteeCommentJson.addToCommentCount, and carried by parceling.
     */
    @JsonIgnore public long numberOfComments = 0;


    public static final Parcelable.Creator<TrusteeDiscussionJson> CREATOR = new Parcelable.Creator<TrusteeDiscussionJson>() {
        @Override
        public TrusteeDiscussionJson createFromParcel(Parcel source) {
            return new TrusteeDiscussionJson(source);
        }

        @Override
        public TrusteeDiscussionJson[] newArray(int size) {
            return new TrusteeDiscussionJson[size];
        }
    };

    public TrusteeDiscussionJson() {
    }

    @SuppressWarnings("ConstantConditions")
    private TrusteeDiscussionJson(Parcel in) {
        // Reads in exactly writeToParcel's order, which differs from the field declarations:
        // protocolNumber follows text, and categoryAlias comes last.
        this.id = in.readString();
        this.status = in.readString();
        this.statusTechnicalName = in.readString();
        // readStringList fills a list it is given, so a fresh list is created before the read.
        this.pictureURLs = new ArrayList<>();
        in.readStringList(this.pictureURLs);
        this.title = in.readString();
        this.text = in.readString();
        this.protocolNumber = in.readString();
        this.createdBy = in.readParcelable(UserDataJson.class.getClassLoader());
        this.createdInNameOf = in.readParcelable(UserDataJson.class.getClassLoader());
        this.creationDate = (Date) in.readSerializable();
        this.updateDate = (Date) in.readSerializable();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.entityFilterId = in.readString();
        this.attachments = in.readArrayList(this.getClass().getClassLoader());
        this.links = in.readArrayList(this.getClass().getClassLoader());
        // The boolean travels as an int, 1 meaning true.
        this.categoryReadOnly = in.readInt() == 1;
        this.numberOfComments = in.readLong();
        this.categoryAlias = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeString(this.statusTechnicalName);
        // Any change here needs the same change at the same position in the Parcel constructor.
        dest.writeStringList(this.pictureURLs);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.protocolNumber);
        dest.writeParcelable(this.createdBy, flags);
        dest.writeParcelable(this.createdInNameOf, flags);
        dest.writeSerializable(this.creationDate);
        dest.writeSerializable(this.updateDate);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.entityFilterId);
        dest.writeList(this.attachments);
        dest.writeList(this.links);
        dest.writeInt(this.categoryReadOnly ? 1 : 0);
        dest.writeLong(this.numberOfComments);
        dest.writeString(this.categoryAlias);
    }

    @Override
    public UserDataJson getCreatedBy() {
        return createdBy;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<String> getPicturesUrl() {
        return pictureURLs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrusteeDiscussionJson that = (TrusteeDiscussionJson) o;
        // Only the id decides equality, so two discussions with null ids are equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash comes from the id alone, matching equals.
        int result = id != null ? id.hashCode() : 0;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @JsonIgnore
    public int getCommentCount() {
        // The long counter is narrowed to int.
        return (int) numberOfComments;
    }

    @Override
    public void addToCommentCount() {
        numberOfComments++;
    }

    @JsonIgnore
    @Override
    public String getMainEntityId() {
        return this.id;
    }

    @JsonIgnore
    public Request toRequest() {
        Request request = new Request();

        request.setId(this.id);
        request.setStatus(this.status);
        request.setStatusTechnicalName(this.statusTechnicalName);
        request.setPictureUrls(this.pictureURLs);
        request.setTitle(this.title);
        request.setText(this.text);
        request.setProtocolNumber(this.protocolNumber);
        request.setCreatedBy(this.createdBy);
        request.setCreatedInNameOf(this.createdInNameOf);
        // Both dates must be set: a null creationDate or updateDate throws NullPointerException
        // here. The Request receives epoch milliseconds.
        request.setCreationDate(this.creationDate.getTime());
        request.setUpdateDate(this.updateDate.getTime());
        request.setCategoryId(this.categoryId);
        request.setCategoryName(this.categoryName);
        request.setEntityFilterId(this.entityFilterId);
        // attachments and links are passed as they are held, and may be null.
        request.setAttachments(this.attachments);
        request.setLinks(this.links);
        request.setCategoryReadOnly(this.categoryReadOnly);
        // The locally kept counter is carried over, so the Request includes comments added since
        // this discussion was loaded.
        request.setNumberOfComments(this.numberOfComments);
        request.setCategoryAlias(this.categoryAlias);

        return request;
    }
}
