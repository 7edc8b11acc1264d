/*
 * Opens the media picker for a single picture, with a given path already selected, and returns the
 * result under requestCode.
 */
package media.picker;

import android.app.Activity;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;

import dq.MediaPickerBuilder;
import jq.MediaSelectionManager;

import java.util.ArrayList;

public class MediaPickerLauncher {
    /**
     * 选择与拍摄PICTURE class
     */
    public static void openPicture(Activity activity, String picturePath, int requestCode) {
        // Clears the shared selection first so that files from an earlier picker session do not
        // carry over.
        MediaSelectionManager.getInstance().clear();

        // The given path becomes the only preselected file; with a maximum count of 1 and
        // multi-select off, at most one picture comes back, and the picker opens the editor.
        BMediaFile pictureFile = new PictureFile();
        pictureFile.setPath(picturePath);
        ArrayList<BMediaFile> bMediaFiles = new ArrayList<>();
        bMediaFiles.add(pictureFile);
        MediaPickerBuilder.with(activity)
                .setMediaType(0)//选择与拍摄picture
                .setMaxCount(1)//选择pciture个数
                .setMinVideoDuration(3)//选择video最少时间
                .setSelectedFiles(bMediaFiles)//已选中照片
                .setJumpToEdit(true)//跳转编辑
                .setMaxVideoDuration(0)//选中video最大时间
                .setShowCompressedSize(true)//是否展示已压缩大小
                .setMultiSelect(false)//是否开启多选
                .setReturnSelectedList(false)//开启返回maxMedia列表为多选时做渲染
                .start(requestCode)
        ;
    }
}
