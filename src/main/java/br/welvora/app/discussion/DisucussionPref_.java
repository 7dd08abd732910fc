/*
 * Wraps one SharedPreferences file holding the long key lastUpdated, read through lastUpdated()
 * and written through the editor returned by edit(). The file name is the context's class name
 * without its package prefix plus "_DisucussionPref", so each context class gets its own file.
 */
package br.welvora.app.discussion;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class DisucussionPref_
    extends SharedPreferencesHelper
{


    public DisucussionPref_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences((getLocalClassName(context)+ "_DisucussionPref"), 0));
    }

    public DisucussionPref_.DisucussionPrefEditor_ edit() {
        return new DisucussionPref_.DisucussionPrefEditor_(getSharedPreferences());
    }

    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        // Example: with package "br.welvora.app", class "br.welvora.app.ui.Host" becomes
        // "ui.Host". "br.welvora.apptest.Host" keeps its full name because the character after the
        // prefix is not '.'.
        if ((((!className.startsWith(packageName))|| (className.length()<=packageLen))||(className.charAt(packageLen)!= '.'))) {
            return className;
        }
        return className.substring((packageLen + 1));
    }

    public LongPrefField lastUpdated() {
        // Reads as 0 until a value has been stored.
        return longField("lastUpdated", 0);
    }

    public final static class DisucussionPrefEditor_
        extends EditorHelper<DisucussionPref_.DisucussionPrefEditor_>
    {


        DisucussionPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<DisucussionPref_.DisucussionPrefEditor_> lastUpdated() {
            return longField("lastUpdated");
        }
    }

}
