package common;

import android.widget.TextView;

public final class LabelUtils {

    /** Shows the label image after the text. */
    public static void addLabel(TextView textView, int drawableRes) {
        textView.setCompoundDrawablePadding((int) (4 * textView.getResources().getDisplayMetrics().density));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }
}
