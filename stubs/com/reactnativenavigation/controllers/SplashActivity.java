// Stand-in for react-native-navigation's SplashActivity (its npm package is source that needs Android libraries that
// no registry here serves): a plain Activity that shows a plain splash view.
package com.reactnativenavigation.controllers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splashView = new View(this);
        splashView.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0x8C));
        setContentView(splashView);
    }
}
