// Replaces jp.wasabeef:recyclerview-animators (not served here): added items fade in while moving in
// from a quarter of their width to the left.
package jp.wasabeef.recyclerview.animators;

import android.view.View;

public class FadeInLeftAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAdd(View view) {
        view.setTranslationX(-view.getWidth() * 0.25f);
        view.setAlpha(0f);
    }
}
