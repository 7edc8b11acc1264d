/*
 * Contract for an IM session: it is initialised with a Context and an ImMessage and later
 * released, takes chat info, control listeners, a message handler and a notifier from the page
 * side, and returns the callback, sender, audio and recording objects that callers use.
 */
package im.client;

import android.content.Context;

import ap.ImControlListener;
import ap.MessageHandler;
import cp.AudioHandler;
import cp.ImCallback;
import cp.MessageSender;
import cp.Recorder;
import gp.ImMessage;
import pp.Notifier;

public interface ImSessionHandler {

    void init(Context context, ImMessage message);

    void release();

    /**
     * 渠道刷新带参数
     */
    void setChatInfo(ChatInfo info);

    /**
     * 更新渠道信息
     */
    void updateChatInfo(ChatInfo info);

    /**
     * 通过这个方法，可以将im的控制映射到页面
     * example: 例如实现已读，未读等UI bool
     *
     * @param listener im控制监听者
     */
    void setListener(ImControlListener listener);


    /**
     * IM的回调监听
     */
    ImCallback getCallback();

    /**
     * 获取消息发送者
     */
    MessageSender getMessageSender();

    AudioHandler getAudioHandler();

    void setMessageHandler(MessageHandler handler);

    Recorder getRecorder();

    void setNotifier(Notifier notifier);


    void setDebug(boolean enabled);

    void setOnline(boolean isOnline);
}
