/*
 * Pairs a BluetoothDevice with a serial-number string. Both are set once in the constructor and
 * are only read afterwards through the getters.
 */
package com.xh.starloop.mvp.usercenter.model.dto;

import android.bluetooth.BluetoothDevice;

public class ScanBlutoothBean {

    /**
     * 蓝牙返回数据
     * */
    BluetoothDevice device;
    /**
     * sn码
     * */
    String deviceSn;

    public ScanBlutoothBean(BluetoothDevice device, String deviceSn) {
        this.device = device;
        this.deviceSn = deviceSn;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

}
