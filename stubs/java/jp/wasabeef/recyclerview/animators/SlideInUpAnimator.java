// Replaces jp.wasabeef:recyclerview-animators (not served here): added items slide up from one item
// height below their place while fading in.
package jp.wasabeef.recyclerview.animators;

import android.view.View;

public class SlideInUpAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAdd(View view) {
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }
}
