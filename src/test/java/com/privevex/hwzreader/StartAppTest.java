/*
 * Runs the start command against the stub site on a 360x640 dp screen with native graphics, then
 * checks that the drawer's rows are among the texts it returns and that a non-empty screenshot was
 * written.
 */
package com.privevex.hwzreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void startCommandShowsTheMainScreenWithItsDrawer() throws Exception {
        TestSite.start();
        File screenshot = new File("target/start-test.png");
        // Deleted first, so a file left by an earlier run cannot pass the size check.
        screenshot.delete();
        System.setProperty("start.screenshot", screenshot.getPath());

        String texts = new StartApp().run();

        for (String row : new String[] {"Login", "Settings", "Bookmarks", "Technology", "PC Hardware"}) {
            assertTrue(row + " in " + texts, texts.contains(row + "\n"));
        }
        assertTrue(screenshot.length() > 0);
    }
}
