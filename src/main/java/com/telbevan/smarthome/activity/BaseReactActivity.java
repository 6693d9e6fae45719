/*
 * Empty subclass of SplashActivity, adding no behaviour of its own.
 */
package com.telbevan.smarthome.activity;

import com.reactnativenavigation.controllers.SplashActivity;

public class BaseReactActivity extends SplashActivity {
}
