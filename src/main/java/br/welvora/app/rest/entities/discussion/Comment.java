/*
 * Abstract comment type whose getCommentOrigin picks, for a viewing user, the list-item layout
 * that a concrete comment should use.
 */
package br.welvora.app.rest.entities.discussion;

import android.os.Parcelable;

import br.welvora.app.R;

import io.solmetia.core.data.UserDataJson;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class Comment implements Parcelable {

    public abstract String getId();
    public abstract UserDataJson getCreatedBy();
    public abstract String getText();
    public abstract Date getCreationDate();
    public abstract Date getUpdateDate();
    public abstract boolean isGenerated();

    @JsonIgnore
    public CommentOrigin getCommentOrigin(UserDataJson user) {
        if (isGenerated())
            return CommentOrigin.GENERATED;

        if (user.id.equals(getCreatedBy().id))
            return CommentOrigin.MINE;
        else
            return CommentOrigin.COMMON;
    }

    public enum CommentOrigin {

        GENERATED(R.layout.default_generated_comment_item),
        MINE(R.layout.my_comment_item),
        COMMON(R.layout.common_comment_item);

        /**
         * Layout resource id used for the row of each origin.
         */
        public final int layout;

        CommentOrigin(int layout) {
            this.layout = layout;
        }
    }
}
