package cn.landenia.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import cn.landenia.core.SdkTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class BitmapTest extends SdkTest {

    static byte[] encode(Bitmap bitmap, CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    @Test
    public void bitmapsDecodeShrinkAndAreWritten() throws Throwable {
        Bitmap bitmap = noise(120, 80);
        File png = serve("noise.png", encode(bitmap, CompressFormat.PNG));

        Bitmap decoded = BitmapHelper.getBitmap(png.getAbsolutePath());
        assertEquals(120, decoded.getWidth());
        assertEquals(80, decoded.getHeight());

        byte[] thumb = BitmapHelper.getThumb(png.getAbsolutePath(), 4000);
        assertTrue(thumb.length <= 4000);
        assertEquals(CompressFormat.JPEG, BitmapHelper.getBmpFormat(thumb));
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth() < 120);

        String path = BitmapHelper.bitmapToPath(bitmap);
        assertTrue(path.startsWith(ResHelper.getCachePath10(app, Environment.DIRECTORY_DCIM, "images")));
        assertEquals(120, BitmapFactory.decodeFile(path).getWidth());

        File bytes = BitmapHelper.byteToFile(new byte[]{1, 2});
        assertEquals(new File(ResHelper.getCachePath(app, "images")), bytes.getParentFile());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(bytes.toPath()));
    }

    @Test
    public void thumbsNeedABitmapOrAFile() throws Throwable {
        assertNull(BitmapHelper.getBitmap(""));
        assertNull(BitmapHelper.getBitmap(new File(served, "none.png"), 1));
        try {
            BitmapHelper.getThumb(new File(served, "none.png").getAbsolutePath(), 100);
            fail();
        } catch (FileNotFoundException expected) {
        }
        Bitmap recycled = noise(4, 4);
        recycled.recycle();
        try {
            BitmapHelper.getThumb(recycled, 100);
            fail();
        } catch (Throwable t) {
            assertEquals("图片数据错误", t.getMessage());
        }
        byte[] whole = BitmapHelper.getThumb(noise(40, 40), 0);
        assertEquals(40, BitmapFactory.decodeByteArray(whole, 0, whole.length).getWidth());
        assertNull(BitmapHelper.bitmapToFile(null));
    }

    @Test
    public void formatsFromHeadersAndNames() throws Throwable {
        byte[] png = encode(noise(2, 2), CompressFormat.PNG);
        byte[] jpeg = encode(noise(2, 2), CompressFormat.JPEG);
        assertEquals(CompressFormat.PNG, BitmapHelper.getBmpFormat(png));
        assertEquals(CompressFormat.PNG, BitmapHelper.getBmpFormat("GIF89a".getBytes("utf-8")));
        assertEquals(CompressFormat.JPEG, BitmapHelper.getBmpFormat(jpeg));
        assertEquals(CompressFormat.JPEG, BitmapHelper.getBmpFormat(new byte[]{1}));

        File pngWithoutName = serve("picture", png);
        assertEquals("png", BitmapHelper.getMime(pngWithoutName.getAbsolutePath()));
        assertEquals("jpg", BitmapHelper.getMime(serve("photo", jpeg).getAbsolutePath()));
        assertEquals("bmp", BitmapHelper.getMime(serve("b", "BM..".getBytes("utf-8")).getAbsolutePath()));
        assertEquals("tif", BitmapHelper.getMime(serve("t", new byte[]{73, 73, 42, 0}).getAbsolutePath()));
        assertEquals("", BitmapHelper.getMime(new File(served, "none").getAbsolutePath()));
        assertEquals(CompressFormat.PNG, BitmapHelper.getBmpFormat(pngWithoutName.getAbsolutePath()));
        assertEquals(CompressFormat.JPEG, BitmapHelper.getBmpFormat("/x/A.JPG"));
        assertEquals(CompressFormat.PNG, BitmapHelper.getBmpFormat("/x/a.gif"));
        assertEquals(CompressFormat.JPEG, BitmapHelper.getBmpFormat("/x/none"));
    }

    @Test
    public void downloadedBitmapsAreCached() throws Throwable {
        byte[] png = encode(noise(10, 10), CompressFormat.PNG);
        serve("dl.png", png);
        String url = server.url("/files/dl.png?v=1.2");

        String path = BitmapHelper.downloadBitmap(app, url);

        assertEquals(ResHelper.getCachePath10(app, Environment.DIRECTORY_DCIM, "images") + Data.MD5(url) + ".png", path);
        assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, BitmapHelper.downloadBitmap(app, url));
        assertEquals(1, server.requestsFor("/files/dl.png"));
    }

    @Test
    public void olderAndroidReencodesDownloadsAndBitmaps() throws Throwable {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        serve("old.jpg", encode(noise(10, 10), CompressFormat.PNG));
        String url = server.url("/files/old.jpg");

        String path = BitmapHelper.downloadBitmap(app, url);

        assertEquals(new File(ResHelper.getCachePath(app, "images"), Data.MD5(url) + ".jpg").getAbsolutePath(), path);
        assertEquals("jpg", BitmapHelper.getMime(path));
        assertEquals(10, BitmapFactory.decodeFile(path).getWidth());

        File written = BitmapHelper.bitmapToFile(noise(6, 6));
        assertEquals(new File(ResHelper.getCachePath(app, "images")), written.getParentFile());
        assertEquals("png", BitmapHelper.getMime(written.getAbsolutePath()));
    }
}
