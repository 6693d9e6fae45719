/*
 * Relays raw mesh commands from React Native to the light service and turns local
 * ACTION_NOTIFICATION broadcasts into bridge events, as a singleton. doInit registers the receiver
 * and creates the message handler once, guarded by a static flag that destroy clears. The
 * multi-target senders do not send directly: they wrap each command in a message queued on
 * MHandler, and handleMessage passes each one to a single-target send method in queue order on the
 * handler's thread.
 */
package com.telbevan.meshlibtelink.native_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.telbevan.meshlibtelink.TelinkLightService;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.telink.bluetooth.light.NotificationInfo;

import java.lang.ref.WeakReference;

public class NativeMeshController extends BaseNativeMesh {
    private static final String TAG = "NativeMeshController";
    /**
     * Static and public, so it lives apart from the instance; destroy resets it, and the next
     * doInit registers a fresh receiver and replaces the handler.
     */
    public volatile static boolean isInitialized = false;

    private NotifyReceiver notifyReceiver;

    /**
     * Created lazily in getInstance, which takes the lock on the NativeMesh class object, not on
     * this class.
     */
    private static NativeMeshController mInstance;
    /**
     * Message what codes: the first routes to the immediate send, the second to the normal send.
     */
    private final static int SEND_COMMAND_IMMEDIATE = 100;
    private final static int SEND_COMMAND = 101;

    /**
     * Stays null until doInit runs, so the multi-target senders need doInit first.
     */
    private static MHandler mHandler = null;

    public static NativeMeshController getInstance() {
        synchronized (NativeMesh.class) {
            if (mInstance == null) {
                mInstance = new NativeMeshController();
            }
        }
        return mInstance;
    }

    private NativeMeshController() {
    }

    public void doInit() {
        Log.i(TAG, "doInit: isInitialized:" + NativeMeshController.isInitialized);
        if (!NativeMeshController.isInitialized) {
            NativeMeshController.isInitialized = true;
            notifyReceiver = new NotifyReceiver();
            //注册广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.telink.bluetooth.light.ACTION_NOTIFICATION");

            LocalBroadcastManager.getInstance(reactContext).registerReceiver(notifyReceiver, filter);
            // Bound to the Looper of the thread that calls doInit, which is where queued commands
            // later run.
            mHandler = new MHandler(this);
        }
    }

    /**
     * set command period
     *
     * @param commandPeriod
     */
    public void setCommandPeriod(int commandPeriod) {
        // Sets the period on the library's shared default AdvanceStrategy rather than on this
        // instance.
        AdvanceStrategy.getDefault().setCommandPeriod(commandPeriod);
    }

    public void sendCommandNoResponse(int ops, int devAddress, ReadableArray readableArray) {
        TelinkLightService.Instance().sendCommandNoResponse((byte) ops, devAddress, getByteArrayFromReadableArray(readableArray));
    }

    public void sendCommandNoResponseImmediate(int ops, int devAddress, ReadableArray readableArray) {
        TelinkLightService.Instance().sendCommandNoResponseImmediate((byte) ops, devAddress, getByteArrayFromReadableArray(readableArray));
    }

    public void sendCommandNoResponseToMultiTarget(int ops, ReadableArray devAddressList, ReadableArray data, boolean immediate) {
        // The same data array goes to every address, and an empty address list queues nothing;
        // addresses [1, 2] with immediate false queue two SEND_COMMAND messages, sent to 1 and
        // then to 2.
        for (int i = 0; i < devAddressList.size(); i++) {
            DataWrapper dataWrapper = new DataWrapper(ops, devAddressList.getInt(i), data);
            Message message = mHandler.obtainMessage(immediate ? SEND_COMMAND_IMMEDIATE : SEND_COMMAND, dataWrapper);
            mHandler.sendMessage(message);
        }
    }

    public void sendDiverseCommandNoResponseToMultiTarget(ReadableArray opsList, ReadableArray devAddressList, ReadableArray data, boolean immediate) {
        // Indexes all three arrays by the length of opsList, so devAddressList and data need at
        // least that many entries; entry i pairs opsList[i] with devAddressList[i] and data[i],
        // which is itself a byte array.
        for (int i = 0; i < opsList.size(); i++) {
            DataWrapper dataWrapper = new DataWrapper(opsList.getInt(i), devAddressList.getInt(i), data.getArray(i));
            Message message = mHandler.obtainMessage(immediate ? SEND_COMMAND_IMMEDIATE : SEND_COMMAND, dataWrapper);
            mHandler.sendMessage(message);
        }
    }

    private static class MHandler extends Handler {
        /**
         * Held weakly so queued messages do not by themselves keep the controller reachable.
         */
        private WeakReference<NativeMeshController> ref = null;

        public MHandler(NativeMeshController controller) {
            ref = new WeakReference<NativeMeshController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_COMMAND_IMMEDIATE:
                    DataWrapper w = (DataWrapper) msg.obj;
                    ref.get().sendCommandNoResponseImmediate(w.ops, w.address, w.data);
                    break;
                case SEND_COMMAND:
                    DataWrapper dw = (DataWrapper) msg.obj;
                    ref.get().sendCommandNoResponse(dw.ops, dw.address, dw.data);
                    break;
            }
        }
    }

    private class DataWrapper {
        public int ops;
        public int address;
        /**
         * The array is kept as is and turned into bytes only when the handler sends it.
         */
        public ReadableArray data;

        public DataWrapper(int ops, int address, ReadableArray data) {
            this.ops = ops;
            this.address = address;
            this.data = data;
        }
    }

    public void destroy() {
        // Only the receiver is removed; the handler stays and messages already queued are still
        // sent.
        LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(notifyReceiver);
        NativeMeshController.isInitialized = false;
    }

    class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            switch (intent.getAction()) {
                case "com.telink.bluetooth.light.ACTION_NOTIFICATION":
                    NotificationInfo notifyInfo = intent.getParcelableExtra("com.telink.bluetooth.light.EXTRA_NOTIFY");
                    // The NotificationInfo parcel from the broadcast is logged and forwarded
                    // unchanged as a bridge event.
                    Log.i(TAG, "ACTION_NOTIFICATION:" + notifyInfo.toString());
                    sendNotificationEvent(notifyInfo);
                    break;
            }
        }
    }


}
