package br.welvora.app;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout inflates with the app theme, so a missing view class, style or attribute shows up here. */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws IllegalAccessException, IOException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        host.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(host);
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            String source = source(field.getName());
            if (source == null || source.contains("<fragment")) continue; // a library's, or hosts fragments
            try {
                FrameLayout parent = new FrameLayout(host);
                inflater.inflate(id, parent, source.contains("<merge"));
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e + (e.getCause() == null ? "" : " / " + e.getCause()));
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /** The layout's file in src/main/res (tests run in build/app), or null for a library's layout. */
    private static String source(String layout) throws IOException {
        Path file = Paths.get("../../src/main/res/layout", layout + ".xml");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }
}
