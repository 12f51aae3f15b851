package cn.landenia.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.landenia.core.SdkTest;
import cn.landenia.core.network.NetworkHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MediaTest extends SdkTest {

    private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    @Test
    public void downloadsAreCachedInTheMediaFolders() throws Throwable {
        serve("clip.mp4", CLIP);
        String url = server.url("/files/clip.mp4?v=1.2");
        NetworkHelper helper = new NetworkHelper();

        String path = helper.downloadVideoCache(app, url, true);

        assertEquals(ResHelper.getCachePath10(app, Environment.DIRECTORY_MOVIES, "videos") + Data.MD5(url) + ".mp4", path);
        assertArrayEquals(CLIP, Files.readAllBytes(Paths.get(path)));
        assertEquals(path, helper.downloadVideoCache(app, url, true));
        assertEquals(1, server.requestsFor("/files/clip.mp4"));
    }

    @Test
    public void olderAndroidCachesEachKindInItsOwnFolder() throws Throwable {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        byte[] gif = "GIF89a-old".getBytes("utf-8");
        serve("old.gif", gif);
        String url = server.url("/files/old.gif");
        NetworkHelper helper = new NetworkHelper();

        String path = helper.downloadGifCache(app, url, true);

        assertEquals(new File(ResHelper.getCachePath(app, "images"), Data.MD5(url) + ".gif").getAbsolutePath(), path);
        assertArrayEquals(gif, Files.readAllBytes(Paths.get(path)));
        assertEquals(path, helper.downloadGifCache(app, url, true));
        assertEquals(1, server.requestsFor("/files/old.gif"));
        helper.downloadGifCache(app, url, false);
        assertEquals(2, server.requestsFor("/files/old.gif"));
    }

    @Test
    public void failedDownloadThrowsStatusAndError() throws Throwable {
        try {
            new NetworkHelper().downloadGifCache(app, server.url("/files/none.gif"), true);
            fail();
        } catch (Throwable t) {
            assertEquals("{\"error\":\"not found: none.gif\",\"status\":404}", t.getMessage());
        }
    }

    @Test
    public void savedMediaReplacesTheOlderRowOfItsTitle() throws Throwable {
        MediaStoreSaver.saveImage(new ByteArrayInputStream(new byte[]{1, 2, 3}), "photo", "photo.png");
        MediaStoreSaver.save(new ByteArrayInputStream(new byte[]{4, 5}), Environment.DIRECTORY_DCIM, "photo", "photo.png");

        File image = new File(ResHelper.getCachePath10(app, Environment.DIRECTORY_DCIM, "images") + "photo.png");
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(image.toPath()));
        Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.TITLE + "=?", new String[]{"photo"}, null);
        assertEquals(1, rows.getCount());
        rows.close();

        MediaStoreSaver.save(new ByteArrayInputStream(CLIP), Environment.DIRECTORY_MOVIES, "film", "film.mp4");
        File video = new File(ResHelper.getCachePath10(app, Environment.DIRECTORY_MOVIES, "videos") + "film.mp4");
        assertArrayEquals(CLIP, Files.readAllBytes(video.toPath()));
    }
}
