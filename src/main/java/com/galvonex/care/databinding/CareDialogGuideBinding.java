/*
 * Looks up the guide dialog's content container and its next and open texts once, from an already
 * inflated root, and keeps them as final fields.
 */
package com.galvonex.care.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.care.R;

/**
 * The views of R.layout.care_dialog_guide.
 */
public final class CareDialogGuideBinding {

    public final LinearLayout content;
    public final TextView next;
    public final TextView open;

    /**
     * findViewById returns null for an id the root lacks, so a field is null if the root comes
     * from another layout.
     */
    private CareDialogGuideBinding(View root) {
        content = root.findViewById(R.id.content);
        next = root.findViewById(R.id.next);
        open = root.findViewById(R.id.open);
    }

    public static CareDialogGuideBinding bind(View root) {
        return new CareDialogGuideBinding(root);
    }
}
