/*
 * Map fragment that lets a caller register one listener, which is invoked from onActivityCreated
 * after the superclass has done its own setup.
 */
package com.selbero.azimov.map;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

public class CallbackMapFragment extends SupportMapFragment {

  /**
   * Null until setListener is called; a later call replaces the earlier listener rather than
   * adding a second one.
   */
  private OnCreateListener listener = null;

  public interface OnCreateListener {
    public void onCreated();
  }

  public void setListener(OnCreateListener listener) {
    this.listener = listener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after super.onActivityCreated returns; a listener set afterwards is not called for this instance.
    if (listener != null) {
      listener.onCreated();
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }
}
