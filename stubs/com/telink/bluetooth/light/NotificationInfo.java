// Stand-in for the Telink BLE mesh SDK (no registry serves it): a lamp's notification, sent as a Parcelable extra.
package com.telink.bluetooth.light;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfo implements Parcelable {
    public int opcode;
    public int src;
    public byte[] params = new byte[0];

    public static final Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            NotificationInfo info = new NotificationInfo();
            info.opcode = in.readInt();
            info.src = in.readInt();
            info.params = in.createByteArray();
            return info;
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(opcode);
        dest.writeInt(src);
        dest.writeByteArray(params);
    }
}
