/*
 * Chat message kinds, each tied to a string code. toString returns the code, and getTYPE maps a
 * code back to its kind.
 */
package com.ixrovio.dating.message.xmpp;

public enum MessageType {
    CHAT("0"),//普通对话
    IMAGE("1"),//图片消息
    SYS_INFO("2"),//对话框通知消息
    FEEDBACK("3"),//客服消息
    TXT("4"),//红文字消息
    UNDEFINED("-1");//未定义

    private String name;

    MessageType(String name) {
        this.name = name;
    }

    public static MessageType getTYPE(String name) {
        for (MessageType type : MessageType.values()) {
            // A null or unknown code matches no entry, so UNDEFINED is returned.
            if (type.name.equals(name))
                return type;
        }
        return UNDEFINED;
    }

    @Override
    public String toString() {
        return name;
    }
}
