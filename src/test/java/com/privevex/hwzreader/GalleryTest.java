/*
 * Opens GalleryActivity on the second of three image URLs and checks the page counter and that
 * save and share refuse to act before the image has loaded. It then checks that a saved PNG keeps
 * its size and colour and is announced by a broadcast, that share opens a chooser, and that a GIF
 * page saves its downloaded bytes. Saved files go into a Forum Reader folder under the public
 * Pictures directory.
 */
package com.privevex.hwzreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.privevex.hwzreader.post.image.PostGifView;
import com.privevex.hwzreader.post.image.PostImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void pagesSavesAndShares() throws Exception {
        String base = TestSite.start().baseUrl();
        // EXTRA_POSITION is zero-based, so 1 opens still.png and the title reads "2 / 3".
        Intent intent = new Intent().putExtra("EXTRA_POSITION", 1).putStringArrayListExtra("EXTRA_IMG_SRC_LIST",
                new ArrayList<>(Arrays.asList(base + "images/real.gif", base + "images/still.png", base + "images/notreally.gif")));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals("2 / 3", toolbar.getTitle().toString());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Forum Reader");

        // Nothing is written or shared before the image arrives.
        PostImageView still = find(pager, PostImageView.class);
        assertFalse(still.isLoaded());
        shadow.clickMenuItem(R.id.action_save);
        shadow.clickMenuItem(R.id.action_share);
        assertEquals("The image has not loaded yet", ShadowToast.getTextOfLatestToast());
        // Neither menu action wrote anything, so the folder was never created.
        assertFalse(dir.exists());
        TestSite.waitUntil(still::isLoaded);

        shadow.clickMenuItem(R.id.action_save);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The only file in the folder is the saved PNG, which keeps the served size of 320 by 200.
        File saved = dir.listFiles()[0];
        BufferedImage image = ImageIO.read(saved);
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());
        // The mask keeps the upper four bits of each colour byte and drops alpha, so a slight
        // colour drift from re-encoding still matches.
        assertEquals(0x3060A0, image.getRGB(10, 10) & 0xF0F0F0);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The most recent broadcast carries the saved file's URI.
        assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
        shadow.clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());

        // The GIF page saves the bytes as downloaded.
        pager.setCurrentItem(0);
        assertEquals("1 / 3", toolbar.getTitle().toString());
        PostGifView gif = find(pager, PostGifView.class);
        TestSite.waitUntil(gif::isLoaded);
        shadow.clickMenuItem(R.id.action_save);
        // Only .gif files are picked here, because the PNG saved earlier sits in the same folder.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".gif"));
        assertEquals(120, ImageIO.read(files[0]).getWidth());
    }

    /**
     * Searches direct children only and returns the first of the given class; a named
     * AssertionError makes a missing page fail plainly rather than with a null.
     */
    private static <T extends View> T find(ViewGroup pager, Class<T> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
