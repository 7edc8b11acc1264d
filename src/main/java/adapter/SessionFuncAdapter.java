package adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.view.BadgeView;
import com.tongwei.yzj.R;
import com.galvonex.utils.DrawableUtils;

import db.ColorUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

import prefs.FeatureFlags;
import vk.AppItem;
import w9.ImageLoader;

/**
 * Grid of session functions backed by an insertion-ordered map. Position n shows the n-th key's
 * entry.
 */
public class SessionFuncAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private ColorStateList textColors;
    private View.OnClickListener clickListener;
    private LinkedHashMap<String, AppItem> functions;
    private LayoutInflater inflater;

    public SessionFuncAdapter(Activity activity, LinkedHashMap<String, AppItem> functions, View.OnClickListener clickListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.functions = functions;
        this.clickListener = clickListener;
        int normalColor = this.activity.getResources().getColor(R.color.session_message_function_text_normal);
        int pressedColor = this.activity.getResources().getColor(R.color.session_message_function_text_press);
        // Combines the pressed and normal text colours into one state list, built once per
        // adapter.
        this.textColors = ColorUtils.createColorStateList(pressedColor, pressedColor, normalColor, normalColor);
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FuncViewHolder funcViewHolder;
        BadgeView badgeView;
        Pair<String, AppItem> pair;
        if (view == null) {
            view = this.inflater.inflate(R.layout.session_func_item, null);
            funcViewHolder = new FuncViewHolder(view);
            // The badge is created only for new cells and wraps itemView, not the row root.
            badgeView = new BadgeView(this.activity, funcViewHolder.itemView);
            badgeView.setBadgePosition(2);
            // itemView's tag holds the badge while the root's tag holds the holder. The click
            // handler and the recycled branch both rely on this split.
            funcViewHolder.itemView.setTag(badgeView);
            funcViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BadgeView badgeView = (BadgeView) view.getTag();
                    if (badgeView != null) {
                        badgeView.hide();
                    }
                    // Forwards to the adapter's onClick, which does nothing when no listener was
                    // given.
                    SessionFuncAdapter.this.onClick(view);
                }
            });
            view.setTag(funcViewHolder);
        } else {
            funcViewHolder = (FuncViewHolder) view.getTag();
            badgeView = (BadgeView) funcViewHolder.itemView.getTag();
        }

        // Walks the keys in insertion order until reaching the position, so the cost grows with
        // it. For example, position 5 steps past five keys first.
        int index = 0;
        Iterator<String> it = this.functions.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (index != position) {
                index++;
            } else {
                pair = Pair.create(key, this.functions.get(key));
                funcViewHolder.titleText.setText(pair.second.getAppName());
                if (!pair.second.getIconUrl().startsWith("http://") && !pair.second.getIconUrl().startsWith("https://")) {
                    // A recycled view drops the remote icon it showed or was still loading.
                    funcViewHolder.icon.setTag(R.id.image_loader_url, null);
                    funcViewHolder.icon.setImageDrawable(null);
                    try {
                        Drawable drawable = DrawableUtils.getDrawable(pair.second.getIconUrl());
                        // The local drawable is set as the background, while the image was cleared
                        // above, so an old foreground image cannot cover it.
                        funcViewHolder.icon.setBackgroundDrawable(drawable);
                    } catch (Resources.NotFoundException e) {
                        // A name that resolves to no resource falls back to the default app icon.
                        funcViewHolder.icon.setImageResource(R.drawable.app_img_app_normal);
                    }

                } else {
                    // The remote load uses the application context, with the default app icon as
                    // placeholder.
                    ImageLoader.loadIcon(MelvenixApplication.getContext(), pair.second.getIconUrl(), funcViewHolder.icon, R.drawable.app_img_app_normal);

                }
                // The badge is shown for the add-light-app entry while the feature flag is on, and
                // for any item whose isNew is 1; a recycled view hides the one it showed.
                badgeView.hide();
                if (TextUtils.equals(pair.second.getAppName(), this.activity.getString(R.string.sessison_func_add_light_app)) && FeatureFlags.getFlag("first_manager_group_app")) {
                    badgeView.show(true, 9, 2);
                }
                if (pair.second.getIsNew() == 1) {
                    badgeView.show(true, 9, 2);
                }
                // The badge's tag holds the current item, so code holding the badge can reach the
                // entry shown.
                badgeView.setTag(pair.second);
                break;
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    @Override
    public int getCount() {
        // Positions therefore run from 0 to size minus 1, matching the key walk in getView.
        return this.functions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class FuncViewHolder {
        ImageView icon;
        View itemView;
        TextView titleText;

        public FuncViewHolder(View view) {
            icon = view.findViewById(R.id.session_func_item_icon);
            titleText = view.findViewById(R.id.session_func_item_text);
            // itemView is the inner button layout, not the inflated root, so clicks and the badge
            // apply to that area.
            itemView = view.findViewById(R.id.ll_btn_item);
        }
    }
}
