/*
 * Saves the name card picture on a background task behind a loading dialog and reports the result
 * with a toast. The constructor captures the view bitmap, and run has StorageUtils execute
 * SavePictureRunnable under storage permission. The runnable fills fileExists and saveSuccess, and
 * success turns those flags into one of three messages.
 */
package com.galvonex.ui.presenter;

import android.graphics.Bitmap;
import android.view.View;

import common.LoadingDialog;
import common.ToastUtils;

import com.melvenix.android.network.exception.AbsException;
import com.tongwei.yzj.R;
import com.galvonex.utils.StorageUtils;

import image.ImageUtils;

import async.TaskManager;

class SavePictureTask extends TaskManager.Task<String> {

        final MyNameCardPresenter presenter;
        final View view;

        Bitmap bitmap;

        boolean fileExists;

        boolean saveSuccess;

        /**
         * False when runWithPermission did not run the save; success then shows no message.
         */
        boolean saveOk;

        SavePictureTask(MyNameCardPresenter presenter, View view) {
            this.presenter = presenter;
            this.view = view;
            // Captured when the task is built, before run starts.
            bitmap = ImageUtils.getViewBitmap(view);
            fileExists = false;
            saveSuccess = false;
            saveOk = true;
        }

        @Override
        public void fail(String param, AbsException e) {
            LoadingDialog.getInstance().dismiss();
            ToastUtils.show(presenter.context, presenter.context.getString(R.string.contact_error_picture_save));
        }

        @Override
        public void run(String param) throws AbsException {
            saveOk = StorageUtils.runWithPermission(presenter.context, new SavePictureRunnable(SavePictureTask.this));
        }

        @Override
        public void success(String param) {
            // Dismissed first, so the dialog closes on every outcome, including the silent one.
            LoadingDialog.getInstance().dismiss();
            if (!saveOk) {
                return;
            }
            if (saveSuccess) {
                if (fileExists) {
                    ToastUtils.show(presenter.context, presenter.context.getString(R.string.contact_picture_exist));
                } else {
                    ToastUtils.show(presenter.context, presenter.context.getString(R.string.contact_picture_save_success));
                }
            } else {
                ToastUtils.show(presenter.context,presenter.context.getString(R.string.contact_picture_save_fail));
            }
        }
    }
