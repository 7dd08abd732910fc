/*
 * Creates a DiscussionNotifier whose remoteLogger and serviceCatalog come from the given context.
 * getInstance_ builds a new instance on each call, and rebind switches the context and looks up
 * both collaborators again.
 */
package br.welvora.app.discussion;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;

public final class DiscussionNotifier_ extends DiscussionNotifier {

  private Context context_;

  private DiscussionNotifier_(Context context) {
    context_ = context;
    init_();
  }

  public static DiscussionNotifier_ getInstance_(Context context) {
    return new DiscussionNotifier_(context);
  }

  private void init_() {
    remoteLogger = RemoteLogger_.getInstance_(context_);
    serviceCatalog = RestCatalog_.getInstance_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
