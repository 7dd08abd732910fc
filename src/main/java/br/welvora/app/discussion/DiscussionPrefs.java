/*
 * Stores unsent comment drafts per discussion in the private SharedPreferences file
 * DISCUSSION_PREFS. Both overload pairs build the key from NEW_COMMENT_CONTENT and the discussion
 * id. A TrusteeDiscussionJson and a Message with the same id therefore share one draft.
 */
package br.welvora.app.discussion;

import android.content.Context;
import android.content.SharedPreferences;

import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;

import org.androidannotations.annotations.EBean;

/**
 * This class is intended to provide a read/write interface for shared preferences related to discussions and comments
 */
@EBean
public class DiscussionPrefs {

  private final static String DISCUSSION_PREFS = "DISCUSSION_PREFS";

  /**
   * The id fills %s; for example, id "42" gives "key:42sc:newCommentContent". A null id is
   * formatted as "null".
   */
  private final static String NEW_COMMENT_CONTENT = "key:%ssc:newCommentContent";

  private Context context;

  public DiscussionPrefs(Context context) {
    this.context = context;
  }

  private SharedPreferences getPreferences() {
    return context.getSharedPreferences(DISCUSSION_PREFS, Context.MODE_PRIVATE);
  }

  public void setNewCommentContent(TrusteeDiscussionJson discussion, String content) {
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putString(String.format(NEW_COMMENT_CONTENT, discussion.id), content);
    // commit() writes to disk synchronously and blocks the calling thread until it finishes.
    editor.commit();
  }

  public String getNewCommentContent(TrusteeDiscussionJson discussion) {
    // Returns an empty string when no draft has been saved for this id.
    return getPreferences().getString(String.format(NEW_COMMENT_CONTENT, discussion.id), "");
  }

  public void setNewCommentContent(Message discussion, String content) {
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putString(String.format(NEW_COMMENT_CONTENT, discussion.getId()), content);
    editor.commit();
  }

  public String getNewCommentContent(Message discussion) {
    return getPreferences().getString(String.format(NEW_COMMENT_CONTENT, discussion.getId()), "");
  }

}
