/*
 * Creates a new DiscussionPrefs for the given context on each call. rebind only updates context_,
 * and init_ does nothing. Preferences are still read through the context given to the superclass
 * constructor.
 */
package br.welvora.app.discussion;

import android.content.Context;

public final class DiscussionPrefs_ extends DiscussionPrefs {

  private Context context_;

  private DiscussionPrefs_(Context context) {
    super(context);
    context_ = context;
    init_();
  }

  public static DiscussionPrefs_ getInstance_(Context context) {
    return new DiscussionPrefs_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
  }

}
