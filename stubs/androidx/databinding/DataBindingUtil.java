package androidx.databinding;

/**
 * Stand-in for the data-binding runtime (not served by a registry): only the member the generated
 * bindings call.
 */
public class DataBindingUtil {
    public static Object getDefaultComponent() {
        return null;
    }
}
