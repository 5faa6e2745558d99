/*
 * Binding for the print-config screen layout: it holds its two RecyclerViews, Bluetooth switch and
 * two text views, and creates instances through the ViewDataBinding base. The inflate and bind
 * overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads, and those load R.layout.activity_print_config.
 */
package com.fenvilin.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilin.print.R;

public abstract class ActivityPrintConfigBinding extends ViewDataBinding {
  /**
   * These view references are final, set once by the constructor and never reassigned.
   */
  @NonNull
  public final RecyclerView rvBoundedDeviceList;

  @NonNull
  public final RecyclerView rvDeviceList;

  @NonNull
  public final SwitchCompat scBluetoothEnable;

  @NonNull
  public final TextView tvSearchLabel;

  @NonNull
  public final TextView tvTestPrint;

  protected ActivityPrintConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvBoundedDeviceList, RecyclerView rvDeviceList, SwitchCompat scBluetoothEnable,
      TextView tvSearchLabel, TextView tvTestPrint) {
    // The base class must receive the component, root and local field count before the view fields
    // are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.rvBoundedDeviceList = rvBoundedDeviceList;
    this.rvDeviceList = rvDeviceList;
    this.scBluetoothEnable = scBluetoothEnable;
    this.tvSearchLabel = tvSearchLabel;
    this.tvTestPrint = tvTestPrint;
  }

  @NonNull
  public static ActivityPrintConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPrintConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPrintConfigBinding>inflateInternal(inflater, R.layout.activity_print_config, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPrintConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPrintConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the returned root is not attached to any view group;
    // the caller must add it.
    return ViewDataBinding.<ActivityPrintConfigBinding>inflateInternal(inflater, R.layout.activity_print_config, null, false, component);
  }

  public static ActivityPrintConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPrintConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_print_config, the layout id
    // passed to the base bind.
    return (ActivityPrintConfigBinding)bind(component, view, R.layout.activity_print_config);
  }
}
