/*
 * The binding for the print config layout. It looks up the bonded device list, the device list,
 * the Bluetooth switch, the search label and the test print view in the root, and passes them to
 * the base binding.
 */
package com.fenvilin.print.databinding;

import android.view.View;

import com.fenvilin.print.R;

/**
 * As the data-binding compiler generates it for layout/activity_print_config.
 */
public class ActivityPrintConfigBindingImpl extends ActivityPrintConfigBinding {
    public ActivityPrintConfigBindingImpl(Object bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.rv_bounded_device_list),
                root.findViewById(R.id.rv_device_list), root.findViewById(R.id.sc_bluetooth_enable),
                root.findViewById(R.id.tv_search_label), root.findViewById(R.id.tv_test_print));
    }
}
