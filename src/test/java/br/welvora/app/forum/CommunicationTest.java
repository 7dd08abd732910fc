package br.welvora.app.forum;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.util.FileUtils_;
import br.welvora.app.util.IntentUtils_;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the communication tests: open a Menu section, seed the backend as another user does, read lists. */
public abstract class CommunicationTest extends AppTest {

    /** The device clock shows the real time, as on a phone (screens ask the backend for what is older than "now"). */
    @Before
    public void setDeviceClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // App-wide beans keep the application they were made with; each test has a new one, as after a restart.
        for (Class<?> bean : new Class<?>[]{FileUtils_.class, IntentUtils_.class}) {
            try {
                java.lang.reflect.Field instance = bean.getDeclaredField("instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The item views a recycler shows, after layout. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Logs in over HTTP as another user would, for seeding; returns the session token. */
    protected String session(String email, String password) {
        JsonObject login = call(null, "POST", "/rest/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        assertTrue(login.toString(), login.get("success").getAsBoolean());
        return login.get("jwt").getAsString();
    }

    /** A JSON call to the backend, as the given session. */
    protected JsonObject call(String token, String method, String path, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod(method);
            if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(method + " " + path, 200, http.getResponseCode());
            try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                String body = s.hasNext() ? s.next() : "{}";
                return new JsonParser().parse(body).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a text file to an attachment route, as a multipart form; returns the attachment. */
    protected JsonObject upload(String token, String path, String name, String text) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("Authorization", "Bearer " + token);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                        + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, http.getResponseCode());
            try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An app that views files, and the file types a device knows. */
    protected void installViewer() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Waits for the app to open a downloaded file in a viewer; returns the file's text. */
    protected String viewedText() {
        Intent[] view = new Intent[1];
        waitFor("a file opened in a viewer", () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        try {
            return new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static Fragment fragment(Activity screen, Class<?> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }
}
