/*
 * Shows a list of apps as grid cells, each with an icon, a name and a check mark on the app whose
 * id matches the selected id. getView inflates a cell only when no recycled view is passed in. It
 * keeps the cell's child views in an AppViewHolder stored as the view's tag, and bindView fills
 * them from the app at that position. setSelectedAppId stores the id and asks the grid to redraw,
 * so the check moves to the newly chosen app.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.AppInfo;
import com.tongwei.yzj.R;

import java.util.ArrayList;
import java.util.List;

import w9.ImageLoader;

public class AppGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * The constructor replaces this empty list with the caller's list by reference, so later
     * changes to that list appear after notifyDataSetChanged.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private String selectedAppId = null;

    public AppGridAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    private void bindView(int position, AppViewHolder appViewHolder) {
        AppInfo appInfo = apps.get(position);
        ImageLoader.loadImage(context, appInfo.getLogoPath(), appViewHolder.appIcon, R.drawable.app_img_app_circle);
        appViewHolder.appName.setText(appInfo.getAppName());
        // An app with a null id never gets the check, even when selectedAppId is also null. For
        // example, with "a1" selected only the cell whose id equals "a1" shows it. Both branches
        // set visibility so a recycled cell drops a check it showed before.
        if (appInfo.getAppid() == null || !appInfo.getAppid().equals(selectedAppId)) {
            appViewHolder.checkIcon.setVisibility(View.INVISIBLE);
        } else {
            appViewHolder.checkIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedAppId(String appId) {
        // Passing null hides the check on every cell, because no non-null id equals null and null
        // ids take the hidden branch.
        selectedAppId = appId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.todo_pub_grid_item, null);
            AppViewHolder appViewHolder = new AppViewHolder();
            appViewHolder.mainItemLayout = view.findViewById(R.id.main_item_layout);
            appViewHolder.iconLayout = view.findViewById(R.id.iv_app_layout);
            appViewHolder.appIconLayout = view.findViewById(R.id.app_icon_layout);
            appViewHolder.appIcon = view.findViewById(R.id.ic_app_ico);
            appViewHolder.checkIcon = view.findViewById(R.id.iv_check);
            appViewHolder.appName = view.findViewById(R.id.ic_app_name);
            // The tag lets later calls with this recycled view skip the findViewById lookups.
            view.setTag(appViewHolder);
        }
        // Binding runs for new and recycled cells alike, so every visible field is reset for the
        // current position.
        bindView(position, (AppViewHolder) view.getTag());
        return view;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    protected class AppViewHolder {
        private FrameLayout iconLayout;
        private LinearLayout mainItemLayout;
        private ImageView appIcon;
        private TextView appName;
        private ImageView checkIcon;
        private RelativeLayout appIconLayout;
    }
}
