/*
 * Carries one gallery save of the QR view for QRCodePresenter. The constructor captures the view's
 * bitmap on the calling thread, and the background step hands the file work to
 * SaveToGalleryRunnable. That runnable writes alreadyExists and saveSuccess on this task, and
 * onPostExecute reads them to pick the toast. The fields are package-private so the runnable can
 * read the bitmap and write the outcome.
 */
package com.dornemex.eas.eclite.ui.invites.presenter;

import android.graphics.Bitmap;
import android.view.View;

import async.AsyncTaskRunner;

import common.LoadingDialog;
import common.StringResUtil;
import common.ToastUtil;

import com.melvenix.android.network.exception.AbsException;
import com.tongwei.yzj.R;
import com.galvonex.utils.FileUtils;

import imaging.ViewBitmapUtil;

class SavePictureTask extends AsyncTaskRunner.Task<String> {

    final QRCodePresenter presenter;
    final View view;
    final int saveMode;
    Bitmap bitmap;
    boolean alreadyExists;
    boolean saveSuccess;

    SavePictureTask(QRCodePresenter presenter, View view, int saveMode) {
        this.presenter = presenter;
        this.view = view;
        this.saveMode = saveMode;
        // Captured while the view is still laid out. A null capture makes the save report failure.
        bitmap = ViewBitmapUtil.captureView(view);
        alreadyExists = false;
        saveSuccess = false;
    }

    @Override
    public void onError(String data, AbsException e) {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.show(presenter.context, StringResUtil.getString(R.string.contact_picture_save_fail));
        presenter.view.onActionFinished(0);
    }

    @Override
    public void doInBackground(String data) throws AbsException {

        FileUtils.runOnUiThread(presenter.context, new SaveToGalleryRunnable(this));
    }

    @Override
    public void onPostExecute(String result) {
        LoadingDialog.getInstance().dismiss();
        presenter.view.onActionFinished(0);
        // alreadyExists is only set together with saveSuccess, so "picture exists" is shown only
        // for a successful reuse.
        if (saveSuccess) {
            if (alreadyExists) {
                ToastUtil.show(presenter.context, StringResUtil.getString(R.string.contact_picture_exist));
            } else {
                ToastUtil.show(presenter.context, StringResUtil.getString(R.string.contact_picture_save_success));
            }
        } else {
            ToastUtil.show(presenter.context, StringResUtil.getString(R.string.contact_picture_save_fail));
        }
    }
}
