/*
 * Action names; NativeRouter emits PICK_PIC and PUSH_FOR_RESULT as event names for activity
 * results.
 */
package com.telbevan.smarthome.native_router;

public class ActionType {
    public static final String PUSH = "PUSH";
    public static final String PUSH_FOR_RESULT = "PUSH_FOR_RESULT";
    public static final String PICK_PIC = "PICK_PIC";
}
