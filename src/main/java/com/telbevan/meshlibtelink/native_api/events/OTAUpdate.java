/*
 * Keys and event names for over-the-air firmware updates: item, version and file keys, plus
 * timeout, finish and progress events; the completion constant holds the string UPDATE_FINISH, not
 * its own name.
 */
package com.telbevan.meshlibtelink.native_api.events;

public class OTAUpdate {

    public static final String EXISTITEM = "existItem";
    public static final String VERSION = "version";
    public static final String FILEPATH = "file";

    public static final String UPDATE_TIMEOUT = "UPDATE_TIMEOUT"; // 更新超时
    public static final String UPDATE_COMPLETED = "UPDATE_FINISH"; // ota 更新完成
    public static final String UPDATE_PROGRESS = "PROGRESS";

    // progress
    public static final String PROGRESS = "Progress";
}
