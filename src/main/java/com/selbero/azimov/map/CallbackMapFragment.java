package com.selbero.azimov.map;

import android.os.Bundle;

import com.google.android.gms.maps.i;

public class CallbackMapFragment extends i {

  private OnCreateListener listener = null;

  public interface OnCreateListener {
    public void onCreated();
  }

  public void setListener(OnCreateListener listener) {
    this.listener = listener;
  }

  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);

    // Runs after super.d returns; a listener set afterwards is not called for this instance.
    if (listener != null) {
      listener.onCreated();
    }
  }

  @Override
  public void k(Bundle outState) {
    super.k(outState);
  }
}
