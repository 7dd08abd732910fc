// Replaces jp.wasabeef:recyclerview-animators (not served here): a DefaultItemAnimator whose added
// items start from the state the subclass sets (preAnimateAdd) and animate back to their place and
// full opacity; moves, changes and removals are DefaultItemAnimator's.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemAnimator extends DefaultItemAnimator {

    /** Puts the new item's view where its add animation starts. */
    protected abstract void preAnimateAdd(View view);

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().cancel();
        preAnimateAdd(view);
        dispatchAddStarting(holder);
        view.animate()
                .translationX(0f)
                .translationY(0f)
                .alpha(1f)
                .setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setTranslationX(0f);
                        view.setTranslationY(0f);
                        view.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        dispatchAddFinished(holder);
                    }
                })
                .start();
        return false;
    }
}
