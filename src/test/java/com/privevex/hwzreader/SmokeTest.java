package com.privevex.hwzreader;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        TestSite.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer_fragment);
        TestSite.waitUntil(() -> drawer.getAdapter().getItemCount() > 5);
        System.out.println("items " + drawer.getAdapter().getItemCount());
    }
}
