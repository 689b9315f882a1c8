/*
 * Supplies the splash screen's view by inflating the splash layout without attaching it, so the
 * fragment manager can add it to the container.
 */
package com.calralix.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calralix.game.td.R;

public class SplashFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.splash, container, false);
  }
}
