/*
 * Shows a swipeable pager of images whose paths come from the launching intent, opening at a given
 * index and keeping the toolbar title as a 1-based "n / total" counter in step with the visible
 * page. onCreate reads the extras before building the toolbar and pager, since both use imagePaths
 * and currentPosition. Each onStart reports a "Gallery" screen view through the shared application
 * tracker.
 */
package com.privevex.hwzreader;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.privevex.hwzreader.gallery.ImagePagerAdapter;

import java.util.List;

public class GalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Must be present in the intent: size() is called on it for every title.
     */
    private List<String> imagePaths;
    private int currentPosition;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        // Must run first; the toolbar title and the pager's starting page both depend on the
        // fields it fills.
        readIntentExtras();
        setupToolbar();
        setupViewPager();
    }

    private void readIntentExtras() {
        imagePaths = getIntent().getStringArrayListExtra("EXTRA_IMG_SRC_LIST");
        currentPosition = getIntent().getIntExtra("EXTRA_POSITION", 0);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Position is 0-based, so starting at index 2 of 5 images gives "3 / 5".
        toolbar.setTitle((currentPosition + 1) + " / " + imagePaths.size());
        setSupportActionBar(toolbar);
    }

    private void setupViewPager() {
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imagePaths);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // Jumps to the starting index; the title for it was already set in setupToolbar.
        pager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName("Gallery");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_image, menu);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Same formula as setupToolbar, so swiping from index 2 to 3 of 5 shows "4 / 5".
        toolbar.setTitle((position + 1) + " / " + imagePaths.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
