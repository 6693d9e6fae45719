/*
 * Maps route names sent from JS to activity classes for NativeRouter to launch. Only JX_SMART_HOME
 * is registered in the static block, so any other name yields no intent and the push call does
 * nothing.
 */
package com.telbevan.smarthome.native_router;

import com.telbevan.smarthome.MainActivity;

import java.util.HashMap;

public class ActivityRegister {

    /**
     * A mutable static map, filled once in the static block when the class loads.
     */
    public static HashMap<String, Class> activityMap = new HashMap<>();

    public class Activities {
        public final static String JX_SMART_HOME = "JxSmartHome";
        public final static String VC_DEVICE_ADD = "VCDeviceAdd";
        public final static String VC_DEVICE_CONTROL = "VCDeviceControl";
        public final static String VC_GROUP_MSG = "VCGroupMsg";
        public final static String VC_MAIN = "VCMain";
        public final static String VC_ACCOUNT = "VCAccount";
    }

    static {
        activityMap.put(ActivityRegister.Activities.JX_SMART_HOME, MainActivity.class);
    }

}
