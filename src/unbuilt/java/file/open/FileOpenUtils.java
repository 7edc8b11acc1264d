/*
 * Static helpers that turn a local file into an Android intent and launch it. openFile and
 * openLocalFile send extensions that CanOpenChecker accepts to an in-app preview screen and all
 * others to the open chooser. openOrShareFile chooses between the open and share paths. Both paths
 * build an ACTION_VIEW or ACTION_SEND intent in buildIntentMetaDataList and query the matching
 * activities. They launch directly when there is one candidate or a stored per-extension default,
 * and otherwise show a chooser dialog. Defaults live in AppConfigCache under two keys shared by
 * the set, get, has and clear methods; launches go through startIntentSafely.
 */
package file.open;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.filemanager.bean.FEComponent;
import com.galvonex.filemanager.bean.FOperateCfg;
import com.galvonex.filemanager.bean.FileIntentMetaData;
import com.galvonex.filemanager.bean.FileOpenDefAtt;
import com.galvonex.filemanager.bean.FileShareDefAtt;
import com.galvonex.filemanager.ui.activity.LocalFilePreviewUI;
import com.galvonex.filemanager.ui.dialog.FileIntentChooserDialog;
import com.galvonex.utils.YZJFileType;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.FileTypeUtils;
import com.galvonex.utils.dialog.DialogUtils;

import common.AppContext;
import common.AppNameResolver;
import common.FileUtils;

import config.AppConfigCache;

import db.ResourceUtils;
import db.StringUtils;
import db.ToastUtils;

import fileinfo.KdFileInfoUtils;

import logging.AppLogger;

import mime.MimeUtils;

import resources.StringRes;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 文件打开、预览与分享工具
 */
public class FileOpenUtils {
    /**
     * Log tag for the chooser candidate logging in openLocalFileWithChooser and
     * shareLocalFileWithChooser.
     */
    private static final String TAG = "b";

