/*
 * Static helpers that turn share images and videos into thumbnail bytes or local file paths.
 * Values starting with "http" are downloaded first. Existing files under /data/ are copied into
 * the SDK cache directory "images" or "videos" under a timestamp-prefixed name, and other existing
 * paths are returned unchanged. Failures are rethrown as a plain Throwable whose message starts
 * with the ShareFailed message, followed by a reason. shareImage2FilePath and
 * imageArrayToImagePath both build on shareImageUrl2FilePath.
 */
package cn.landenia.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.landenia.core.network.NetworkHelper;
import cn.landenia.core.utils.BitmapHelper;
import cn.landenia.core.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 将分享用的图片、视频转换为缩略图或本地文件路径
 */
public class SimpleShareContent {

    /**
     * 获取指定大小的缩略图
     */
    public static byte[] imageDataToThumb(Bitmap bitmap,int size) throws Throwable {
        byte[] result;
        // Only Exceptions from getThumb are logged and rewrapped; other Throwables pass through
        // unchanged.
        try {
            result = BitmapHelper.getThumb(bitmap,size);

        } catch (Exception e) {
           OdinLog.getInstance().d(e);
           throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "图片处理异常：" + e.getMessage() );
        }
        return result;
    }

    public static byte[] imagePathToThumb(String imagePath,int size) throws Throwable {
        byte[] result = null;
        try {
            // Same wrapping as imageDataToThumb, but the thumbnail is read from a file path.
            result = BitmapHelper.getThumb(imagePath,size);

        } catch (Exception e) {
           OdinLog.getInstance().d(e);
           throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "图片处理异常：" + e.getMessage() );
        }
        return result;
    }

    public static String shareImageUrl2FilePath(String imageUrl, String imagePath) throws Throwable {
        // An empty string means no usable image, for example a non-http URL together with a null
        // or empty imagePath.
        String result = "";

        if (imageUrl != null && (imageUrl.startsWith("http")||imageUrl.startsWith("https")) ) {
            try {
                // If the download gives an empty result or a file that does not exist, the
                // caller's imagePath is used instead. A throw aborts the whole call.
                result = BitmapHelper.downloadBitmap(LandeNiaSDK.getContext(), imageUrl);
                //下载成功则使用下载的图片，否则使用本地图片
                if(!TextUtils.isEmpty(result) && new File(result).exists()) imagePath = result;
            }catch(Throwable t){
                OdinLog.getInstance().e(t);
                throw  new Throwable(OdinErrorCode.ShareFailed.getMessage() + "图片处理异常");
            }
        }
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            // A missing file throws instead of returning an empty string.
            if (!file.exists()) {
               throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "图片不存在");
            }
            //位于 /data/ 下的图片复制到图片缓存目录
            if (imagePath.startsWith("/data/")) {
                String localPath = ResHelper.getCachePath(LandeNiaSDK.getContext(), "images");
                // A path already inside the images cache is rejected with a Permission denied
                // message rather than copied again.
                if (imagePath.contains(localPath)) {
                    throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "图片存储异常 Permission denied");
                }
                // The timestamp prefix keeps cache names distinct. For example, /data/x/a.png
                // copied at millisecond 12345 becomes images cache path/12345a.png.
                File localDir = new File(localPath, System.currentTimeMillis() + file.getName());
                localPath = localDir.getAbsolutePath();
                if (ResHelper.copyFile(imagePath, localPath)) {
                    return localPath;
                }
                // A failed copy returns an empty string, which lets shareImage2FilePath fall back
                // to the bitmap.
                return "";
            }
            result = imagePath;
        }
        return result;
    }

    public static String shareImage2FilePath(String imageUrl, String imagePath,Bitmap bitmap) throws Throwable {
        String result = shareImageUrl2FilePath(imageUrl, imagePath);
        // The bitmap is used only when the URL and path give nothing; an empty result with a null
        // bitmap is returned as is.
        if(TextUtils.isEmpty(result) && bitmap != null){
            try {
                result = BitmapHelper.bitmapToPath(bitmap);
            } catch (Exception e) {
               throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + e.getMessage());
            }
        }
        return result;
    }

    public static String[] imageArrayToImagePath(String[] imageUrl) throws Throwable {
        List<String> result = new ArrayList<String>();
        String tmp;
        for (String u : imageUrl) {
            // Each entry is treated as a URL with no local fallback, so entries that give an empty
            // result are dropped. A throw on any element aborts the whole array.
            tmp = shareImageUrl2FilePath(u, null);
            if (!TextUtils.isEmpty(tmp)) {
                result.add(tmp);
            }
        }
        // The returned array can be shorter than the input, and it keeps the input order.
        return result.toArray(new String[result.size()]);
    }

    public static String shareVideoUrl2FilePath(String videoUrl) throws Throwable {
        String result = "";
        String videoPath = videoUrl;
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPath.startsWith("http")||videoPath.startsWith("https")) {
                try {
                    NetworkHelper helper = new NetworkHelper();
                    // On success, videoPath is replaced by the downloaded cache path and then
                    // checked like a local file.
                    videoPath = helper.downloadVideoCache(LandeNiaSDK.getContext(), videoPath,true);
                } catch (Throwable t) {
                    OdinLog.getInstance().d(t);
                    throw  new Throwable(OdinErrorCode.ShareFailed.getMessage() + "视频处理异常");
                }
            }
            File file = new File(videoPath);
            if (!file.exists()) {
                throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "视频不存在");
            }
            //位于 /data/ 下的视频复制到视频缓存目录
            String localPath;
            File cacheFile;
            if (videoPath.startsWith("/data/")) {
                localPath = ResHelper.getCachePath(LandeNiaSDK.getContext(), "videos");
                // A video already inside the videos cache is rejected rather than copied again.
                if (videoPath.contains(localPath)) {
                    throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "视频存储异常 Permission denied");
                }
                cacheFile = new File(localPath, System.currentTimeMillis() + file.getName());
                localPath = cacheFile.getAbsolutePath();
                // createNewFile returns false when the timestamped name already exists, which is
                // reported as a file creation failure.
                if (cacheFile.createNewFile()) {
                    if (!ResHelper.copyFile(videoPath, localPath)) {
                        // If the copy fails, the original file's path is returned, unlike the
                        // image helper, which returns an empty string.
                        cacheFile = file;
                    }
                } else {
                    throw new Throwable(OdinErrorCode.ShareFailed.getMessage() + "创建文件失败");
                }
            } else {
                // Files outside /data/ are returned at their own absolute path without copying.
                cacheFile = file;
            }
            result = cacheFile.getAbsolutePath();
        }
        // A null or empty videoUrl gives an empty string.
        return result;
    }
}
