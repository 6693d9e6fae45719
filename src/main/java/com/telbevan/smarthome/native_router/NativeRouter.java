/*
 * Lets JS open and close Android screens. push and pushForResult resolve a route name through
 * ActivityRegister and attach string params under VC_PARAMS; the opened screen reads them with
 * getIntentParams. popWithResult returns a map to the caller, and the caller learns of it through
 * onActivityResult, which emits an event to JS. Picking a picture uses a private request code so
 * its result is reported as PICK_PIC rather than PUSH_FOR_RESULT. Most calls act on the current
 * activity and assume one exists.
 */
package com.telbevan.smarthome.native_router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Iterator;

public class NativeRouter extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String MODULE_NAME = "NativeRouter";
    private static final String TAG = "NativeRouter";

    private ReactApplicationContext reactContext;
    private final static String PARAMS_KEY = "VC_PARAMS";
    /**
     * pushForResult callers should avoid reusing this code, since onActivityResult treats any
     * result carrying it as a picture pick.
     */
    private final static int PICK_PIC_REQUEST_CODE = 0x7F1C;

    public NativeRouter(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Without this registration onActivityResult is never called and no result events reach
        // JS.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    private void startActivity(Intent intent) {
        // Launched from the application context rather than an activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        reactContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        // With no current activity nothing starts and no result event ever follows.
        if (getCurrentActivity() != null) {
            getCurrentActivity().startActivityForResult(intent, requestCode);
        }
    }

    @ReactMethod
    public void pushPickPicture() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                PICK_PIC_REQUEST_CODE);
    }

    @ReactMethod
    public void launchHome() {
        // Opens the home screen, sending this app to the background.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory("android.intent.category.HOME");
        startActivity(i);
    }

    @ReactMethod
    public void pushLocationServiceSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void pushForResult(String target, int code, ReadableArray params){
        Intent intent = genCommonIntent(target, params);
        if (intent != null) {
            startActivityForResult(intent, code);
        }
    }

    @ReactMethod
    public void push(String target, ReadableArray params){
        Intent intent = genCommonIntent(target, params);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @ReactMethod
    public void popWithResult(ReadableMap readableMap) {
        Intent intent = new Intent();
        intent.putExtras(Arguments.toBundle(readableMap));
        getCurrentActivity().setResult(Activity.RESULT_OK, intent);
        getCurrentActivity().finish();
    }

    /**
     * Sends each result to JS as a PICK_PIC event with the picked image's uri, or a PUSH_FOR_RESULT event with
     * the popped params.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        WritableMap map = Arguments.createMap();
        map.putInt("requestCode", requestCode);
        map.putInt("resultCode", resultCode);
        // A cancelled pick usually has null data, so the event then carries only the two codes.
        boolean pickPic = requestCode == PICK_PIC_REQUEST_CODE;
        if (data != null && pickPic) {
            map.putString("uri", data.getDataString());
        } else if (data != null && data.getExtras() != null) {
            map.putMap("params", Arguments.fromBundle(data.getExtras()));
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(pickPic ? ActionType.PICK_PIC : ActionType.PUSH_FOR_RESULT, map);
    }

    @ReactMethod
    public void pop() {
        // Behaves like the back button on the current screen.
        getCurrentActivity().onBackPressed();
    }

    @ReactMethod
    public void getIntentParams(Callback callback) {
        Activity activity = getCurrentActivity();
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        // With no extras or no VC_PARAMS list, the callback runs with no arguments; otherwise it
        // receives the strings in order.
        ArrayList<String> paramsArray = extras == null ? null : extras.getStringArrayList(PARAMS_KEY);
        if (paramsArray == null) {
            callback.invoke();
        }
        else {
            WritableArray array = Arguments.createArray();
            Iterator<String> iterator = paramsArray.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                array.pushString(str);
            }
            callback.invoke(array);
        }
    }

    /**
     * Returns null for an unregistered target. Each param is read as a string, and an empty array
     * still attaches an empty list.
     */
    private Intent genCommonIntent(String target, ReadableArray params) {
        Intent intent = null;
        Class aClass = ActivityRegister.activityMap.get(target);
        if (aClass != null) {
            intent = new Intent(getCurrentActivity(), aClass);
            Bundle bundle = new Bundle();
            ArrayList<String> strings = new ArrayList<>();
            for(int i=0;i<params.size();i++) {
                strings.add(params.getString(i));
            }
            bundle.putStringArrayList(PARAMS_KEY, strings);
            intent.putExtras(bundle);
        }
        return intent;
    }
}
