package popup;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup showing one text, inset by popupOffset from the start and yOffset from the top.
 */
public class AdminPopupWindow extends PopupWindow {
    private final TextView textView;

    public AdminPopupWindow(Context context, int width, int height, int animationStyle,
                            int popupOffset, int yOffset) {
        super(width, height);
        textView = new TextView(context);
        textView.setPadding(popupOffset, yOffset, 0, 0);
        setContentView(textView);
        setAnimationStyle(animationStyle);
        setOutsideTouchable(true);
    }

    public TextView getTextView() {
        return textView;
    }
}
