/*
 * Mutable holder for a conversation ID, a title, an ImMessage and a sender string, filled through
 * setters and read through getters. No field is checked or given a default, so any field that is
 * never set stays null.
 */
package im.client;

import gp.ImMessage;

public class ChatInfo {

    /**
     * 渠道ID
     */
    private String conversationId;

    /**
     * 标题
     */
    private String title;
    /**
     * 消息体
     */
    private ImMessage message;

    /**
     * 消息的发送者
     */
    private String sender;


    public String getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }

    public ImMessage getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(ImMessage message) {
        this.message = message;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
