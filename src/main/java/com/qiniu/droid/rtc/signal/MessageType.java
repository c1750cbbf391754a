package com.qiniu.droid.rtc.signal;

/**
 * 信令消息类型，getName() 为消息中的 type 字段
 */
public enum MessageType {
    JOIN_ROOM("join-room"),
    LEAVE_ROOM("leave-room"),
    ON_USER_JOIN("on-user-join");

    private final String name;

    MessageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The type named in a message, or null when unknown. */
    static MessageType fromName(String name) {
        for (MessageType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
