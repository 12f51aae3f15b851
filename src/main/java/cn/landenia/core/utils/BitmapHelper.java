/*
 * Loads bitmaps from paths, files or streams, shrinks them to JPEG byte arrays under a size limit,
 * writes bitmaps or raw bytes to image cache files, works out an image's format from its name or
 * its leading bytes, and downloads an image into a cache. The path-based getBitmap overloads all
 * end in the stream decoder, and getThumb hands its bitmap to compressToSize, which repeatedly
 * calls scaleBitmap. The format helpers share getImageExtension and startsWith. On API levels
 * above P, images are written through MediaStoreSaver and their path comes from
 * ResHelper.getCachePath10; on older levels files are written directly under
 * ResHelper.getCachePath.
 */
package cn.landenia.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.landenia.core.OdinLog;
import cn.landenia.core.LandeNiaSDK;
import cn.landenia.core.network.HttpConnection;
import cn.landenia.core.network.HttpResponseCallback;
import cn.landenia.core.network.NetworkHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONObject;

public class BitmapHelper {
    public static Bitmap getBitmap(String path) throws Throwable {
        return getBitmap(path, 1);
    }

    /**
     * An empty or null path gives null without touching the file system.
     */
    public static Bitmap getBitmap(String path, int sampleSize) throws Throwable {
        return TextUtils.isEmpty(path) ? null : getBitmap(new File(path), sampleSize);
    }

    /**
     * A missing file gives null, and a decode failure can also give null. The stream is closed
     * only after decoding returns normally.
     */
    public static Bitmap getBitmap(File file, int sampleSize) throws Throwable {
        if (file != null && file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            Bitmap b = getBitmap(fis, sampleSize);
            fis.close();
            return b;
        } else {
            return null;
        }
    }

    public static Bitmap getBitmap(InputStream input, int sampleSize) {
        if (input == null) {
            return null;
        } else {
            // Decodes in full 32-bit colour. inSampleSize shrinks each side by that factor: 2
            // turns a 1000x800 source into 500x400, and 1 keeps full size.
            Options opts = new Options();
            opts.inPreferredConfig = Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(input, null, opts);
        }
    }

