/*
 * Image helpers for this app: sizing a memory cache from the app's memory class, reading EXIF
 * rotation, decoding a file downsampled to fit a bound and turned upright, and loading URLs into
 * ImageViews with Glide. loadRotatedBitmap combines the others. It reads the EXIF angle, tries a
 * downsampled decode, falls back to a full decode only when a rotation is needed, and rotates into
 * a new bitmap. Because decodeScaled decodes nothing for images already within bounds, callers can
 * receive null for small, unrotated images.
 */
package me.belnovo.zhibo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;

import me.belnovo.zhibo.R;

public class ImageUtil {

    /**
     * 获取图片缓存最大值
     */
    public static int getMemoryCacheSize() {
        ActivityManager am = (ActivityManager) DeviceUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        //每个应用都有系统分配的最大内存值
        int memoryClass = am.getMemoryClass();
        //将其转化成字节单位
        int memoryCacheSize = memoryClass * 1024 * 1024 / 8;
        // For example, a memory class of 128 MB gives 128 * 1048576 / 8 = 16,777,216 bytes, one
        // eighth of the app's heap.
        return memoryCacheSize;
    }

    public static int readRotationDegrees(String path) {
        int degree = 0;
        // 读取照片的exif的角度

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.
                    TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags map to an angle. Normal, undefined and mirrored
            // orientations, or an unreadable file, all leave 0.
            switch (orientation) {
                case ExifInterface.
                        ORIENTATION_UNDEFINED:
                    Log.i("Test", "图片旋转：ORIENTATION_UNDEFINED");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:

                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:

                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:

                    degree = 270;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片
        Matrix matrix = new Matrix();
        // Builds a new bitmap through a rotation matrix with filtering. The source bitmap is not
        // recycled here, so the caller decides when to free it.
        matrix.postRotate(angle);
        LogUtils.debug("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    public static Bitmap loadRotatedBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap;


        int rotationAngle = readRotationDegrees(path);
        Log.i("Test", "1旋转度数：" + rotationAngle);
        // decodeScaled returns null both for an image that already fits and for an unreadable
        // file. So with no rotation, the result here may be null.
        bitmap = ImageUtil.decodeScaled(path, maxWidth, maxHeight);

        if (rotationAngle != 0) {
            // A full-size decode is done only when a rotation is needed. An image that fits the
            // bound but has EXIF rotation is still turned upright.
            if (null == bitmap) bitmap = BitmapFactory.decodeFile(path);
            Bitmap newBm = rotateBitmap(rotationAngle, bitmap);
            // The unrotated bitmap is recycled as soon as the rotated copy exists, so only the
            // returned bitmap stays valid.
            bitmap.recycle();
            bitmap = newBm;
        }
        return bitmap;
    }

    public static void loadImage(ImageView view, String url) {
        // The same loading drawable is used as placeholder, error and fallback through
        // ImageOptions.
        loadImageWithOptions(view, url, new ImageOptions().setPlaceholder(R.drawable.loading_image_stlib));
    }

    public static void loadImageWithOptions(ImageView view, String url, ImageOptions options) {
        try {
            Glide.with(DeviceUtils.getAppContext())
                    .load(url)
                    .centerCrop()
                    .placeholder(options.placeholderRes)
                    .crossFade()
                    .into(view);
        } catch (Exception e) {
            Log.e("ImageUtil", "error imageutil报错"+Log.getStackTraceString(e));
        }
    }

    public static class ImageOptions {
        int fallbackRes, placeholderRes, errorRes;

        public ImageOptions setPlaceholder(int placeholderRes) {
            // Sets all three resources to one value and returns this so calls can chain. Only
            // placeholderRes is read when loading.
            this.fallbackRes = this.placeholderRes = this.errorRes = placeholderRes;
            return this;
        }
    }

    public static void loadImageWithPlaceholder(ImageView view, String url) {
        Glide.with(DeviceUtils.getAppContext())
                .load(url)
                .dontAnimate()
                .placeholder(R.drawable.loading_image_stlib)
                .centerCrop()
                .into(view);
    }

    public static Bitmap decodeScaled(String filePath, int maxWidth, int maxHeight) {
        // Determine dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Bitmap destBitmap = null;
        // The first decode reads only the dimensions. An unreadable file leaves them at -1 and
        // falls through to the no-scaling branch.
        if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
            options.inJustDecodeBounds = false;
            // Uses the larger of the two integer ratios. For a 4000x3000 image with a 180x180
            // bound that is max(16, 22) = 22, and the decoder rounds it down to a power of two,
            // 16, so the result is about 250x187, still above the bound. A 200x100 image gives
            // max(0, 1) = 1, which is no downsampling.
            options.inSampleSize = Math.max(options.outHeight / maxHeight, options.outWidth / maxWidth);
            int _w = options.outWidth, _h = options.outHeight;
            destBitmap = BitmapFactory.decodeFile(filePath, options);
            Log.d("Test", maxWidth + "," + maxHeight + " " + _w + "," + _h + " -> " + options.outWidth + "," + options.outHeight);
        } else {
            Log.d("Test", "未缩放");
        }
        return destBitmap;
    }


}
