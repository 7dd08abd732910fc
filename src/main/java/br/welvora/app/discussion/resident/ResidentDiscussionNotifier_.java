/*
 * Supplies the notifier's logger and REST catalog for a given context. getInstance_ builds a new
 * instance on each call, and rebind swaps the context and re-creates both dependencies.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;

public final class ResidentDiscussionNotifier_ extends ResidentDiscussionNotifier {
	private Context appContext;

	private ResidentDiscussionNotifier_(Context context) {
		appContext = context;
		init_();
	}

	public static ResidentDiscussionNotifier_ getInstance_(Context context) {
		return new ResidentDiscussionNotifier_(context);
	}

	private void init_() {
		remoteLogger = RemoteLogger_.getInstance_(appContext);
		serviceCatalog = RestCatalog_.getInstance_(appContext);
	}

	public void rebind(Context context) {
		appContext = context;
		init_();
	}

}
