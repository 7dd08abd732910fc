/*
 * Lists the kinds of entity a feed story can carry and maps each kind to the JSON class used to
 * read it, with null for kinds the app does not handle. A name-to-constant map is built once at
 * class load and backs Jackson deserialization, so an unrecognized name becomes UnknownActivity
 * instead of failing. typesForRequest produces the comma-separated type list sent with feed
 * requests.
 */
package br.welvora.app.feed;

import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageComment;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeCommentJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;

import com.google.common.base.Joiner;

import io.solmetia.core.data.DocumentJson;
import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.data.newsandevents.AlertJson;
import io.solmetia.core.data.poll.PollJson;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;

public enum FeedEntityType {

    Alert(AlertJson.class),
    Comment(CommentJson.class),
    TrusteeComment(TrusteeCommentJson.class),
    ResidentDiscussionComment(MessageComment.class),
    Discussion(DiscussionJson.class),
    TrusteeDiscussion(TrusteeDiscussionJson.class),
    ResidentDiscussion(Message.class),
    Document(DocumentJson.class),
    DocumentCategory(null),
    Service(null),
    Review(null),
    Poll(PollJson.class),
    User(UserDataJson.class),
    EventApproval(EventJson.class),
    Calendar(EventJson.class),
    /**
     * Maps to an array class, so this entity is read as an array of AccountInfo objects.
     */
    AccountInfo(AccountInfo[].class),

    UnknownActivity(null),
    ;

    /**
     * Null for DocumentCategory, Service, Review and UnknownActivity; FeedFragment drops stories
     * whose type has no class.
     */
    private Class clazz;

    public Class getEntityClass()
    {
        return clazz;
    }

    public boolean isSupported()
    {
        return clazz != null;
    }

    FeedEntityType(Class clazz)
    {
        this.clazz = clazz;
    }

    private static final Map<String, FeedEntityType> FORMAT_MAP;
    static {
        // Keys are the constant names exactly as declared, so lookups are case-sensitive.
        Map<String, FeedEntityType> formatMap = new HashMap<>();
        for (FeedEntityType f : FeedEntityType.values()) {
            formatMap.put(f.name(), f);
        }
        FORMAT_MAP = formatMap;
    }

    /**
     * Deserializes a feed entity type by name, falling back to UnknownActivity
     * @param value type name as sent by the server
     * @return matching type, or UnknownActivity when the name is unknown
     */
    @JsonCreator
    public static FeedEntityType fromString(String value) {
        // A null value also misses the map and yields UnknownActivity.
        FeedEntityType activityType = FORMAT_MAP.get(value);
        if(activityType != null)
            return activityType;
        else
            return UnknownActivity;
    }

    public static String typesForRequest() {
        Joiner joiner = Joiner.on(",");
        // Joiner calls toString on each constant, which returns name(). The list therefore holds
        // every constant, including unsupported ones and UnknownActivity, e.g.
        // "Alert,Comment,...,UnknownActivity".
        String joined = joiner.join(FeedEntityType.values());
        // Only the ResidentDiscussionComment token is renamed, to ResidentComment, in the request
        // string.
        joined = joined.replace("ResidentDiscussionComment", "ResidentComment");
        return joined;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
