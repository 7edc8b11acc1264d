/*
 * Writes the captured QR bitmap into the gallery for a SavePictureTask and records the outcome on
 * it. The file name comes from the presenter's name maker applied to qrCodeUrl, inside DCIM/Camera
 * with a ".jpg" suffix. In save mode 1 an existing file is only rescanned; otherwise the bitmap is
 * saved again and added to the media store.
 */
package com.dornemex.eas.eclite.ui.invites.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import common.StringUtils;

import com.galvonex.utils.FileUtils;

import imaging.ViewBitmapUtil;

import java.io.File;

class SaveToGalleryRunnable implements Runnable {
    final SavePictureTask task;

    SaveToGalleryRunnable(SavePictureTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String name = task.presenter.fileNameMaker.makeName(task.presenter.qrCodeUrl);
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + name + ".jpg";
        File imageFile = new File(filePath);
        // Reuse happens only in mode 1. In any other mode an existing file leads to a fresh save.
        if (imageFile.exists() && task.saveMode == 1) {
            //刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(imageFile);
            intent.setData(uri);
            task.presenter.context.sendBroadcast(intent);
            task.alreadyExists = true;
            task.saveSuccess = true;

            FileUtils.scanFile(imageFile.getAbsolutePath());
            return;
        }
        Bitmap bitmap = task.bitmap;
        // A null capture ends as a failure without writing anything.
        if (bitmap == null) {
            task.saveSuccess = false;
            return;
        }

        String imagePath = ViewBitmapUtil.saveBitmap(name, 90, bitmap);
        if (StringUtils.isEmpty(imagePath)) {
            task.saveSuccess = false;
        } else {
            task.saveSuccess = true;
            FileUtils.addToMedia(imagePath);
        }

        // Recycled after both outcomes of saveBitmap, so the task's bitmap cannot be used again
        // afterward.
        task.bitmap.recycle();
    }
}