    /**
     * 检测图片完整性
     */
    public static boolean isValidImage(String imagePath) {
        // Only the bounds are decoded, so no pixel memory is allocated. A file that cannot be
        // decoded leaves the width or height non-positive, and the method then returns false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 是否是文档类型的文件(word excel ppt txt pdf csv wps dps et之类的)
     */
    private static boolean isDocumentFile(File file) {
        // The extension is lowercased first, so "PDF" and "Docx" match. A file with no extension
        // is never treated as a document.
        String fileExt = FileUtils.getExtension(file);
        if (!TextUtils.isEmpty(fileExt)) {
            fileExt = fileExt.toLowerCase();
            return fileExt.equals("doc") || fileExt.equals("docx")
                    || fileExt.equals("wps") || fileExt.equals("dot")
                    || fileExt.equals("wpt") || fileExt.equals("xls")
                    || fileExt.equals("xlsx") || fileExt.equals("et")
                    || fileExt.equals("ppt") || fileExt.equals("pptx")
                    || fileExt.equals("dps") || fileExt.equals("txt")
                    || fileExt.equals("pdf") || fileExt.equals("csv");
        }
        return false;
    }

    /**
     * 格式化百分比
     */
    public static String formatPercent(float ratio) {
        // The percent instance multiplies by 100, and the min and max fraction digits force
        // exactly one decimal. For example, 0.1234f gives 12.3% in a typical locale, and 0f gives
        // 0.0%.
        NumberFormat num = NumberFormat.getPercentInstance();
        // 保留小数位
        num.setMaximumFractionDigits(1);
        // 整数位数
        num.setMaximumIntegerDigits(4);
        // 保留小数位
        num.setMinimumFractionDigits(1);
        // 最小整数位
        num.setMinimumIntegerDigits(1);
        return num.format(ratio);
    }

    /**
     * 打开系统应用
     */
    public static void startIntentSafely(final Context context,
                                         final Intent intent) {
        // Resolution uses the application context's PackageManager, not the passed context. If no
        // activity resolves, a global toast is shown and nothing is launched.
        boolean resolvesToSelf = false;
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        ComponentName name = packageManager != null ? intent.resolveActivity(packageManager) : null;
        if (name != null) {
            // 解析到的应用是本应用自身时为true，需引导用户清除默认设置
            resolvesToSelf = TextUtils.equals(AppContext.getContext().getPackageName(), name.getPackageName());
        } else {
            // 当包找不到时，直接显示没有对应可打开的应用
            ToastUtils.showGlobal(StringRes.fm_file_open_unsupported);
            return;
        }
        // When the intent resolves to this app's own package, nothing is launched. A dialog is
        // shown instead, and its confirm button opens this app's settings page. The dialog appears
        // only if the context is a live Activity; otherwise the call does nothing.
        if (resolvesToSelf) {
            if (context instanceof Activity && !DialogUtils.isDestroyed(context)) {
                Activity activity = ((Activity) context);
                DialogUtils.showDialog(activity,
                        ResourceUtils.getString(StringRes.fm_tip),
                        ResourceUtils.getString(StringRes.fm_file_need_clear_default),
                        ResourceUtils.getString(android.R.string.cancel),
                        null,
                        ResourceUtils.getString(StringRes.common_util_permission_confirm),
                        view -> onClearDefaultClick(activity, view));
            }
        } else {
            // Exceptions from startActivity are not caught here; launchIntentMetaData swallows
            // them.
            context.startActivity(intent);
        }
    }

    /**
     * 打开文件
     */
    public static void openFile(Context context, KdFileInfo fileInfo, boolean isFromAll) {
        // Any exception, including one from the preview or chooser path inside openLocalFile, ends
        // in the generic open-error toast.
        try {
            String localPath = KdFileInfoUtils.getLocalPath(fileInfo);// 本地绝对路径
            if (FileUtils.exists(localPath)) {
                openLocalFile(context, localPath, fileInfo, isFromAll);
                return;
            }
            ToastUtils.show(context, StringRes.fm_file_not_exist);
        } catch (Exception e) {
            ToastUtils.show(context, StringRes.fm_open_file_error);
        }
    }

    /**
     * 打开文件,或者分享文件
     *
     * @param isShare  是否为分享
     */
    public static void openOrShareFile(Context context, KdFileInfo fileInfo, boolean isShare) {
        // The file-existence check happens inside the two chooser methods. On failure an error
        // toast is shown only in open mode; share failures are silent.
        try {
            String localPath = KdFileInfoUtils.getLocalPath(fileInfo);// 本地绝对路径
            if (isShare) {
                shareLocalFileWithChooser(context, localPath);
            } else {
                openLocalFileWithChooser(context, localPath);
            }
        } catch (Exception e) {
            if (!isShare) {
                ToastUtils.show(context, StringRes.fm_open_file_error);
            }
        }
    }

    /**
     * 预览文件
     */
    public static void previewFile(Context context, KdFileInfo fileInfo) {
        // There are three outcomes: missing file, non-document extension, or a direct WPS launch.
        // No chooser is involved, so the open-error toast also appears when no WPS package is
        // installed.
        try {
            String localPath = KdFileInfoUtils.getLocalPath(fileInfo);// 本地绝对路径
            File file = new File(localPath);
            if (!file.exists()) {
                ToastUtils.show(context, StringRes.fm_file_not_exist);
                return;
            }
            if (!isDocumentFile(file)) {
                ToastUtils.show(context, StringRes.fm_file_preview_unsupported);
                return;
            }
            boolean success = openWithWps(context, file);
            if (!success) {
                // 用wps打开不成功
                ToastUtils.show(context, StringRes.fm_open_file_error);
            }
        } catch (Exception e) {
            ToastUtils.show(context, StringRes.fm_open_file_error);
        }
    }

    /**
     * 启动捷径
     */
    public static void launchIntentMetaData(Context context, FileIntentMetaData metaData) {
        // Both the package and the class are required; otherwise nothing happens. setClassName
        // pins the explicit component, so only the chosen activity can receive the intent. The
        // intent is the per-entry clone made in collectResolveInfos, so these edits do not leak
        // into other entries. Any exception is swallowed silently.
        if (metaData != null) {
            Intent intent = metaData.getIntent();
            if (intent != null) {
                try {
                    if (metaData.getPkgName() == null || metaData.getClsName() == null) {
                        return;
                    }
                    intent.setPackage(metaData.getPkgName());
                    intent.setClassName(metaData.getPkgName(), metaData.getClsName());
                    startIntentSafely(context, intent);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 根据文件地址打开文件
     */
    public static void openFileByPath(Context context, String localPath) {
        try {
            openLocalFileWithChooser(context, localPath);
        } catch (Exception e) {
            ToastUtils.show(context, StringRes.fm_open_file_error);
        }
    }

    /**
     * 设置默认打开应用
     */
    public static void setDefaultOpenApp(String label, FEComponent app) {
        // A read-modify-write of the whole stored object: the map is loaded, created if absent,
        // the entry for the label is overwritten, and the object is saved back. The chooser path
        // reads it keyed by file extension. An empty label or a null app leaves the store
        // unchanged.
        if (StringUtils.isEmpty(label)) {
            return;
        }
        if (app == null) {
            // app 为空不设置
            return;
        }
        FileOpenDefAtt defAtt = AppConfigCache.getInstance().get("biz_file_manager_default_app_open_file", FileOpenDefAtt.class);
        if (defAtt == null) {
            defAtt = new FileOpenDefAtt();
        }
        if (defAtt.getSettingMap() == null) {
            defAtt.setSettingMap(new HashMap<String, FEComponent>());
        }
        defAtt.getSettingMap().put(label, app);
        AppConfigCache.getInstance().put("biz_file_manager_default_app_open_file", defAtt);
    }

    /**
     * 设置默认分享应用
     */
    public static void setDefaultShareApp(String label, FEComponent app) {
        // Same flow as setDefaultOpenApp but under its own key, so open and share defaults for an
        // extension are independent.
        if (StringUtils.isEmpty(label)) {
            return;
        }
        if (app == null) {
            // app 为空不设置
            return;
        }
        FileShareDefAtt defAtt = AppConfigCache.getInstance().get("biz_file_manager_default_app_share_file", FileShareDefAtt.class);
        if (defAtt == null) {
            defAtt = new FileShareDefAtt();
        }
        if (defAtt.getSettingMap() == null) {
            defAtt.setSettingMap(new HashMap<String, FEComponent>());
        }
        defAtt.getSettingMap().put(label, app);
        AppConfigCache.getInstance().put("biz_file_manager_default_app_share_file", defAtt);
    }

    /**
     * 获取本地路径
     */
    public static String getLocalPathIfExists(KdFileInfo fileInfo) {
        // 本地绝对路径
        String localPath = KdFileInfoUtils.getLocalPath(fileInfo);
        // Returns null rather than the path when the file is absent.
        File file = new File(localPath);
        return file.exists() ? localPath : null;
    }

    /**
     * 文件不属于当前人
     */
    public static boolean isNotOwner(KdFileInfo fileInfo) {
        // Missing file info or a blank owner id counts as not owned. Otherwise the owner id is
        // compared with the current user's id.
        if (fileInfo == null
                || TextUtils.isEmpty(fileInfo.getOwnerId())) {
            return true;
        }
        return !TextUtils.equals(fileInfo.getOwnerId(), Me.get().getUserId());
    }

    /**
     * 打开本地文件
     */
    public static void openLocalFile(Context context, String localPath, KdFileInfo kdFile, boolean isFromAll) {
        // The decision is made by extension alone. The preview branch calls kdFile.getFileName(),
        // so kdFile must be non-null there.
        String fileExt = FileUtils.getExtensionOfPath(localPath);
        if (CanOpenChecker.canPreview(context, fileExt)) {
            previewLocalFile(context, localPath, kdFile.getFileName(), fileExt, kdFile, isFromAll);
        } else {
            openFileByPath(context, localPath);
        }
    }

    /**
     * 若当前设备安装了WPS，则用WPS打开该文件
     *
     * @return false-未能使用WPS打开 true-使用WPS打开
     */
    private static boolean openWithWps(Context context, File file) {
        // These extras go to the WPS activity along with the file: key listeners, save broadcasts,
        // the caller's package and the storage path.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("HomeKeyDown", true); // 开启Home键监听
        bundle.putBoolean("BackKeyDown", true); // 开启Back键监听
        bundle.putBoolean("SendSaveBroad", true); // 保存文件时发送广播
        bundle.putString("ThirdPackage", context.getPackageName());// 第三方包名
        bundle.putString("SavePath", PathUtils.getStoragePath());
        // NEW_TASK lets the launch work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Six packages are checked in fixed order and the first installed one wins. All of them
        // target the same activity class name. If none is installed, the method returns false
        // before building any URI.
        if (isPackageInstalled(context, "cn.wps.moffice_ent")) {
            intent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled(context, "cn.wps.moffice")) {
            intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled(context, "cn.wps.moffice_eng")) {
            intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled(context, "com.kingsoft.moffice_ent")) {
            intent.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled(context, "com.kingsoft.moffice_pro")) {
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled(context, "com.kingsoft.moffice_pro_hw")) {
            intent.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2");
        }else {
            return false;
        }

        // It also returns false for a null or missing file, or when the chosen activity cannot be
        // found. Read permission is granted on the URI from FileUriUtils.
        if (file != null && file.exists()) {
            Uri uri = FileUriUtils.getUri(file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(uri);
            // 设置传送的背景数据
            intent.putExtras(bundle);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            AppLogger.log("sort", "第三方打开wps");
            return true;
        }
        return false;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name is not installed. Otherwise, NameNotFoundException from
        // getApplicationInfo is the "not installed" signal.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 清除所有的默认应用
     */
    public static void clearDefaultApps() {
        // Replaces both stored default maps with null, for share and open alike.
        AppConfigCache.getInstance().put("biz_file_manager_default_app_share_file", null);
        AppConfigCache.getInstance().put("biz_file_manager_default_app_open_file", null);
    }

    /**
     * 填充解析的应用列表
     */
    private static void collectResolveInfos(List<ResolveInfo> resolveInfos, String[] blackList,
                                            PackageManager packageManager, Intent intent,
                                            List<ComponentName> tmpList, List<FileIntentMetaData> result) {
        if (ResourceUtils.isEmpty(resolveInfos)) {
            return;
        }
        // Entries without activityInfo are skipped, and so are entries whose package is in
        // blackList.
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo != null) {
                if (blackList != null && Arrays.asList(blackList).contains(resolveInfo.activityInfo.packageName)) {
                    continue;
                }
                FileIntentMetaData intentMetaData = new FileIntentMetaData();
                intentMetaData.setResolveInfo(resolveInfo);
                intentMetaData.setPkgName(resolveInfo.activityInfo.packageName);
                intentMetaData.setClsName(resolveInfo.activityInfo.name);
                intentMetaData.setAppName(AppNameResolver.getAppName(intentMetaData.getPkgName()));
                intentMetaData.setLabelName(String.valueOf(resolveInfo.loadLabel(packageManager)));
                // Each entry gets its own clone of the intent, so later setPackage and
                // setClassName calls touch only that entry.
                intentMetaData.setIntent((Intent) intent.clone());
                ComponentName cn = new ComponentName(intentMetaData.getPkgName(), intentMetaData.getClsName());
                // tmpList de-duplicates by package plus class. If the query lists an activity
                // twice, only the first occurrence is kept, in query order.
                if (!tmpList.contains(cn)) {
                    tmpList.add(cn);
                    result.add(intentMetaData);
                }
            }
        }
    }

    /**
     * Lookup order: the local dir derived from netPath, then the SD root, then the Download
     * directory. The first existing file wins.
     */
    public static File findLocalFile(String netPath, String fileName) {
        //先去应用目录找是否有此文件，如果有就直接打开
        File file = getFileInDir(netPath, fileName);
        if (file.exists()) {
            return file;
        }
        //再去SD卡根目录找是否有此文件，如果有就直接打开
        File filePath = new File(PathUtils.getSdRootPath());
        if (filePath.exists()) {
            File f = new File(filePath, fileName);
            if (f.exists()) {
                return f;
            }
        }
        //再去download目录找是否有此文件，如果有就直接打开
        filePath = new File(PathUtils.getDownloadPath());
        if (filePath.exists()) {
            File f = new File(filePath, fileName);
            if (f.exists()) {
                return f;
            }
        }
        //否则返回一个空文件用来下载
        return new File(fileName);
    }

    /**
     * 返回组件的索引值
     */
    public static int indexOfComponent(ComponentName cn, List<FileIntentMetaData> metaDataList) {
        // Returns -1 for an empty list, a null component, a blank package or class name, or no
        // match. Both class and package must match, and the first matching index wins.
        int idx = -1;
        if (ResourceUtils.isEmpty(metaDataList)) {
            return idx;
        }
        if (cn == null) {
            return idx;
        }
        if (TextUtils.isEmpty(cn.getPackageName()) || TextUtils.isEmpty(cn.getClassName())) {
            return idx;
        }
        int size = metaDataList.size();
        for (int i = 0; i < size; i++) {
            FileIntentMetaData metaData = metaDataList.get(i);
            if (TextUtils.equals(cn.getClassName(), metaData.getClsName()) &&
                    TextUtils.equals(cn.getPackageName(), metaData.getPkgName())) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * 获取符合打开文件的应用列表
     */
    private static List<FileIntentMetaData> queryIntentTargets(Intent intent, String[] excludeApp) {
        // A null intent yields an empty list, not null. This keeps the ResourceUtils.isEmpty check
        // in the chooser methods the single "no candidates" test.
        final List<FileIntentMetaData> metaDataList = new ArrayList<>();
        if (intent != null) {
            Intent cloneIntent = (Intent) intent.clone();
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            // Flags 0 means the query is not limited to activities in the default category.
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(cloneIntent, 0);

            // 填充值
            List<ComponentName> tmpList = new ArrayList<>();
            collectResolveInfos(resInfo, excludeApp, packageManager, intent, tmpList, metaDataList);
        }

        return metaDataList;
    }

    /**
     * 构建应用列表
     */
    public static List<FileIntentMetaData> buildIntentMetaDataList(Context context, FOperateCfg operateCfg) {
        // Returns null for a null config or a missing file. Open type 0 builds ACTION_VIEW and
        // type 1 builds ACTION_SEND. Any other type leaves the intent null, so an empty list comes
        // back.
        if (operateCfg == null) {
            return null;
        }
        if (!FileUtils.exists(operateCfg.getLocalFilePath())) {
            return null;
        }
        File file = new File(operateCfg.getLocalFilePath());
        Intent globalIntent = null;
        String[] excludeApp = null;
        if (operateCfg.getOpenType() == 0) {
            // Only the open mode excludes this app's own package; the share list can still contain
            // it.
            excludeApp = new String[]{AppContext.getContext().getPackageName()};
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.putExtra("is_from_yzj_file_open", true);
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (!(context instanceof Activity)) {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            String type = getMimeType(file);
            if (TextUtils.equals("*/*", type)) {
                type = "application/octet-stream";
            }
            // OFD文件需要传递真实的file Uri格式
            Uri fileUri = StringUtils.isEmpty(operateCfg.getFileExt())
                    || !"ofd".equalsIgnoreCase(operateCfg.getFileExt()) ? FileUriUtils.getUri(file)
                    : Uri.fromFile(file);
            newIntent.setDataAndType(fileUri, type);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            globalIntent = newIntent;
        } else if (operateCfg.getOpenType() == 1) {
            Intent newIntent = new Intent(Intent.ACTION_SEND);
            newIntent.putExtra("is_from_yzj_file_open", true);
            if (!(context instanceof Activity)) {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            String type = getMimeType(file);
            if (TextUtils.equals("*/*", type)) {
                type = "application/octet-stream";
            }
            // The send intent carries the file as EXTRA_STREAM, with an empty subject and the file
            // name as body.
            Uri uri = FileUriUtils.getUri(file);
            newIntent.putExtra("subject", "");
            newIntent.putExtra("body", file.getName());
            newIntent.setType(type);
            newIntent.putExtra(Intent.EXTRA_STREAM, uri);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            globalIntent = newIntent;
        }
        return queryIntentTargets(globalIntent, excludeApp);
    }

    /**
     * 获取可用存储空间
     */
    public static long getAvailableStorageSize() {
        // Free bytes equal available blocks times block size; for example, 1000 blocks × 4096
        // gives 4,096,000. The result is 0 for an empty or missing path, or when StatFs throws,
        // because the exception is printed and the initial 0 is kept.
        long availableSize = 0L;
        // 文件可用的可利用空间大小
        String storageRootPath = PathUtils.getStoragePath();
        try {
            if (!TextUtils.isEmpty(storageRootPath) && new File(storageRootPath).exists()) {
                StatFs statFs = new StatFs(storageRootPath);
                long blockSize = statFs.getBlockSizeLong();
                long availableBlocks = statFs.getAvailableBlocksLong();
                availableSize = availableBlocks * blockSize;
            } else {
                availableSize = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSize;
    }

    /**
     * 获取文件的后缀
     */
    public static String getFileExtension(String fullFileName) {
        // Returns the text after the last dot, without the dot and in its original case.
        // "archive.tar.gz" gives "gz" and ".bashrc" gives "bashrc". Null, an empty name, no dot,
        // or a trailing dot as in "a." all give null.
        String extension = null;
        if (fullFileName != null && fullFileName.length() > 0) {
            int lastDot = fullFileName.lastIndexOf('.');
            if (lastDot > -1 && lastDot < fullFileName.length() - 1) {
                extension = fullFileName.substring(lastDot + 1);
            }
        }
        return extension;
    }

    /**
     * 格式化文件大小
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(double size) {
        // The size is divided by 1024 while the next unit would be at least 1, stopping at GB.
        // Bytes print with no decimals and larger units with one decimal. For example, 1023 gives
        // "1023B", 1536 gives "1.5KB", and 5×1024⁴ gives "5120.0GB". String.format uses the
        // default locale, so the decimal separator can be a comma.
        String[] unit = new String[]{"B", "KB", "MB", "GB"};
        int i = 0;
        // 最大换算到最后一个单位
        while (i < unit.length - 1 && size / 1024.0 >= 1.0) {
            size = size / 1024.0;
            i++;
        }
        if (i == 0) {
            return String.format("%.0f%s", size, unit[i]);
        }
        return String.format("%.1f%s", size, unit[i]);
    }

    /**
     * 格式化文件大小
     */
    @SuppressLint("DefaultLocale")
    public static String formatSizeShort(double size) {
        // Same scaling as formatFileSize with one-letter units; for example, 1048576 gives "1.0M"
        // and 500 gives "500B".
        String[] unit = new String[]{"B", "K", "M", "G"};
        int i = 0;
        // 最大换算到最后一个单位
        while (i < unit.length - 1 && size / 1024.0 >= 1.0) {
            size = size / 1024.0;
            i++;
        }
        if (i == 0) {
            return String.format("%.0f%s", size, unit[i]);
        }
        return String.format("%.1f%s", size, unit[i]);
    }

    /**
     * 获取默认打开应用
     */
    public static ComponentName getDefaultOpenComponent(String label) {
        // Returns null when the label is empty, nothing is stored, the map is null, or the label
        // has no entry.
        FileOpenDefAtt defAtt = AppConfigCache.getInstance().get("biz_file_manager_default_app_open_file", FileOpenDefAtt.class);
        if (!StringUtils.isEmpty(label)
                && defAtt != null
                && defAtt.getSettingMap() != null) {
            FEComponent fec = defAtt.getSettingMap().get(label);
            return fec != null ? fec.getComponentName() : null;
        }
        return null;
    }

    /**
     * 获取默认分享应用
     */
    public static ComponentName getDefaultShareComponent(String label) {
        // Share-side counterpart of getDefaultOpenComponent, read from the share key.
        FileShareDefAtt defAtt = AppConfigCache.getInstance().get("biz_file_manager_default_app_share_file", FileShareDefAtt.class);
        if (!StringUtils.isEmpty(label)
                && defAtt != null
                && defAtt.getSettingMap() != null) {
            FEComponent fec = defAtt.getSettingMap().get(label);
            return fec != null ? fec.getComponentName() : null;
        }
        return null;
    }

    /**
     * 获取文件的MIMETYPE
     */
    private static String getMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(file.getName());
        if (TextUtils.isEmpty(type)) {
            String ext = MimeUtils.getExtension(file.getName());
            String mimeType = "";
            if (!TextUtils.isEmpty(ext)) {
                mimeType = MimeUtils.getMimeType(ext);
            }
            if (!TextUtils.isEmpty(mimeType)) {
                type = mimeType;
            }
        }
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        return type;
    }

    /**
     * 打开应用设置，用于清除默认
     */
    private static void openAppSettings(Activity activity) {
        // Opens the system details page for this app's own package, where its default-app choices
        // can be cleared. Failures are only logged.
        if (activity != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                AppLogger.logError(e.getMessage());
            }
        }
    }

    /**
     * 是否存在打开的默认应用
     */
    public static boolean hasDefaultOpenApp() {
        // Only the open-default map is checked; share defaults do not count.
        FileOpenDefAtt defAtt = AppConfigCache.getInstance().get("biz_file_manager_default_app_open_file", FileOpenDefAtt.class);
        return defAtt != null
                && defAtt.getSettingMap() != null
                && !defAtt.getSettingMap().isEmpty();
    }

    /**
     * 打开本地文件
     */
    private static void openLocalFileWithChooser(Context context, String localPath) {
        // Candidate order: none gives a toast; exactly one is launched directly; a stored default
        // for this extension that is present in the list is launched; otherwise every candidate is
        // logged and the chooser dialog is shown. A context that is not a FragmentActivity gets no
        // launch and no toast.
        if (FileUtils.exists(localPath)) {
            String fileExt = FileUtils.getExtensionOfPath(localPath);
            FOperateCfg opCfg = new FOperateCfg(localPath, 0, fileExt);
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                List<FileIntentMetaData> metaList = buildIntentMetaDataList(context, opCfg);
                if (ResourceUtils.isEmpty(metaList)) {
                    ToastUtils.showGlobal(StringRes.fm_file_open_unsupported);
                    return;
                }
                if (metaList.size() == 1) {
                    launchIntentMetaData(context, metaList.get(0));
                    return;
                }
                ComponentName appComp = getDefaultOpenComponent(opCfg.getFileExt());
                int idx = indexOfComponent(appComp, metaList);
                if (idx > -1) {
                    launchIntentMetaData(context, metaList.get(idx));
                    return;
                }
                for (FileIntentMetaData md : metaList) {
                    AppLogger.log(TAG, "open->local file choose item:" + md.toString());
                }
                FileIntentChooserDialog.newInstance(opCfg, new ArrayList<>(metaList)).setListener(null)
                        .show(activity.getSupportFragmentManager(), FileIntentChooserDialog.TAG);
            }
        } else {
            ToastUtils.show(context, StringRes.fm_file_not_exist);
        }
    }

    /**
     * 分享本地文件
     */
    private static void shareLocalFileWithChooser(Context context, String localPath) {
        // Same flow as openLocalFileWithChooser, using the share intent, the share default map and
        // the share-unsupported toast.
        if (FileUtils.exists(localPath)) {
            String fileExt = FileUtils.getExtensionOfPath(localPath);
            FOperateCfg opCfg = new FOperateCfg(localPath, 1, fileExt);
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                List<FileIntentMetaData> metaList = buildIntentMetaDataList(context, opCfg);
                if (ResourceUtils.isEmpty(metaList)) {
                    ToastUtils.showGlobal(StringRes.fm_file_share_unsupported);
                    return;
                }
                if (metaList.size() == 1) {
                    launchIntentMetaData(context, metaList.get(0));
                    return;
                }
                ComponentName appComp = getDefaultShareComponent(opCfg.getFileExt());
                int idx = indexOfComponent(appComp, metaList);
                if (idx > -1) {
                    launchIntentMetaData(context, metaList.get(idx));
                    return;
                }
                for (FileIntentMetaData md : metaList) {
                    AppLogger.log(TAG, "send->local file choose item:" + md.toString());
                }
                FileIntentChooserDialog.newInstance(opCfg, new ArrayList<>(metaList)).setListener(null)
                        .show(activity.getSupportFragmentManager(), FileIntentChooserDialog.TAG);
            }
        } else {
            ToastUtils.show(context, StringRes.fm_file_not_exist);
        }
    }

    /**
     * 是否为音频
     */
    public static boolean isAudioFile(String localPath) {
        // Like the other is...File checks below, this compares the type FileTypeUtils derives from
        // the path with one YZJFileType value.
        return FileTypeUtils.getFileType(localPath) == YZJFileType.AUDIO;
    }

    /**
     * 是否为excel文件
     */
    public static boolean isExcelFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.EXCEL;
    }

    /**
     * 是否为图片
     */
    public static boolean isImageFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.IMAGE;
    }

    /**
     * 是否为pdf文件
     */
    public static boolean isPdfFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.PDF;
    }

    /**
     * 是否为ppt文件
     */
    public static boolean isPptFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.PPT;
    }

    /**
     * 是否可打开文件
     */
    public static boolean isOpenable(KdFileInfo fileInfo) {
        // Requires a non-empty file id and a non-smart-doc file. The local copy is not checked.
        return fileInfo != null && !StringUtils.isEmpty(fileInfo.getFileId())
                && !fileInfo.isSmartDoc();
    }

    /**
     * 是否为文本文件
     */
    public static boolean isTextFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.TEXT;
    }

    /**
     * 是否为视频文件
     */
    public static boolean isVideoFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.VIDEO;
    }

    /**
     * 是否为word文件
     */
    public static boolean isWordFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.WORD;
    }

