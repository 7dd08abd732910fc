/*
 * Declares one long preference, lastUpdated, via AndroidAnnotations.
 */
package br.welvora.app.discussion;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface DisucussionPref {

    long lastUpdated();

}
