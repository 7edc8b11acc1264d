package com.zennoria.meeting.call.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tongwei.yzj.R;

/**
 * The views of R.layout.meeting_dialog_vs_title.
 */
public final class MeetingDialogVsTitleBinding {

    public final EditText titleEdit;
    public final TextView clearButton;

    private MeetingDialogVsTitleBinding(View root) {
        titleEdit = root.findViewById(R.id.meeting_title_edit);
        clearButton = root.findViewById(R.id.meeting_clear_button);
    }

    public static MeetingDialogVsTitleBinding bind(View root) {
        return new MeetingDialogVsTitleBinding(root);
    }
}
