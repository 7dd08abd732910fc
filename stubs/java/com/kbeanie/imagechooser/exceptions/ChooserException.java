// Replaces com.kbeanie:image-chooser-library (not served here): thrown when a picker can't be started.
package com.kbeanie.imagechooser.exceptions;

public class ChooserException extends Exception {

    public ChooserException(String message) {
        super(message);
    }

    public ChooserException(Exception cause) {
        super(cause);
    }
}
