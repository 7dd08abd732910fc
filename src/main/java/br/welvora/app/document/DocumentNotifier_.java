/*
 * Subclass of DocumentNotifier that is built through a static factory and fills remoteLogger from
 * the stored context. rebind swaps the context and injects the logger again.
 */
package br.welvora.app.document;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;

public final class DocumentNotifier_
    extends DocumentNotifier
{

    private Context context_;

    private DocumentNotifier_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a new instance; nothing is cached.
     */
    public static DocumentNotifier_ getInstance_(Context context) {
        return new DocumentNotifier_(context);
    }

    private void init_() {
        remoteLogger = RemoteLogger_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
