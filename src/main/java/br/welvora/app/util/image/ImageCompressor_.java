/*
 * Creates ImageCompressor objects with their RemoteLogger dependency filled in. Unlike the
 * singleton helpers, getInstance_ returns a new object on every call.
 */
package br.welvora.app.util.image;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;

public final class ImageCompressor_
    extends ImageCompressor
{

    private Context context_;

    private ImageCompressor_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ImageCompressor_ getInstance_(Context context) {
        return new ImageCompressor_(context);
    }

    private void init_() {
        remoteLogger = RemoteLogger_.getInstance_(context_);
    }

    /**
     * rebind replaces only this class's context and logger. The parent's private context, which
     * sets the output directory, stays the one given to the constructor.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
