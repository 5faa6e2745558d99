package androidx.databinding;

import android.view.View;

import com.fenvilin.print.R;
import com.fenvilin.print.databinding.ActivityPrintConfigBindingImpl;

/**
 * As the data-binding compiler generates it: maps a layout id to its binding.
 */
public class DataBinderMapperImpl {
    public ViewDataBinding getDataBinder(Object component, View view, int layoutId) {
        if (layoutId == R.layout.activity_print_config) {
            return new ActivityPrintConfigBindingImpl(component, view);
        }
        return null;
    }
}
