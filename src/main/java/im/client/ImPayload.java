/*
 * Public-field holder for an int type, an int count and a content string, all set by its one
 * constructor.
 */
package im.client;

public class ImPayload {
    /**
     * 消息类型
     */
    public int type;
    public int count;
    /**
     * 消息的内容部分
     */
    public String content;

    public ImPayload(int type, int count, String content) {
        this.type = type;
        this.count = count;
        this.content = content;
    }
}
