/*
 * Hosts a Flutter page in a transparent FlutterActivity whose engine is built and torn down by a
 * FlutterHelper. During creation, FlutterActivity asks for an engine, and this class reads the
 * intent config and lets the helper build one for the "main" entry. It then stores the configured
 * engine and attaches its binary messenger to the helper, and on destroy hands the engine back to
 * the helper for release. getResources rewrites the shared DisplayMetrics density on each call:
 * Flutter rendering keeps the normal density, while native dialogs get the normal density
 * multiplied by the ICareService zoom whenever that service is enabled.
 */
package com.galvonex.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.SerializableUtils;

import com.galvonex.care.service.ICareService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;
import io.flutter.embedding.engine.FlutterEngine;

import log.AppLog;

public class YZJFlutterContainerActivity extends FlutterActivity implements FlutterHelper.Callback {
    /**
     * Set in configureFlutterEngine and passed to the helper in onDestroy; stays null if
     * configuration never ran.
     */
    private FlutterEngine flutterEngine;
    private FlutterIntentConfig intentConfig;
    private FlutterHelper flutterHelper;
    /**
     * Cleared by the first getResources call made while the care service is enabled, so only that
     * call skips the stack inspection.
     */
    private boolean isFirstResourcesCall = true;

    /**
     * 读取入参
     */
    private void readIntentConfig(Activity activity) {
        // With no activity, intent or "EXTRA_INTENT_CONFIG" extra, intentConfig stays null and the
        // helper is built with null.
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        if (activity.getIntent().getSerializableExtra("EXTRA_INTENT_CONFIG") != null) {
            intentConfig = (FlutterIntentConfig) SerializableUtils.convert(activity.getIntent().getSerializableExtra("EXTRA_INTENT_CONFIG"));
        }
    }

    /**
     * Writes density and scaledDensity to the same value, so sp-based text scales exactly like dp
     * sizes. The DisplayMetrics object is changed in place, so every later reader of these
     * Resources sees the new values.
     */
    private void applyDensity(DisplayMetrics displayMetrics, float density) {
        if (displayMetrics.density != density) {
            displayMetrics.density = density;
        }
        if (displayMetrics.scaledDensity != density) {
            displayMetrics.scaledDensity = density;
        }
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        AppLog.e("YZJFlutterContainerAct", "------provideFlutterEngine------");
        // Runs while FlutterActivity is being created and before configureFlutterEngine, so
        // flutterHelper is normally in place when the engine is configured.
        readIntentConfig(this);
        flutterHelper = new FlutterHelper(intentConfig, "main", this, this);
        return flutterHelper.createEngine();
    }

    @NonNull
    @Override
    protected BackgroundMode getBackgroundMode() {
        // Transparent mode makes FlutterActivity draw through a TextureView, which is one of the
        // caller frames getResources looks for.
        return BackgroundMode.transparent;
    }

    /**
     * 引擎配置完成后附加到flutterHelper
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        AppLog.e("YZJFlutterContainerAct", "------configureFlutterEngine------");
        this.flutterEngine = flutterEngine;

        // If no helper was created, the engine is kept but no messenger is attached.
        if (flutterHelper != null) {
            flutterHelper.attachEngine(flutterEngine.getDartExecutor().getBinaryMessenger());
        }
    }

    @Override
    public Resources getResources() {
        // The chosen density is applied on every call, because an earlier call may have left the
        // zoomed value in the shared metrics.
        Resources resources = super.getResources();
        float normalDensity = ICareService.Companion.getInstance().normalDensity();

        if (!ICareService.Companion.getInstance().isEnable()) {
            //大字模式关闭时使用正常density
            applyDensity(resources.getDisplayMetrics(), normalDensity);
            return resources;
        }

        // The first call made while enabled always gets normal density. Only later calls reach the
        // stack check.
        if (isFirstResourcesCall) {
            isFirstResourcesCall = false;
            applyDensity(resources.getDisplayMetrics(), normalDensity);
            return resources;
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        AppLog.e("YZJFlutterContainerAct", "getResources: start and stack length=" + stackTrace.length);

        // 根据调用栈判断调用方：Flutter视图使用正常density，原生Dialog使用放大后的density
        if (stackTrace.length > 4) {
            // Scans frame indices 3 up to 10, or fewer on a short stack. With 6 frames it checks 3
            // to 5; with 30 frames it checks 3 to 10. The first matching frame decides, so the
            // nearest listed caller wins.
            for (int i = 3; i < Math.min(11, stackTrace.length); i++) {
                StackTraceElement frame = stackTrace[i];
                AppLog.e("YZJFlutterContainerAct", "getResources: stackTrace index=" + i + " " + frame.getClassName() + "." + frame.getMethodName());
                if (TextUtils.equals(frame.getClassName(), "android.view.TextureView") ||
                        TextUtils.equals(frame.getClassName(), "io.flutter.embedding.android.FlutterView") ||
                        (TextUtils.equals(frame.getClassName(), "android.app.Activity") && TextUtils.equals(frame.getMethodName(), "setContentView"))) {
                    AppLog.e("YZJFlutterContainerAct", "getResources: find TextureView or FlutterView or setContentView,index=" + i);
                    applyDensity(resources.getDisplayMetrics(), normalDensity);
                    return resources;
                } else if (TextUtils.equals(frame.getClassName(), "android.app.Dialog")) {
                    AppLog.e("YZJFlutterContainerAct", "getResources: find Native,index=" + i);
                    // For example, a normal density of 2.0 and a zoom of 1.25 give dialogs a
                    // density and scaledDensity of 2.5.
                    applyDensity(resources.getDisplayMetrics(), normalDensity * ICareService.Companion.getInstance().currentZoom());
                    return resources;
                }
            }
        }
        // When no frame matches, the metrics are left as the previous call set them, either normal
        // or zoomed.
        AppLog.e("YZJFlutterContainerAct", "getResources: find no,normalDensity=" + resources.getDisplayMetrics().density);
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs before FlutterActivity creates and configures
        // the engine and view.
        ICareService.Companion.getInstance().onActivityCreated(this);
        super.onCreate(savedInstanceState);
        AppLog.e("YZJFlutterContainerAct", "------onCreate------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.e("YZJFlutterContainerAct", "------onDestroy------");
        if (flutterHelper != null) {
            // flutterEngine may still be null here if configureFlutterEngine was never reached.
            flutterHelper.releaseEngine(flutterEngine);
        }
    }

}
