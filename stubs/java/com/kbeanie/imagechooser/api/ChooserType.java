// Replaces com.kbeanie:image-chooser-library (not served here): the chooser types, also used as the
// request codes of the picker activities.
package com.kbeanie.imagechooser.api;

public interface ChooserType {
    int REQUEST_PICK_PICTURE = 291;
    int REQUEST_CAPTURE_PICTURE = 294;
}
