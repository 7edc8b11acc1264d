/*
 * Abstract base for an IM session handler whose shared instance is created lazily as a YunIMMars
 * by getInstance. Static fields hold the SDK version string and the debug and trace switches;
 * public fields hold the context, app key and the listener, sender, audio and recorder objects.
 */
package im.client;

import android.content.Context;

import com.galvonex.imsdk.core.impl.YunIMMars;

import cp.AudioHandler;
import cp.ImCallback;
import cp.MessageSender;
import cp.Recorder;

/**
 * SDK客户端的基础定义类，单例实例为 YunIMMars
 */

public abstract class ImClient implements ImSessionHandler {

    /**
     * sdk 版本号
     */
    public static String sdkVersion = "";

    /**
     * 是否开启debug日志
     */
    public static boolean debugEnabled;

    /**
     * 是否开启追踪日志
     */
    public static boolean traceEnabled;

    /**
     * 单例实例
     */
    protected static volatile ImClient instance;
    public Context context;

    public String appKey;
    public ImCallback listener;
    public MessageSender messageSender;
    public AudioHandler audioHandler;
    public Recorder recorder;


    public abstract void setBackground(boolean isBackground);

    /**
     * Checks once without the lock; createInstance repeats the check under YunIMMars's class lock,
     * and the volatile field makes the new instance visible to threads that skip the lock.
     */
    public static ImClient getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static void createInstance() {
        synchronized (YunIMMars.class) {
            if (instance == null) {
                instance = new YunIMMars();
            }
        }

    }


}
