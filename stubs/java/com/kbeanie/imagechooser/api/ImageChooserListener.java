// Replaces com.kbeanie:image-chooser-library (not served here): receives the chosen image or an error.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