    /**
     * 是否为压缩文件
     */
    public static boolean isZipFile(String localPath) {
        return FileTypeUtils.getFileType(localPath) == YZJFileType.ZIP;
    }

    /**
     * Adapter for the dialog's click-listener signature; the clicked view is ignored.
     */
    private static void onClearDefaultClick(Activity activity, View view) {
        openAppSettings(activity);
    }

    private static void previewLocalFile(Context context, String localPath, String fileName, String fileExt, KdFileInfo fileInfo, boolean isFromAll) {
        LocalFilePreviewUI.start(context, localPath, fileName, fileExt, fileInfo, isFromAll);
    }

    /**
     * 判断文件是否已下载到本地
     */
    public static boolean isLocalFileExists(KdFileInfo fileInfo) {
        // Delegates the download check to KdFileInfoUtils rather than testing a path here.
        return KdFileInfoUtils.isDownloaded(fileInfo);
    }

    /**
     * 删除本地文件
     */
    public static void deleteLocalFile(String localPath) {
        KdFileInfoUtils.deleteFile(localPath);
    }

    private static File getFileInDir(String parentPath, String childName) {
        // Resolves childName inside the local directory that PathUtils derives from parentPath.
        return new File(PathUtils.getLocalDir(parentPath), childName);
    }
}
