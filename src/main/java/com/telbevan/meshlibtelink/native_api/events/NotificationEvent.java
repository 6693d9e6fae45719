/*
 * Event names for key notification data and for connection online-status reports.
 */
package com.telbevan.meshlibtelink.native_api.events;

public class NotificationEvent {
    /**
     * 通知关键数据
     */
    public static final String NOTIFICATION = "NOTIFICATION";

    /**
     * 通知链接状态
     */
    public static final String ONLINE_STATUS = "ONLINE_STATUS";
}
