/*
 * Pushes an unread count to the home screen badge through several launcher-specific routes, and
 * creates the check-in shortcut. updateBadge serializes calls and hands off to applyBadge, which
 * picks routes by manufacturer and distribution channel. On every path except one manufacturer's
 * early exit, it ends with ShortcutBadger. Most routes are broadcasts, content provider calls or
 * reflection whose failures are logged and swallowed, so a launcher that ignores a route just
 * shows no change. registerExtraBadger extends ShortcutBadger's own badger list.
 */
package com.galvonex.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.model.Me;
import com.tongwei.yzj.R;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.receiver.DAttendShortcutReceiver;
import com.galvonex.module.SandboxLoader;
import com.galvonex.sandbox.auth.ISandbox;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import badge.BadgeRules;
import common.ChannelInfo;
import common.ResourceUtils;
import erp.ErpCodes;
import me.leolin.shortcutbadger.ShortcutBadger;
import shortcut.ShortcutIds;

public final class LauncherBadgeHelper {
    /**
     * 更新桌面角标
     *
     * @param num 角标数
     */
    public static synchronized void updateBadge(Context context, int num) {
        // Synchronized on the class, so concurrent updates reach the launchers one full pass at a
        // time.
        applyBadge(context, num);
    }

    // 更新桌面角标
    private static void applyBadge(Context context, int badgeCount) {
        //解决ereneben
        if ("ereneben".equalsIgnoreCase(Build.MANUFACTURER)) {
            // On that manufacturer only its broadcast is sent; returning here skips every other
            // route, including ShortcutBadger.
            sendEberszBadge(context, badgeCount);
            return;
        }
        if (!ChannelInfo.isHuaweiChannel()) {
            // Outside the channel checked here, both the generic badge provider and the
            // AppBadgeManager reflection are tried, since either may be absent.
            sendAsusBadge(context, badgeCount);
            setAndroidAppBadgeCount(context, badgeCount);
        }
        //解决华为桌面角标
        if (ChannelInfo.isHuaweiChannel() && !TextUtils.isEmpty(Me.get().erpId)) {
            // On that channel the badge goes to the launcher provider only when the user has an
            // erpId, ErpCodes knows it and BadgeRules supports its type. The class name sent with
            // the count comes from BadgeRules.CLASS_NAMES for that type.
            final ErpCodes.ErpEntry entry = ErpCodes.find(Me.get().erpId);
            if (entry != null && BadgeRules.getInstance().isSupported(entry.type)) {
                sendHuaweiBadge(context, BadgeRules.CLASS_NAMES[entry.type], badgeCount);
            }
        }
        sendSandboxBadge(context, badgeCount);
        ShortcutBadger.applyCount(context, badgeCount);
    }

