// Replaces the data binding runtime (com.android.databinding:library 3.x, not served here): nothing in
// the app listens for property changes, so callbacks are not kept and a change tells no one.
package android.databinding;

public class BaseObservable implements Observable {

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
    }

    public void notifyPropertyChanged(int fieldId) {
    }
}
