/*
 * Pairs a scanned Bluetooth device with a string giving when it was last seen, and makes the pair
 * Parcelable so it can be passed between Android components. writeToParcel writes the device and
 * then the string. The protected Parcel constructor reads them back in that same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/*
   蓝牙扫描列表的实体类，
     记录蓝牙最后一次扫描到的时间，用于显示
     */
public class PenBean implements Parcelable{

    private BluetoothDevice bluetoothDevice;
    private String lastTime;//最后一次扫描到的时间

    public PenBean(BluetoothDevice bluetoothDevice, String lastTime) {
        this.bluetoothDevice = bluetoothDevice;
        this.lastTime = lastTime;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning no special contents such as file descriptors are flagged in the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in PenBean(Parcel), device first and then
        // lastTime, or the fields come back wrong.
        dest.writeParcelable(this.bluetoothDevice, flags);
        dest.writeString(this.lastTime);
    }

    protected PenBean(Parcel in) {
        // Passes BluetoothDevice's class loader so that the nested Parcelable can be recreated
        // from the parcel.
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.lastTime = in.readString();
    }

    public static final Parcelable.Creator<PenBean> CREATOR = new Parcelable.Creator<PenBean>() {
        @Override
        public PenBean createFromParcel(Parcel source) {
            return new PenBean(source);
        }

        @Override
        public PenBean[] newArray(int size) {
            return new PenBean[size];
        }
    };

    @Override
    public String toString() {
        return "PenBean{" +
                "bluetoothDevice=" + bluetoothDevice +
                ", lastTime='" + lastTime + '\'' +
                '}';
    }
}