    // 添加桌面快捷方式
    @RequiresPermission(allOf = {"com.android.launcher.permission.INSTALL_SHORTCUT",
            "com.android.launcher.permission.UNINSTALL_SHORTCUT"})
    public static void addCheckinShortcut() {
        // 定义数据
        Intent intent = new Intent();
        // Opens the check-in home page with the autosign extra, in a new task and clearing
        // activities above it. Any shortcut with the same label is removed first, so the legacy
        // install broadcast does not leave duplicates.
        intent.setComponent(new ComponentName(MelvenixApplication.getContext(),
                DailyAttendHomePageActivity.class));
        intent.setAction("com.melvenix.client.action.ACTION_START_CHECKIN_MAIN");
        intent.putExtra("autosign", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final String label = ResourceUtils.getString(R.string.mobilesign_checkin);
        // Must come before requestPinShortcut, which overwrites this same Intent's action with
        // ACTION_VIEW on the pinning path; the removal is sent with the original check-in action.
        removePinShortcut(label, intent);
        requestPinShortcut(label, R.drawable.ic_checkin_shortcut, intent);
    }

    /**
     * On Android 8.0+ with a launcher that supports pinning, the request goes through
     * ShortcutManagerCompat, and DAttendShortcutReceiver gets the broadcast sent once the shortcut
     * is pinned. Otherwise the legacy install broadcast is sent with duplicate false.
     */
    @RequiresPermission("com.android.launcher.permission.INSTALL_SHORTCUT")
    private static void requestPinShortcut(@NonNull String label,
                                           @DrawableRes int iconResId,
                                           @NonNull Intent intent) {
        Context context = MelvenixApplication.getContext();

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, ShortcutIds.getShortcutId("check_in_short_cut"))
                    .setIcon(IconCompat.createWithResource(context, iconResId))
                    .setShortLabel(label)
                    .setIntent(intent)
                    .build();
            Intent broadcast = new Intent(context, DAttendShortcutReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
            ShortcutManagerCompat.requestPinShortcut(context, info, pendingIntent.getIntentSender());
            return;
        }

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra("duplicate", false); // 不允许重复创建
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 快捷方式图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(MelvenixApplication.getContext(), iconResId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        MelvenixApplication.getContext().sendBroadcast(shortcut);
    }

    /**
     * Appends ExtraBadger to ShortcutBadger's private static BADGERS list by reflection. A missing
     * field is rethrown as a RuntimeException; access or cast failures are only logged.
     */
    public static void registerExtraBadger() {
        try {
            final Field badgersField = ShortcutBadger.class.getDeclaredField("BADGERS");
            badgersField.setAccessible(true);
            final Object value = badgersField.get(null);
            if (value != null) {
                ((List) value).add(ExtraBadger.class);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("ShortcutBadger中没有BADGERS变量，扩展机制失效！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //删除快捷图标
    @RequiresPermission("com.android.launcher.permission.UNINSTALL_SHORTCUT")
    public static void removePinShortcut(@NonNull String label, @NonNull Intent intent) {
        // 删除快捷方式..
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        // 删除所有匹配名称的快捷方式
        shortcut.putExtra("duplicate", true);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Sent as a broadcast, so nothing reports whether any launcher removed anything.
        MelvenixApplication.getContext().sendBroadcast(shortcut);
    }


    private static void sendSandboxBadge(Context context, int badgeCount) {
        String packageName = "";
        if (!TextUtils.isEmpty(packageName)) {
            ISandbox sandbox = SandboxLoader.load(ISandbox.class, context.getClassLoader());
            if (sandbox != null) {
                sandbox.setBadgeCount(context, badgeCount);
            }
        }
    }

    /**
     * Names the app's launcher activity so that launcher can attach the count to the right icon.
     * Without a launch intent or component, nothing is sent.
     */
    private static void sendEberszBadge(Context context, int count) {
        final Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("ebensz.intent.action.ACTION_UPDATE_UNREADITEMS");
        String launcherClassName = launchIntent.getComponent().getClassName();
        intent.putExtra("name", launcherClassName);
        intent.putExtra("count", count);
        context.sendBroadcast(intent);
    }

    /**
     * Calls the launcher's badge provider with package, class and count. An empty class name sends
     * nothing, and a missing provider surfaces as an exception that is only logged.
     */
    private static void sendHuaweiBadge(Context context, String className, int count) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", className);
            bundle.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 通过com.android.badge设置桌面角标
     * 参数：currentBadgeCount 改变后应用中消息总数
     * */
    private static void sendAsusBadge(Context context, int currentBadgeCount) {
        ArrayList<String> appShortcutClassName = null;

        Bundle bundle = new Bundle();

        bundle.putStringArrayList("app_shortcut_custom_id", appShortcutClassName);
        bundle.putInt("app_badge_count", currentBadgeCount);
        Uri uri = Uri.parse("content://com.android.badge/badge");

        try {
            // When no provider serves this authority, the call throws and the failure is only
            // logged.
            context.getContentResolver().call(uri, "setAppBadgeCount", null, bundle);        // extra不需要数据
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过AppBadgeManager设置桌面角标
     *
     * @param context 上下文
     * @param count   角标数字
     */
    private static void setAndroidAppBadgeCount(Context context, int count) {
        // Reached by reflection: it creates an instance, calls getInstance on it, then
        // setAppBadgeCount with a null string array. The returned boolean is discarded and every
        // exception is logged, so where the class is absent this route simply sets no badge.
        try {
            Class<?> clazz = Class.forName("android.app.badge.AppBadgeManager");
            Object appBadge = clazz.newInstance();

            Object appBadgeInstance = clazz.getDeclaredMethod("getInstance").invoke(appBadge);
            ((Boolean) clazz.getDeclaredMethod("setAppBadgeCount", Context.class, int.class, String[].class)
                    .invoke(appBadgeInstance, context, count, null)).booleanValue();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
