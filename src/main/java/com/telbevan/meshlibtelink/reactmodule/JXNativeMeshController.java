/*
 * Exposes mesh command sending to JavaScript as JXNativeMeshController, forwarding each call to a
 * NativeMeshController obtained at construction. doInit hands over the React context, initialises
 * the delegate and creates a Handler. The send methods pass opcodes, destination addresses and
 * JavaScript parameter arrays through without conversion.
 */
package com.telbevan.meshlibtelink.reactmodule;

import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.telbevan.meshlibtelink.native_api.NativeMeshController;

public class JXNativeMeshController extends AbsJXNativeMesh {

    private static final String TAG = "JXNativeMeshController";

    private static final String MODULE_NAME = "JXNativeMeshController";
    private NativeMeshController nativeMeshController = NativeMeshController.getInstance();

    private static final int MIN_SEND_INTERVAL = 300;                       // 命令间隔最少时间
    /**
     * Created lazily by doInit and kept across later doInit calls.
     */
    private Handler mHandler = null;


    public JXNativeMeshController(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void doInit() {
        // The context is given to the delegate before its doInit runs.
        nativeMeshController.setReactContext(reactContext);
        nativeMeshController.doInit();

        if (mHandler == null) {
            // A Handler built with no arguments binds to the looper of the thread that runs
            // doInit.
            mHandler = new Handler();
        }
    }

    @ReactMethod
    public void destroy() {
        nativeMeshController.destroy();
    }

    @ReactMethod
    public void setCommandPeriod(int period) {
        nativeMeshController.setCommandPeriod(period);
    }

    @ReactMethod
    public void sendCommandNoResponse(int opcode, int destAddress, ReadableArray params) {
        // Only the opcode and destination are logged, not the params array.
        Log.i(TAG, "sendCommandNoResponse: " + "ops:" + opcode + " devAddress:" + destAddress);

        nativeMeshController.sendCommandNoResponse(opcode, destAddress, params);
    }

    @ReactMethod
    public void sendCommandNoResponseImmediate(int opcode, int destAddress, ReadableArray params) {
        nativeMeshController.sendCommandNoResponseImmediate(opcode, destAddress, params);
    }

    @ReactMethod
    public void sendCommandNoResponseToMultiTarget(int opcode, ReadableArray destAddressArray, ReadableArray params, boolean immediate) {
        // One opcode and one params array go with a whole array of addresses, and the immediate
        // flag is passed through to the delegate.
        nativeMeshController.sendCommandNoResponseToMultiTarget(opcode, destAddressArray, params, immediate);
    }

    @ReactMethod
    public void sendDiverseCommandNoResponseToMultiTarget(ReadableArray opcodeArray, ReadableArray destAddressArray
            , ReadableArray paramsArray, boolean immediate) {
        // Unlike the single-opcode variant, opcodes and params also arrive as arrays, and all
        // three are forwarded unchanged.
        nativeMeshController.sendDiverseCommandNoResponseToMultiTarget(opcodeArray, destAddressArray, paramsArray, immediate);
    }
}
