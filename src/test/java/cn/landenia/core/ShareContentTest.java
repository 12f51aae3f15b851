/*
 * Drives SimpleShareContent's conversions against locally served files. These cover bitmaps and
 * image paths turned into capped thumbnails, URLs and paths turned into local files, and bitmaps
 * written out. Failures must be throwables whose message is ShareFailed's prefix plus a reason,
 * which assertShareFails compares exactly. The last test puts files under /data to check which
 * paths get copied into the app cache.
 */
package cn.landenia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.landenia.core.utils.BitmapHelper;
import cn.landenia.core.utils.ResHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ShareContentTest extends SdkTest {

    private interface Share {
        Object call() throws Throwable;
    }

    /**
     * If the call doesn't throw, fail() throws an AssertionError with a null message. The catch
     * sees it, the comparison fails, and so a call that doesn't throw still fails the test.
     */
    private static void assertShareFails(String reason, Share call) {
        try {
            call.call();
            fail();
        } catch (Throwable t) {
            assertEquals(OdinErrorCode.ShareFailed.getMessage() + reason, t.getMessage());
        }
    }

    @Test
    public void shareContentBecomesThumbsAndLocalPaths() throws Throwable {
        Bitmap bitmap = noise(100, 100);
        // A thumbnail must fit the byte cap it is given, here 3000 bytes.
        byte[] thumb = SimpleShareContent.imageDataToThumb(bitmap, 3000);
        assertTrue(thumb.length <= 3000);
        File png = new File(BitmapHelper.bitmapToPath(bitmap));
        assertTrue(SimpleShareContent.imagePathToThumb(png.getAbsolutePath(), 3000).length <= 3000);

        serve("share.png", Files.readAllBytes(png.toPath()));
        // With a URL and no path, the image is downloaded to a local file whose bytes match the
        // served ones.
        String image = SimpleShareContent.shareImageUrl2FilePath(server.url("/files/share.png"), null);
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(image).toPath()));
        // A given local path wins over the first argument and comes back unchanged.
        assertEquals(png.getAbsolutePath(), SimpleShareContent.shareImageUrl2FilePath("file.png", png.getAbsolutePath()));

        // Null entries are dropped, so two inputs give one path, and the same URL maps to the file
        // the earlier download produced.
        String[] paths = SimpleShareContent.imageArrayToImagePath(new String[]{server.url("/files/share.png"), null});
        assertArrayEquals(new String[]{image}, paths);

        // With no URL and no path, the bitmap is written to a file; decoding it back checks the
        // width of 100.
        String written = SimpleShareContent.shareImage2FilePath(null, null, bitmap);
        assertEquals(100, BitmapFactory.decodeFile(written).getWidth());

        serve("share.mp4", new byte[]{1, 2, 3});
        String video = SimpleShareContent.shareVideoUrl2FilePath(server.url("/files/share.mp4"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(video).toPath()));
        // An empty URL gives an empty path rather than an error.
        assertEquals("", SimpleShareContent.shareVideoUrl2FilePath(""));
    }

    @Test
    public void missingOrFailingContentFailsTheShare() throws Throwable {
        final String missing = new File(served, "missing.png").getAbsolutePath();
        // The reason ends in the cause's message, which here is null.
        assertShareFails("图片处理异常：null", () -> SimpleShareContent.imagePathToThumb(missing, 10));
        assertShareFails("图片不存在", () -> SimpleShareContent.shareImageUrl2FilePath(null, missing));
        assertShareFails("图片处理异常", () -> SimpleShareContent.shareImageUrl2FilePath(server.url("/files/missing.png"), null));
        assertShareFails("图片处理异常", () -> SimpleShareContent.imageArrayToImagePath(new String[]{server.url("/files/missing.png")}));
        assertShareFails("视频处理异常", () -> SimpleShareContent.shareVideoUrl2FilePath(server.url("/files/missing.mp4")));
        assertShareFails("视频不存在", () -> SimpleShareContent.shareVideoUrl2FilePath(missing));
        // An empty path with no URL gives an empty string, unlike a missing path, which fails.
        assertEquals("", SimpleShareContent.shareImageUrl2FilePath(null, ""));
    }

    @Test
    public void dataFilesAreCopiedIntoTheCacheButNotTheCacheItself() throws Throwable {
        // Creates /data on hosts that lack it and remembers whether to remove it afterwards.
        boolean madeRoot = new File("/data").mkdir();
        // A nanoTime suffix keeps the folder name from clashing with leftovers of earlier runs.
        File data = new File("/data/landenia-test-" + System.nanoTime());
        assertTrue(data.mkdir());
        try {
            File image = new File(data, "a.jpg");
            Files.write(image.toPath(), new byte[]{9, 8});
            // A file under /data is copied into the images cache folder under its own name.
            String copy = SimpleShareContent.shareImageUrl2FilePath(null, image.getAbsolutePath());
            assertEquals(new File(ResHelper.getCachePath(app, "images")), new File(copy).getParentFile());
            assertTrue(copy.endsWith("a.jpg"));
            assertArrayEquals(new byte[]{9, 8}, Files.readAllBytes(new File(copy).toPath()));
            // The "/data/.." prefix gives a path that starts with /data but resolves to the cache
            // copy itself. The test expects this to fail with the storage reason and the
            // "Permission denied" text.
            assertShareFails("图片存储异常 Permission denied",
                    () -> SimpleShareContent.shareImageUrl2FilePath(null, "/data/.." + copy));

            File video = new File(data, "v.mp4");
            Files.write(video.toPath(), new byte[]{5});
            String videoCopy = SimpleShareContent.shareVideoUrl2FilePath(video.getAbsolutePath());
            assertEquals(new File(ResHelper.getCachePath(app, "videos")), new File(videoCopy).getParentFile());
            assertArrayEquals(new byte[]{5}, Files.readAllBytes(new File(videoCopy).toPath()));
            assertShareFails("视频存储异常 Permission denied",
                    () -> SimpleShareContent.shareVideoUrl2FilePath("/data/.." + videoCopy));
        } finally {
            // Removes only the test's own /data files. /data itself is removed only if this test
            // made it, and only if it is empty.
            for (File f : data.listFiles()) {
                f.delete();
            }
            data.delete();
            if (madeRoot) {
                new File("/data").delete();
            }
        }
    }
}
