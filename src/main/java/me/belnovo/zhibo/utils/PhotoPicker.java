/*
 * Lets the user take or choose a photo, optionally crops it, and produces a small image file
 * delivered through CompressCallback. pickFromHost shows a two-item sheet. The camera item
 * captures into a new temp file and the album item opens the picker, and each records which route
 * was taken in pendingRequestCode. The host must pass its activity results to handleResult on this
 * same instance, because the capture file, crop source and route are kept in fields between the
 * round trips. The final step decodes the image into a rotated bitmap within the 180x180 bound,
 * writes it as PNG on a background task, and may delete intermediate files.
 */
package me.belnovo.zhibo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

import me.belnovo.zhibo.popup.ActionSheet;
import me.belnovo.zhibo.ui.ActivityProvider;
import me.belnovo.zhibo.ui.ActivityWrapper;

public class PhotoPicker {
    private int cameraRequestCode = -1;
    private int albumRequestCode = -1;
    private int cropRequestCode = -1;
    int pendingRequestCode;
    CompressCallback callback;
    File cameraFile;
    File tempFile;
    int maxWidth = 180;
    int maxHeight = 180;

    public PhotoPicker(int albumRequestCode, int cameraRequestCode, int cropRequestCode) {
        this.albumRequestCode = albumRequestCode;
        this.cameraRequestCode = cameraRequestCode;
        this.cropRequestCode = cropRequestCode;
        assert -1 != this.albumRequestCode && -1 != this.cameraRequestCode && -1 != this.cropRequestCode;
    }

    /**
     * The prefix is not passed on. Only the extension of srcPath shapes the temp file's name.
     */
    private File createTempFile(String prefix, String srcPath) {
        return FileUtils.createTempFile(srcPath);
    }

    private void compressInBackground(final File imageFile, final int fromRequestCode, final boolean deleteOriginFile) {
        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... params) {
                return compressImage(imageFile, fromRequestCode, deleteOriginFile);
            }

            @Override
            protected void onPostExecute(File file) {
                if (null != callback) {
                    callback.onImageReady(file);
                }
            }
        };
        task.execute();
    }

    private File compressImage(File originFile, int fromRequestCode, boolean deleteOriginFile) {
        File newFile = originFile;

        /**
         * 压缩
         * 限制图片宽高
         */
        Bitmap bmp = ImageUtil.loadRotatedBitmap(originFile.getAbsolutePath(), maxWidth, maxHeight);
        // A null bitmap, from a small unrotated image or an undecodable file, leaves the original
        // file as the result, and nothing is deleted.
        if (null != bmp) {
            File newImageFile = createTempFile("compress_photo", originFile.getAbsolutePath());
            try {
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, new FileOutputStream(newImageFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bmp.recycle();

            newFile = newImageFile;

            // The source is deleted when the caller asks or when it did not come from the album.
            // This removes camera captures and crop outputs but keeps an image the user picked
            // from the gallery.
            if (deleteOriginFile || fromRequestCode != albumRequestCode) {
                originFile.delete();
                LogUtils.debug("compress:删除in");
            }
        }
        return newFile;
    }

    public PhotoPicker setCallback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    public void pickFromActivity(Activity activity) {
        pickFromHost(new ActivityWrapper(activity));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        handleResult(new ActivityWrapper(activity), requestCode, resultCode, data);
    }

    public void pickFromHost(final ActivityProvider host) {
        cameraFile = null;
        String camera = "拍照";
        String album = "从相册选择";
        final ActionSheet sheet = new ActionSheet(host.getActivity()).setItems(Arrays.asList(camera, album));
        sheet.setOnItemClickListener(new ActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int index) {
                sheet.dismiss();
                switch (index) {
                    case 0:
                        pendingRequestCode = cameraRequestCode;
                        // ".png" is passed as the source path, so the capture file gets a .png
                        // extension.
                        File tempImageFile = createTempFile("take_photo", ".png");
                        cameraFile = tempImageFile;
                        DeviceUtils.captureImage(host, tempImageFile, cameraRequestCode);
                        break;
                    case 1:
                        pendingRequestCode = albumRequestCode;
                        DeviceUtils.pickImage(host, albumRequestCode);
                        break;
                }
            }
        }).show();
    }

    public void handleResult(ActivityProvider host, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the stored files and route are left
        // unchanged.
        if (Activity.RESULT_OK != resultCode) return;

        if (this.albumRequestCode == requestCode) {
            final String imagePath = DeviceUtils.getPathFromIntent(data);
            if (imagePath == null) {
                return;
            }

            // A crop code of -1 means cropping is turned off, so the picked image goes straight to
            // compression and the album original is kept.
            if (-1 == cropRequestCode) {
                compressInBackground(new File(imagePath), this.albumRequestCode, false);
            } else {
                tempFile = new File(imagePath);
                // cameraFile is reused as the crop output, with the picked image's extension.
                // tempFile keeps the gallery image as the crop source.
                cameraFile = createTempFile("crop_choose_photo", imagePath);
                LogUtils.info("choosePic:" + tempFile.getAbsolutePath() + "," + tempFile.length());
                DeviceUtils.cropImage(host, tempFile, cameraFile, maxWidth, maxHeight, cropRequestCode);

            }
            return;
        }

        if (requestCode == this.cameraRequestCode) {
            if (-1 == cropRequestCode) {
                compressInBackground(cameraFile, this.cameraRequestCode, false);
            } else {
                tempFile = cameraFile;
                LogUtils.debug(tempFile.getName());
                // The raw capture becomes the crop source, and a fresh temp file with the same
                // extension receives the cropped result.
                cameraFile = createTempFile("crop_take_photo", tempFile.getName());
                DeviceUtils.cropImage(host, tempFile, cameraFile, maxWidth, maxHeight, cropRequestCode);
            }

            return;
        }

        if (cropRequestCode == requestCode) {
            // After cropping, the raw camera capture is deleted, but the source is kept when the
            // route was the album, because it is the user's own image.
            if (null != tempFile && pendingRequestCode != albumRequestCode) {
                if (tempFile.exists()) {
                    tempFile.delete();
                    LogUtils.debug("crop:删除tmp");
                }
            }
            LogUtils.info("cropedPic:" + cameraFile.getAbsolutePath() + "," + cameraFile.length());

            // The cropped file is only an intermediate, so compression is told to delete it once
            // the smaller copy exists.
            compressInBackground(cameraFile, pendingRequestCode, true);

            return;
        }
    }

    public interface CompressCallback {
        void onImageReady(File imageFile);
    }
}
