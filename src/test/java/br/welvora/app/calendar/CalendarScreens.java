/*
 * Helpers shared by the calendar tests, which walk from login through the CALENDAR section, a
 * facility's month calendar and a day's slot list. Each lookup polls with waitFor and lets a short
 * frame of main-looper time pass between tries, since lists, pager pages and fragments appear
 * after asynchronous loading. The default time zone is changed to São Paulo before each test and
 * restored after it, and the day and hour helpers compute times in that zone. Actions of other
 * users go straight to the backend's /rest endpoints with a freshly obtained JWT, and the results
 * are read back from the test server's store.
 */
package br.welvora.app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.calendar.facility.FacilitySelectionFragment;
import br.welvora.app.calendar.timeslot.TimeSlotSelectionActivity;
import br.welvora.app.calendar.timeslot.TimeSlotSelectionFragment;
import br.welvora.app.widget.SCCalendarFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import hirondelle.date4j.DateTime;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the calendar tests: the Menu section CALENDAR, the month calendar, a day's slots. */
public abstract class CalendarScreens extends AppTest {

    /**
     * These facility ids are used as path segments when booking through the backend.
     */
    static final String PARTY = "fac-party", BBQ = "fac-bbq";
    static final String ANA = "resident@welvora.test", ANA_PASSWORD = "resident123", BRUNO = "bruno@welvora.test";
    /**
     * The default zone is saved before each test and restored after it, so tests that run later in
     * the same JVM see the original default.
     */
    private TimeZone deviceZone;

    /** The condo's zone, as on the residents' phones. */
    @Before
    public void brazilianPhone() {
        deviceZone = TimeZone.getDefault();
        // day and at build their times with Calendar.getInstance, so local midnight and slot hours
        // follow this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Logs in and opens the Menu section CALENDAR. */
    SectionActivity_ calendar(String email, String password) {
        return section(signIn(email, password));
    }

    /** The Menu section CALENDAR, opened as MenuSectionsAdapter opens it. */
    static SectionActivity_ section(Activity workspace) {
        while (shadowOf(workspace).getNextStartedActivity() != null) ; // the walkthrough, shown over the workspace
        // The cast selects putExtra's Serializable overload.
        return start(SectionActivity_.class, new Intent(workspace, SectionActivity_.class).putExtra("SECTION", (Serializable) Section.CALENDAR));
    }

    /** The facility list of the calendar, loaded. */
    static RecyclerView facilities(SectionActivity_ section) {
        RecyclerView list = fragment(section, FacilitySelectionFragment.class).getView().findViewById(android.R.id.list);
        // The list counts as loaded only once its adapter exists and has at least one row.
        waitFor("facilities", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the facility of that name and opens the month calendar it starts. */
    static TimeSlotSelectionActivity openFacility(SectionActivity_ section, String name) {
        RecyclerView list = facilities(section);
        // Each row is laid out in turn; a name that matches no title fails the test.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text(row, android.R.id.title).equals(name)) {
                row.performClick();
                return open(section, TimeSlotSelectionActivity.class);
            }
        }
        throw new AssertionError("no facility " + name);
    }

    /** Taps the day on the facility's month calendar; returns that day's slots. */
    static TimeSlotSelectionFragment pickDay(TimeSlotSelectionActivity screen, Calendar day) {
        // A one-element array lets page, and the lambda inside it, hand back the day's grid
        // position.
        int[] at = {-1};
        GridView grid = page(screen, day, at).getGridView();
        // The grid position doubles as the item id passed to the click.
        grid.performItemClick(grid.getChildAt(at[0]), at[0], at[0]);
        return fragment(screen, TimeSlotSelectionFragment.class);
    }

    /** The day's cell on the month calendar, as its adapter draws it. */
    static View cell(TimeSlotSelectionActivity screen, Calendar day) {
        int[] at = {-1};
        DateGridFragment page = page(screen, day, at);
        // Passing a null convertView makes the adapter build a fresh cell, showing how the day is
        // drawn.
        return page.getGridAdapter().getView(at[0], null, page.getGridView());
    }

    /** The month page that shows the day (turned to, if next month), and the day's place on it. */
    private static DateGridFragment page(TimeSlotSelectionActivity screen, Calendar day, int[] at) {
        SCCalendarFragment month = fragment(screen, SCCalendarFragment.class);
        // The calendar turns forward at most once, so the day must be in this month or the next.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            month.getRightArrowButton().performClick();
        }
        DateGridFragment[] page = {null};
        waitFor("the day on the calendar", () -> {
            // A frame passes on each poll so the pager can settle after the arrow click.
            frame();
            // The pager's pages come from a list indexed by the current pager position modulo 4.
            page[0] = month.getFragments().get(month.getDateViewPager().getCurrentItem() % 4);
            if (page[0].getGridView() == null) return false;
            List<DateTime> dates = page[0].getGridAdapter().getDatetimeList();
            for (int i = 0; i < dates.size(); i++) {
                DateTime d = dates.get(i);
                // DateTime months count from 1 and Calendar months from 0, so Calendar's 0
                // (January) matches DateTime's 1; the grid also shows days of neighbouring months,
                // so the full date must match.
                if (d.getYear() == day.get(Calendar.YEAR) && d.getMonth() == day.get(Calendar.MONTH) + 1
                        && d.getDay() == day.get(Calendar.DAY_OF_MONTH)) at[0] = i;
            }
            return at[0] >= 0;
        });
        return page[0];
    }

