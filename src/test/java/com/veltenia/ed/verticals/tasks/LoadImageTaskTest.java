/*
 * Tests LoadImageTask's download and cache. The first load, with the server up, must return an 80
 * px high thumbnail and leave two files in the cache directory. The second load runs after the
 * server is stopped and must still return the full 320 × 240 image, so it has to come from the
 * cache. load ignores the callbacks and uses the bitmap that Jobs.run returns.
 */
package com.veltenia.ed.verticals.tasks;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.veltenia.ed.verticals.Jobs;
import com.veltenia.ed.verticals.application.VerticalApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.directory.DirectoryServer;

@RunWith(RobolectricTestRunner.class)
public class LoadImageTaskTest {

    private static Bitmap load(VerticalApplication application, String url, boolean thumbnail) throws Exception {
        return Jobs.run(new LoadImageTask(application, url, thumbnail) {
            @Override
            public void onSuccess(Bitmap t) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @After
    public void stopServer() {
        DirectoryServer.stop();
    }

    /** One download stores the image and its 80 px high thumbnail; later loads come from the cache. */
    @Test
    public void downloadsIntoCacheWithThumbnail() throws Exception {
        VerticalApplication application = Jobs.application();
        // The server is started inside the test, not in a Before method, because the test stops it
        // halfway through.
        DirectoryServer.start();
        // an image that no screen test shows: the memory cache is static, so it outlives a test
        String url = DirectoryServer.BASE_URL + "images/photo-pizza.png";
        Bitmap thumbnail = load(application, url, true);
        // The 320 × 240 image scaled to 80 px high keeps its ratio: 320 × 80 / 240 = 106.67, which
        // comes out as 106.
        assertEquals(106, thumbnail.getWidth());
        assertEquals(80, thumbnail.getHeight());
        // Two cache files: the downloaded image and its thumbnail.
        assertEquals(2, application.getCacheDir().list().length);

        // With the server stopped, the full-size image can only come from a cache.
        DirectoryServer.stop();
        Bitmap full = load(application, url, false);
        assertEquals(320, full.getWidth());
        assertEquals(240, full.getHeight());
    }
}
