/*
 * Declares one int preference, chooserType, which reads as 291 until something is written.
 */
package br.welvora.app.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface ImageChooserPref {

    @DefaultInt(291)
    int chooserType();

}