    /**
     * Decodes at full size, so a file that is not a decodable image reaches compressToSize as null
     * and makes it throw.
     */
    public static byte[] getThumb(String imgPath, int maxLength) throws Throwable {
        File imgFile = new File(imgPath);
        if (imgFile.exists()) {
            Bitmap bitmap = getBitmap(imgPath);
            return compressToSize(bitmap, maxLength);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static byte[] getThumb(Bitmap bitmap, long maxSize) throws Throwable {
        if (bitmap != null && !bitmap.isRecycled()) {
            return compressToSize(bitmap, maxSize);
        } else {
            throw new Throwable("图片数据错误");
        }
    }

    /**
     * Always encodes as JPEG at quality 85. A maxSize of zero or less returns the first encoding
     * unchanged.
     */
    private static byte[] compressToSize(Bitmap bitmap, long maxSize) throws Throwable {
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            byte[] bytes = out.toByteArray();
            int size = bytes.length;
            if (maxSize <= 0L) {
                return bytes;
            } else {
                // Keep shrinking the already scaled bitmap until the JPEG fits
                while (size > maxSize) {
                    // The size-to-limit ratio is the factor the pixel area should shrink by. For
                    // 400000 bytes against a 100000 limit the ratio is 4.
                    double ratio = (double) size / maxSize;
                    bitmap = scaleBitmap(bitmap, ratio);
                    out = new ByteArrayOutputStream();
                    bitmap.compress(CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                    bytes = out.toByteArray();
                    size = bytes.length;
                }

                return bytes;
            }
        } else {
            throw new Throwable("图片数据错误");
        }
    }

    /**
     * Divides each side by the square root of the ratio, so the area shrinks by about the ratio. A
     * ratio of 4 turns 1000x800 into 500x400. The int cast truncates fractional sides.
     */
    private static Bitmap scaleBitmap(Bitmap org, double ratio) {
        int dstWidth = org.getWidth();
        int dstHeight = org.getHeight();
        double t = Math.sqrt(ratio);
        dstWidth = (int) (dstWidth / t);
        dstHeight = (int) (dstHeight / t);
        return Bitmap.createScaledBitmap(org, dstWidth, dstHeight, true);
    }

    /**
     * Only a png or gif signature yields PNG. Any other content, including unrecognised bytes that
     * give an empty extension, yields JPEG.
     */
    public static CompressFormat getBmpFormat(byte[] data) {
        String extName = getImageExtension(data);
        CompressFormat format = CompressFormat.JPEG;
        if (!extName.endsWith("png") && !extName.endsWith("gif")) {
            format = CompressFormat.JPEG;
        } else {
            format = CompressFormat.PNG;
        }

        return format;
    }

    public static String bitmapToPath(Bitmap bmp) throws Throwable {
        File file = bitmapToFile(bmp);
        // A null or recycled bitmap gives an empty string rather than null.
        return file == null ? "" : file.getAbsolutePath();
    }

    public static File bitmapToFile(Bitmap bmp) throws Throwable {
        if (bmp != null && !bmp.isRecycled()) {
            File file;
            // Above P, the PNG bytes go to MediaStoreSaver under a millisecond timestamp name. The
            // returned File is built by joining the cache path and the name as plain strings,
            // without writing through that File.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                String fileName = String.valueOf(System.currentTimeMillis());
                String name = fileName + ".png";
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(CompressFormat.PNG, 100, out);
                ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
                MediaStoreSaver.saveImage(in, fileName, name);
                file = new File(ResHelper.getCachePath10(LandeNiaSDK.getContext(), Environment.DIRECTORY_DCIM, "images") + name);
            } else {
                // Older levels write a lossless PNG straight into the images cache directory,
                // named by the current time in milliseconds.
                String path = ResHelper.getCachePath(LandeNiaSDK.getContext(), "images");
                file = new File(path, System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }

            return file;
        } else {
            return null;
        }
    }

    /**
     * The file name is the MD5 of the current millisecond time and has no extension. Any existing
     * file with that name is deleted and recreated before writing, and an IOException gives null.
     */
    public static File byteToFile(byte[] bytes) {
        try {
            String cachePath = ResHelper.getCachePath(LandeNiaSDK.getContext(), "images");
            String fileName = Data.MD5(String.valueOf(System.currentTimeMillis()));
            File imageFile = new File(cachePath, fileName);
            if (imageFile.exists()) {
                imageFile.delete();
            }

            imageFile.createNewFile();
            // Returns null when creating or writing the file fails.
            return writeBytesToFile(bytes, imageFile);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null when the write fails; the failure is logged.
     */
    private static File writeBytesToFile(byte[] bytes, File file) {
        // Any exception while opening or writing, or while closing the buffer, nulls the returned
        // file, so callers see null for a partial write.
        BufferedOutputStream bos = null;

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            OdinLog.getInstance().d(e);
            file = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    OdinLog.getInstance().d(e);
                    file = null;
                }
            }

        }

        return file;
    }

    /**
     * The name's ending decides first: png or gif give PNG, and jpg, jpeg, bmp or tif give JPEG.
     * Only other endings, such as "photo.webp", fall through to sniffing the file's first eight
     * bytes.
     */
    public static CompressFormat getBmpFormat(String path) {
        String lowerPath = path.toLowerCase();
        if (!lowerPath.endsWith("png") && !lowerPath.endsWith("gif")) {
            if (!lowerPath.endsWith("jpg") && !lowerPath.endsWith("jpeg") && !lowerPath.endsWith("bmp") && !lowerPath.endsWith("tif")) {
                String mimeType = getMime(path);
                if (!mimeType.endsWith("png") && !mimeType.endsWith("gif")) {
                    return CompressFormat.JPEG;
                } else {
                    return CompressFormat.PNG;
                }
            } else {
                return CompressFormat.JPEG;
            }
        } else {
            return CompressFormat.PNG;
        }
    }

    /**
     * Reads at most eight leading bytes and returns "" on any exception, such as a missing file,
     * which getBmpFormat then treats as JPEG.
     */
    public static String getMime(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            byte[] b = new byte[8];
            fis.read(b);
            fis.close();
            return getImageExtension(b);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares the data's leading bytes against a fixed signature for each format and returns the
     * first matching extension in the order jpg, png, gif, bmp, tif. It returns "" when none
     * matches.
     */
    private static String getImageExtension(byte[] data) {
        byte[] JPG = new byte[]{-1, -40, -1, -32};
        byte[] JPG_1 = new byte[]{-1, -40, -1, -31};
        byte[] PNG = new byte[]{-119, 80, 78, 71};
        byte[] GIF = "GIF".getBytes();
        byte[] BMP = "BM".getBytes();
        byte[] TIFF_LE = new byte[]{73, 73, 42};
        byte[] TIFF_BE = new byte[]{77, 77, 42};
        String result = "";
        if (startsWith(data, JPG) || startsWith(data, JPG_1)) {
            result = "jpg";
        } else if (startsWith(data, PNG)) {
            result = "png";
        } else if (startsWith(data, GIF)) {
            result = "gif";
        } else if (startsWith(data, BMP)) {
            result = "bmp";
        } else if (startsWith(data, TIFF_LE) || startsWith(data, TIFF_BE)) {
            result = "tif";
        }

        return result;
    }

    /**
     * The same array or two nulls count as a match. One null, or data shorter than the prefix,
     * counts as no match.
     */
    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data == prefix) {
            return true;
        } else if (data != null && prefix != null) {
            if (data.length < prefix.length) {
                return false;
            } else {
                for(int i = 0; i < prefix.length; ++i) {
                    if (data[i] != prefix[i]) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks the cache first and returns an existing file's path without any network access.
     * Otherwise the result is read from the map right after rawGet returns, so the path is
     * returned only if the callback stored it by then; otherwise the result is null.
     */
    public static String downloadBitmap(final Context context, String url) throws Throwable {
        final String baseName = Data.MD5(url);
        // The extension is taken from the last '.' in the last segment of the URL's path; without
        // one the name has none. Equal URLs map to the same cached file.
        String lastSegment = new URL(url).getPath();
        // For a path "/a/b/pic.png" the last segment is "pic.png", so the name is the URL's MD5
        // plus ".png". A path "/a/b/pic" gives the bare MD5.
        lastSegment = lastSegment.substring(lastSegment.lastIndexOf('/') + 1);
        final String fileName = baseName + (lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf(".")) : "");
        String cachePath;
        // The cache directory is chosen by the same API-level split as in the callback, so the
        // existence check and the later write use one location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            cachePath = ResHelper.getCachePath10(context, Environment.DIRECTORY_DCIM, "images");
        } else {
            cachePath = ResHelper.getCachePath(context, "images");
        }

        final File file = new File(cachePath, fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            final HashMap<String, String> results = new HashMap<>();
            new NetworkHelper().rawGet(url, new HttpResponseCallback() {
                @Override
                public void onResponse(HttpConnection conn) throws Throwable {
                    // Any status other than 200 is turned into a Throwable whose message is JSON
                    // holding the error body and the status code.
                    int code = conn.getResponseCode();
                    if (code != 200) {
                        StringBuilder sBuilder = new StringBuilder();
                        // An error without a body has no error stream and reads as empty.
                        InputStream es = conn.getErrorStream();
                        // Error-body lines are joined with single newlines and no trailing
                        // newline.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(es == null ? new ByteArrayInputStream(new byte[0]) : es, Charset.forName("utf-8")));
                        String line = reader.readLine();

                        while(line != null) {
                            if (sBuilder.length() > 0) {
                                sBuilder.append('\n');
                            }

                            sBuilder.append(line);
                            line = reader.readLine();
                        }

                        reader.close();
                        JSONObject resJson = new JSONObject();
                        resJson.put("error", sBuilder.toString());
                        resJson.put("status", code);
                        throw new Throwable(resJson.toString());
                    } else {
                        // Above P, the raw response stream goes to MediaStoreSaver without
                        // decoding, so the bytes are stored as received. The returned path joins
                        // the cache path and the file name as strings.
                        InputStream net = conn.getInputStream();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            MediaStoreSaver.saveImage(net, baseName, fileName);
                            String cachePath = ResHelper.getCachePath10(context, Environment.DIRECTORY_DCIM, "images");
                            results.put("bitmap", cachePath + fileName);
                        } else {
                            // The parent directory is created if needed, and any stale file is
                            // removed before the write.
                            File dirFile = file.getParentFile();
                            if (dirFile != null && !dirFile.exists()) {
                                dirFile.mkdirs();
                            }

                            if (file.exists()) {
                                file.delete();
                            }

                            // Older levels decode and re-encode the image. Names ending in .gif or
                            // .png are saved as PNG at quality 100, and all others as JPEG at
                            // quality 80. If decoding fails nothing is stored, and the method
                            // returns null.
                            Bitmap bitmap = BitmapHelper.getBitmap(net, 1);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                FileOutputStream fos = new FileOutputStream(file);
                                if (!fileName.toLowerCase().endsWith(".gif") && !fileName.toLowerCase().endsWith(".png")) {
                                    bitmap.compress(CompressFormat.JPEG, 80, fos);
                                } else {
                                    bitmap.compress(CompressFormat.PNG, 100, fos);
                                }

                                fos.flush();
                                fos.close();
                                results.put("bitmap", file.getAbsolutePath());
                            }
                        }

                    }
                }
            }, null);
            return results.get("bitmap");
        }
    }
}
