/*
 * Attaches SplashFragment to a plain FragmentActivity, apart from the splash activity, and
 * identifies the splash layout by its background colour.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calralix.game.fragment.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashFragmentTest extends GameHarness {

    @Test
    public void theSplashFragmentShowsTheSplashLayout() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SplashFragment splash = new SplashFragment();
        // commitNow creates the fragment's view before it returns, so getView is not null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash).commitNow();
        View view = splash.getView();
        assertEquals(0xFF1E3A5F, ((ColorDrawable) view.getBackground()).getColor());
    }
}
