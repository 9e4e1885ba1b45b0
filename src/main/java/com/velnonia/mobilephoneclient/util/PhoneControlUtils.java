/*
 * Gathers device helpers: file-extension and MIME lookup for opening files, scaled thumbnails,
 * sound prompts, vibration, file deletion, storage state and the app version. Thumbnail methods
 * decode, then crop to the requested size, recycling the intermediate bitmap. Sound playback goes
 * through start, which releases each player when it completes. The mission and talk sounds also
 * keep their player in a static field, so the next call of the same kind releases it first.
 */
package com.velnonia.mobilephoneclient.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * 手机相关操作：文件、缩略图、提示音、震动、版本
 */
public class PhoneControlUtils {

    // 任务提示音、对讲提示音各只保留一个，新的替换正在播放的
    private static MediaPlayer missionPlayer = null;
    /**
     * Both player fields are only read and written inside the synchronized play methods. A field
     * can still point at a player that its completion listener already released, and release's
     * catch absorbs any error from releasing it again.
     */
    private static MediaPlayer talkPlayer = null;

    /**
     * 文件扩展名(带点)，如".jpg"；没有扩展名返回""
     */
    public static String getFileType(String path) {
        // A null path is treated like a path without an extension.
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name. For "/a.b/c" the dot is at 2 and
        // the slash at 4, so it returns "". For "x.jpg" it returns ".jpg", and for "x." it returns
        // ".".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * 用系统程序打开文件
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI uses the file scheme, and the type comes only from the file name, never from the
        // file's content.
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is only logged, so the caller gets no signal that nothing opened.
            Tank.Debug("没有可打开该文件的程序:" + file.getAbsolutePath());
        }
    }

    private static String getMimeType(String name) {
        String ext = getFileType(name);
        if (ext.length() > 0) {
            // Drops the leading dot and lower-cases the extension, so ".JPG" becomes "jpg".
            ext = ext.substring(1).toLowerCase(Locale.US);
        }
        // Common media get wildcard subtypes, so any viewer of that kind can be offered.
        if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext)
                || "bmp".equals(ext)) {
            return "image/*";
        }
        if ("mp4".equals(ext) || "3gp".equals(ext)) {
            return "video/*";
        }
        if ("mp3".equals(ext) || "amr".equals(ext) || "wav".equals(ext)) {
            return "audio/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /**
     * 视频缩略图，宽高不大于0时返回原始缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // May return null. In that case no resize is attempted and null is returned.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap != null && width > 0 && height > 0) {
            // OPTIONS_RECYCLE_INPUT recycles the full-size bitmap once the cropped copy exists.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 图片缩略图
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int be = 1;
        if (width > 0 && height > 0) {
            // Uses the smaller ratio so neither side falls below the target. For 4000x3000 with a
            // 200x200 target, the ratio is min(20,15)=15. A smaller image gives 0, and an
            // unreadable file gives negative sizes; both are reset to 1.
            be = Math.min(options.outWidth / width, options.outHeight / height);
            if (be <= 0) {
                be = 1;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        // The second pass decodes subsampled pixels. It returns null if the file can't be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 播放raw中的提示音
     */
    public static void playSound(Context context, int rawId) {
        start(context, rawId);
    }

    /**
     * 延迟delay毫秒后播放提示音
     */
    public static void playSound(final Context context, final int rawId, int delay) {
        // Runs on the main looper. The context stays referenced until the delay has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                start(context, rawId);
            }
        }, delay);
    }

    /**
     * 新任务提示音
     */
    public static synchronized void playMissionSound(Context context, int rawId) {
        // Releasing the previous player first means a new mission sound cuts off one that is still
        // playing.
        release(missionPlayer);
        missionPlayer = start(context, rawId);
    }

    /**
     * 任务对讲提示音
     */
    public static synchronized void playTalkSound(Context context, int rawId) {
        release(talkPlayer);
        talkPlayer = start(context, rawId);
    }

    private static MediaPlayer start(Context context, int rawId) {
        // create returns null when the resource can't be prepared. That case is logged, and
        // callers store null.
        MediaPlayer mp = MediaPlayer.create(context, rawId);
        if (mp == null) {
            Tank.Debug("提示音无法播放:" + rawId);
            return null;
        }
        // Releasing on completion keeps the fire-and-forget players from playSound from leaking.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
        return mp;
    }

    private static void release(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception e) {
                Tank.Debug(e.toString());
            }
        }
    }

    /**
     * 震动milliseconds毫秒
     */
    public static void PhoneShak(Context context, long milliseconds) {
        // A missing vibrator service is silently skipped.
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Directories and missing paths return false without attempting a delete.
        return file.isFile() && file.delete();
    }

    /**
     * 是否有SD卡
     */
    public static boolean sdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getUUID() {
        // A random UUID, in the 36-character string form with hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * 应用版本名
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            Tank.Debug(e.toString());
            // Any lookup failure returns this fixed text instead of a version name.
            return "版本号未知";
        }
    }
}
