package com.telbevan.smarthome;

import com.telbevan.smarthome.activity.BaseReactActivity;

/**
 * The launch activity, registered with the router as "JxSmartHome".
 */
public class MainActivity extends BaseReactActivity {
}
