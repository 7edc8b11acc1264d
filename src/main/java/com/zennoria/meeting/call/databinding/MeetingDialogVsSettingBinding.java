package com.zennoria.meeting.call.databinding;

import android.view.View;

import com.tongwei.yzj.R;
import com.zennoria.meeting.call.widget.MeetingItemView;

/**
 * The views of R.layout.meeting_dialog_vs_setting.
 */
public final class MeetingDialogVsSettingBinding {

    public final MeetingItemView titleItem;
    public final MeetingItemView privacyItem;
    public final MeetingItemView muteItem;

    private MeetingDialogVsSettingBinding(View root) {
        titleItem = root.findViewById(R.id.meeting_title_item);
        privacyItem = root.findViewById(R.id.meeting_privacy_item);
        muteItem = root.findViewById(R.id.meeting_mute_item);
    }

    public static MeetingDialogVsSettingBinding bind(View root) {
        return new MeetingDialogVsSettingBinding(root);
    }
}
