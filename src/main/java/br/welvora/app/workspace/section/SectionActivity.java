/*
 * Shows one Section in a screen with a toolbar, placing in its container the fragment that
 * SectionFragmentFactory picks for that section. The section arrives as an intent extra and is
 * read before the views are bound. After view binding, the toolbar is set up with an up button and
 * the section title, and then the fragment is placed.
 */
package br.welvora.app.workspace.section;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;

import io.solmetia.core.data.Section;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Activity that contain a fragment for a section type.
 */
@EActivity(R.layout.activity_section)
public class SectionActivity extends SCActivity {

    /**
     * Key under which callers put the Section extra; SectionActivity_ reads the same key string.
     */
    public static final String SECTION = "SECTION";

    @Extra(SECTION) Section section;

    @ViewById(R.id.toolbar) Toolbar toolbarView;

    @Override
    protected void onStart() {
        super.onStart();
        // Turns on vector drawables loaded from resources each time the activity becomes visible.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs section to be set; if the intent lacked the extra, section is null and this line
        // throws.
        getSupportActionBar().setTitle(section.getTitle());
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Up closes this screen instead of navigating to a parent, returning to whatever started
        // it.
        finish();
        return true;
    }

    @AfterViews
    public void setupFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The replace call swaps out any fragment already in the container, so running this again
        // leaves only one section fragment there.
        transaction.replace(R.id.section_container, SectionFragmentFactory.fromSection(section));
        transaction.commit();
    }
}