    /** The slot rows of the day shown. */
    static RecyclerView slots(TimeSlotSelectionFragment day) {
        RecyclerView list = day.getView().findViewById(android.R.id.list);
        // Only the adapter's presence is awaited, so a day with no slots still returns.
        waitFor("slots", () -> list.getAdapter() != null);
        return list;
    }

    /** Taps a slot's time, as a user picks it. */
    static void tapSlot(TimeSlotSelectionFragment day, int position) {
        // performClick returns true only when the view has a click listener, so the assertion also
        // proves the time is tappable.
        assertTrue(row(slots(day), position).findViewById(R.id.time_range).performClick());
    }

    /** A fragment of that type shown in the activity (or inside one of its fragments), with its view. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        Fragment[] found = {null};
        waitFor(type.getSimpleName(), () -> {
            frame();
            found[0] = find(screen.getSupportFragmentManager(), type);
            // A fragment is returned only once its view exists, so callers can look up views in
            // it.
            return found[0] != null && found[0].getView() != null;
        });
        return (T) found[0];
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return f;
            // Child fragments are searched depth-first and only in fragments that are added; the
            // first match in this order wins.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Lets a display frame pass (layout, posted animations). */
    static void frame() {
        // Main-looper time moves on by 20 ms, which runs layout and posted work due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static View row(RecyclerView list, int position) {
        // Exact measure specs give the list a 1080 by 6000 pixel size, so rows whose positions
        // fall within that height get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static boolean shown(View in, int id) {
        View v = in.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Midnight, some days from today. */
    static Calendar day(int fromToday) {
        // For example, day(1) called at 15:30 gives tomorrow at 00:00:00.000 local time, and
        // negative offsets give past days.
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DATE, fromToday);
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    static long at(Calendar day, int hour) {
        // The clone keeps the caller's day unchanged; for example, at(day(0), 18) is today at
        // 18:00, with minutes and seconds left as day set them.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    // ---- what other users do meanwhile, sent to the backend as their app sends it ----

    /** Books a slot as that user; returns the booking's id. */
    String book(String email, String password, String facility, Calendar day, int from, int to) {
        // Start and end go to the backend as epoch milliseconds, and the description is always
        // "Festa".
        String body = "{\"start\":" + at(day, from) + ",\"end\":" + at(day, to) + ",\"description\":\"Festa\"}";
        return json(send("POST", "/event/" + facility + "/events", login(email, password), body)).get("id").getAsString();
    }

    void joinQueue(String email, String password, String eventId) {
        // Each helper logs in again, so it needs the password and not a stored token.
        send("POST", "/event/eventqueue", login(email, password), "{\"eventId\":\"" + eventId + "\"}");
    }

    void cancel(String email, String password, String eventId) {
        send("DELETE", "/event/" + eventId, login(email, password), null);
    }

    /** Who waits for the booking, in order. */
    List<String> queue(String eventId) {
        List<String> out = new ArrayList<>();
        // The order is the order of the event's "_queue" array in the store.
        for (JsonElement e : event(eventId).getAsJsonArray("_queue")) out.add(e.getAsString());
        return out;
    }

    JsonObject event(String id) {
        return server.store().find("events", id);
    }

    List<JsonObject> events() {
        return server.store().list("events");
    }

    private String login(String email, String password) {
        // The backend answers a login with a JWT, which send then passes as a Bearer token.
        return json(send("POST", "/login", null, "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}")).get("jwt").getAsString();
    }

    private String send(String method, String path, String jwt, String body) {
        try {
            // The "/rest" prefix is added here, so callers pass paths without it.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/rest" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (jwt != null) c.setRequestProperty("Authorization", "Bearer " + jwt);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 fails the test and names the request.
            assertEquals(method + " " + path, 200, c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
