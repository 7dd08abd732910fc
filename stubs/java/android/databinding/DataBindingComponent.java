// Replaces the data binding runtime (com.android.databinding:library 3.x, not served here; the
// compiler generates this interface per app): the app's binding adapters are all static, so it
// holds no getters.
package android.databinding;

public interface DataBindingComponent {
}
