/*
 * Gives typed read and write access to the chooserType int, kept in a private SharedPreferences
 * file named after the context's class. The constructor picks the file, chooserType reads the
 * value with a default of 291, and edit returns an editor whose chooserType field writes the same
 * key.
 */
package br.welvora.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ImageChooserPref_ extends SharedPreferencesHelper
{

    public ImageChooserPref_(Context context) {
        super(context.getSharedPreferences((getLocalClassName(context)+ "_ImageChooserPref"), Context.MODE_PRIVATE));
    }

    public ImageChooserPref_.ImageChooserPrefEditor_ edit() {
        return (new ImageChooserPref_.ImageChooserPrefEditor_(getSharedPreferences()));
    }

    /**
     * With package "br.welvora.app" and class "br.welvora.app.main.MainActivity", this returns
     * "main.MainActivity". Contexts of different classes therefore get different preference files.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        // For the class "br.welvora.apps.X", the character after the prefix is 's' and not '.', so
        // the full name is kept rather than cut mid-segment.
        if ((!className.startsWith((packageName))) || (className.length()<=packageLen) || (className.charAt(packageLen)!= '.')) {
            return className;
        }
        return className.substring((packageLen + 1));
    }

    public IntPrefField chooserType() {
        // The key must match the editor's key below, or writes and reads would land on different
        // entries.
        return intField("chooserType", 291);
    }

    public static final class ImageChooserPrefEditor_
        extends EditorHelper<ImageChooserPref_.ImageChooserPrefEditor_>
    {

        ImageChooserPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<ImageChooserPref_.ImageChooserPrefEditor_> chooserType() {
            return intField("chooserType");
        }

    }

}
