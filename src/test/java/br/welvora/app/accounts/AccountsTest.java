/*
 * Drives the accounts screens as different users against the backend replacement: the manager's
 * list of every unit's account, a resident's single account opened from her detail screen, the
 * ledger paged a month at a time, a page that fails to load, a ledger refreshed after a payment
 * made over HTTP, and the recurring-charges list. Each test signs in, reaches the screen through
 * accountsFromMenu() or myAccount() from AccountScreens, and waits on a RecyclerView's row count
 * before reading rows through texts(), because lists fill in from background requests.
 */
package br.welvora.app.accounts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import br.welvora.app.R;
import br.welvora.app.payments.PaymentsActivity_;
import br.welvora.app.resident.ResidentMoreOptionsActivity;
import br.welvora.app.resident.detail.ResidentDetailActivity;
import br.welvora.app.resident.list.ResidentListFragment;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AccountScreens {

    @Test
    public void listMyAccountsOrAResidents() {
        // A finance administrator lists every unit's account, and opens one.
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        AccountListActivity_ accounts = accountsFromMenu(workspace);
        RecyclerView list = list(waitForFragment(accounts, AccountListFragment.class));
        // The count is awaited before any row is read, since the list fills from a background
        // request; row 1, between the two checked, is the account opened next.
        waitFor("three accounts", () -> count(list) == 3);
        assertEquals("Bloco A - Apto 101|$385.00", texts(row(list, 0)));
        assertEquals("Bloco B - Apto 202|$700.00", texts(row(list, 2)));
        row(list, 1).performClick();
        AccountDetailsActivity_ details = open(accounts, AccountDetailsActivity_.class);
        RecyclerView ledger = list(waitForFragment(details, AccountDetailsFragment.class));
        // Apto 102 has no entries, so its ledger holds just the header and a 'No transactions'
        // row.
        waitFor("the empty ledger", () -> count(ledger) == 2 && "No transactions".equals(texts(row(ledger, 1))));
        assertTrue(texts(row(ledger, 0)), texts(row(ledger, 0)).startsWith("Bloco A - Apto 102|1002|Balance|$0.00|"));
        assertEquals("No transactions", texts(row(ledger, 1)));
        // Seen by the finance administrator, the header shows its actions.
        assertEquals(View.VISIBLE, row(ledger, 0).findViewById(R.id.actions).getVisibility());

        // A resident's accounts, from the resident's detail screen: her one account opens at once, without the actions.
        SectionActivity_ neighbors = openSection(workspace, Section.NEIGHBORS);
        RecyclerView residents = waitForFragment(neighbors, ResidentListFragment.class).getView().findViewById(R.id.residents);
        waitFor("residents", () -> count(residents) > 0);
        row(residents, 0).performClick();
        ResidentDetailActivity resident = open(neighbors, ResidentDetailActivity.class);
        click(resident, R.id.accounts);
        ResidentMoreOptionsActivity more = open(resident, ResidentMoreOptionsActivity.class);
        AccountDetailsActivity_ hers = open(more, AccountDetailsActivity_.class);
        // With a single account, the options screen finishes itself as it opens that account, so
        // no list is shown in between.
        assertTrue(more.isFinishing());
        RecyclerView herLedger = list(waitForFragment(hers, AccountDetailsFragment.class));
        // More than two rows means her entries have arrived below the header and the month
        // heading.
        waitFor("her ledger", () -> count(herLedger) > 2);
        assertTrue(texts(row(herLedger, 0)), texts(row(herLedger, 0)).startsWith("Bloco A - Apto 101|1001|Balance|$385.00|"));
        // Opened for this resident, the header hides the actions that were visible to the manager.
        assertEquals(View.GONE, row(herLedger, 0).findViewById(R.id.actions).getVisibility());
        // Row 2 is her January charge, equal to the $385.00 balance in the header.
        assertEquals("1st|Charge|2024-01|Taxa condominial janeiro|$385.00", texts(row(herLedger, 2)));
    }

    @Test
    public void viewLedgerByMonthAndLoadMore() {
        // Twelve hours behind UTC the charges, posted at noon UTC, fall at midnight on the 1st,
        // where one window starts and the one before it ends.
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT+12 is twelve hours behind UTC, the POSIX sign being inverted; the default zone
        // is process-wide, so the finally block restores the old one for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            AccountDetailsActivity_ details = myAccount("diego@welvora.test", "neighbor123");
            RecyclerView ledger = list(waitForFragment(details, AccountDetailsFragment.class));
            // Empty windows of months are skipped up to the newest month with entries.
            waitFor("the newest month", () -> count(ledger) == 4);
            // Four rows: header, the 'Jan|2024' heading, the January charge, and the load-more row
            // at index 3.
            assertEquals("Jan|2024", texts(row(ledger, 1)));
            assertEquals("1st|Charge|2024-01|Taxa condominial janeiro|$350.00", texts(row(ledger, 2)));
            row(ledger, 3).findViewById(R.id.loadMoreButton).performClick();
            // Load more adds the December heading and its charge above a new load-more row: 4 + 2
            // = 6.
            waitFor("the month before", () -> count(ledger) == 6);
            assertEquals("Dec|2023", texts(row(ledger, 3)));
            assertEquals("1st|Charge|2023-12|Taxa condominial dezembro|$350.00", texts(row(ledger, 4)));
            // Past the first entry there is nothing more to load.
            row(ledger, 5).findViewById(R.id.loadMoreButton).performClick();
            // With nothing before December the load-more row goes away: 6 − 1 = 5 rows, the
            // December charge still at index 4.
            waitFor("the end", () -> count(ledger) == 5);
            assertEquals("1st|Charge|2023-12|Taxa condominial dezembro|$350.00", texts(row(ledger, 4)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aLedgerWindowThatCannotLoadIsReportedAndKeptToLoadAgain() {
        AccountDetailsActivity_ details = myAccount("diego@welvora.test", "neighbor123");
        RecyclerView ledger = list(waitForFragment(details, AccountDetailsFragment.class));
        waitFor("the newest month", () -> count(ledger) == 4);
        // With the backend stopped, the next page request fails.
        server.stop();
        row(ledger, 3).findViewById(R.id.loadMoreButton).performClick();
        waitFor("the error", () -> str(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // settled() needs 500 ms of quiet, so a retry or a dropped load-more row after the error
        // would fail the test: the window stays ready to load again.
        settled("the ledger", () -> count(ledger) == 4 && row(ledger, 3).findViewById(R.id.loadMoreButton) != null);
    }

    @Test
    public void ledgerShownAgainAfterAPaymentHoldsItAndTheNewBalance() {
        AccountListActivity_ accounts = accountsFromMenu(signIn("resident@welvora.test", "resident123"));
        // Built from the intent the accounts list started, keeping the controller so the screen
        // can later be paused and resumed as when the payment screens covered it.
        ActivityController<AccountDetailsActivity_> screen = Robolectric.buildActivity(AccountDetailsActivity_.class, nextStarted(accounts)).setup();
        RecyclerView ledger = list(waitForFragment(screen.get(), AccountDetailsFragment.class));
        waitFor("the ledger", () -> count(ledger) == 4);
        assertEquals("1st|Charge|2024-01|Taxa condominial janeiro|$385.00", texts(row(ledger, 2)));

        // Paid on the payment screens, which cover this one; then back to it.
        String method = call("resident@welvora.test", "resident123", "POST", "/api/v1/accounts/1001-01/payments/sources",
                "{\"token\":\"tok_visa_4242\"}").getAsJsonObject().get("paymentProcessorSourceId").getAsString();
        // The amount is in cents: 10000 shows as -$100.00 and lowers the $385.00 balance to
        // $285.00.
        call("resident@welvora.test", "resident123", "POST", "/api/v1/accounts/1001-01/payments",
                "{\"paymentProcessorSourceId\":\"" + method + "\",\"amount\":10000}");
        // Pausing and resuming is what the screen goes through when the payment screens close over
        // it; the ledger is expected to reload then.
        screen.pause().resume();
        // The count stays at 4 while row 2 now holds the payment instead of the January charge.
        waitFor("the payment", () -> count(ledger) == 4 && texts(row(ledger, 2)).contains("-$100.00")
                && texts(row(ledger, 0)).contains("$285.00"));
        // The header also shows the amount paid, in its spaced '$ 100.00' form.
        assertTrue(texts(row(ledger, 0)), texts(row(ledger, 0)).contains("|$ 100.00|"));
    }

    @Test
    public void viewRecurringCharges() {
        AccountDetailsActivity_ details = myAccount("resident@welvora.test", "resident123");
        RecyclerView ledger = list(waitForFragment(details, AccountDetailsFragment.class));
        waitFor("the header", () -> count(ledger) > 0);
        row(ledger, 0).findViewById(R.id.recurringCharges).performClick();
        // The header's recurring-charges button starts its own screen, opened here with that
        // intent.
        RecurringChargesActivity_ charges = open(details, RecurringChargesActivity_.class);
        RecyclerView list = list(waitForFragment(charges, RecurringChargesFragment.class));
        waitFor("the charges", () -> count(list) > 1);
        // Three rows: one before the two charges, whose $350.00 and $35.00 add up to the $385.00
        // January charge seen in the other tests.
        assertEquals(3, count(list));
        assertEquals("Taxa condominial|Monthly|$350.00", texts(row(list, 1)));
        assertEquals("Fundo de reserva|Monthly|$35.00", texts(row(list, 2)));
    }
}
