/*
 * Base activity that gets user-context, logging and bus beans injected, stays registered on the
 * shared bus while started, and offers the rating screen at most once while its preferences
 * persist.
 */
package br.welvora.app.base;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import br.welvora.app.widget.SCRatingActivity_;

import io.solmetia.core.data.UserContext;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class SCActivity
        extends AppCompatActivity {
    private static final String RATING_KEY = "SCRatingKey";
    private static final String RATING_PREFS = "rating_prefs";
    private static final String RATING_DUE = "ratingDue";
    private static final String ALREADY_RATED = "alreadyRated";

    @Bean
    protected UserContextProvider userContextProvider;

    @Bean
    protected RemoteLogger remoteLogger;

    @Bean
    protected BusProvider busProvider;

    public UserContext getUserContext() {
        return userContextProvider.getUserContext();
    }

    public RemoteLogger getRemoteLogger() {
        return remoteLogger;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Paired with the unregister in onStop, so the bus delivers to the activity only between
        // start and stop and keeps no reference to it once it has stopped.
        busProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        busProvider.getBus().unregister(this);
    }

    public void askForRating(String context) {
        if (shouldAskRating()) {
            // The caller's context string reaches the rating screen as the CONTEXT_EXTRA extra.
            SCRatingActivity_.intent(this).extra("CONTEXT_EXTRA", context).start();
        }
    }

    public boolean shouldAskRating() {
        SharedPreferences settings = getSharedPreferences(RATING_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (!settings.contains(RATING_KEY)) {
            editor.putString(RATING_KEY, RATING_DUE);
            editor.commit();
            return false;
        }

        // Example: the first call stores ratingDue and returns false; the second reads ratingDue,
        // writes alreadyRated and returns true; the third reads alreadyRated and falls through to
        // false.
        String value = settings.getString(RATING_KEY, "");
        if (value.equals(RATING_DUE)) {
            editor.putString(RATING_KEY, ALREADY_RATED);
            editor.commit();
            return true;
        }

        return false;
    }

}
