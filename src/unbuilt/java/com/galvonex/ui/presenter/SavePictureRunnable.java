/*
 * Performs the save step for SavePictureTask while storage permission is held. It builds the file
 * name from the presenter's share link and orientation, then either reuses a picture already under
 * DCIM/Camera or writes the task's bitmap. The outcome goes back through the task's flags.
 */
package com.galvonex.ui.presenter;

import android.os.Environment;

import common.StringUtils;

import com.galvonex.utils.StorageUtils;

import java.io.File;

import image.ImageUtils;

class SavePictureRunnable implements Runnable {

    final SavePictureTask task;

    SavePictureRunnable(SavePictureTask savePictureTask) {
        this.task = savePictureTask;
    }

    @Override
    public void run() {
        String fn = task.presenter.nameEncoder.generate(task.presenter.shareUrl + task.presenter.context.getResources().getConfiguration().orientation);
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator
                + "Camera" + File.separator;

        final File imageFile = new File(dirPath + fn + ".jpg");
        // A picture saved earlier for the same link is reused.
        if (imageFile.exists()) {
            StorageUtils.scanFile(imageFile.getAbsolutePath());
            task.fileExists = true;
            task.saveSuccess = true;
            return;
        }
        if (task.bitmap == null) {
            task.saveSuccess = false;
            return;
        }

        // An empty returned path counts as a failed save.
        if (StringUtils.isEmpty(ImageUtils.saveBitmap(fn, 90, task.bitmap))) {
            task.saveSuccess = false;
        } else {
            task.saveSuccess = true;
            StorageUtils.scanFile(imageFile.getAbsolutePath());
        }
        task.bitmap.recycle();
    }

}
