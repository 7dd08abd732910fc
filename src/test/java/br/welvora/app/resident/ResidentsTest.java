package br.welvora.app.resident;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;

import br.welvora.app.R;
import br.welvora.app.invites.approval.InviteApprovalFragment;
import br.welvora.app.requests.ScreenTest;
import br.welvora.app.resident.list.ResidentListFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResidentsTest extends ScreenTest {

    /** Signs in and opens Menu > Neighbors; returns the section once the list holds rows. */
    private SectionActivity_ neighbors(String email, String password) {
        SectionActivity_ section = openSection(signIn(email, password), Section.NEIGHBORS);
        ResidentListFragment list = waitForFragment(section, ResidentListFragment.class);
        waitFor("residents", () -> count(list.getView().findViewById(R.id.residents)) > 0);
        return section;
    }

    private static void search(SectionActivity_ section, String query) {
        ResidentsFragment residents = fragment(section, ResidentsFragment.class);
        waitFor("the search box", () -> {
            section.invalidateOptionsMenu();
            return residents.getSearchView() != null;
        });
        residents.getSearchView().setQuery(query, true);
    }

    @Test
    public void F1_listAndSearchResidentsThenInvitations() {
        SectionActivity_ section = neighbors("manager@welvora.test", "manager123");
        RecyclerView list = fragment(section, ResidentListFragment.class).getView().findViewById(R.id.residents);
        assertEquals(7, count(list));
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).startsWith("Ana Souza"));

        search(section, "Bruno");
        waitFor("one match", () -> count(list) == 1);
        assertTrue(texts(row(list, 0)).startsWith("Bruno Costa"));
        search(section, "nobody-here");
        waitFor("no match", () -> count(list) == 0);

        TabLayout tabs = section.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        waitForFragment(section, InviteApprovalFragment.class);
    }
}
