/*
 * Finds nearby devices over Bluetooth LE, connects to the one the user picks, and relays Wi-Fi
 * credentials to it over GATT. Each scan record is turned into a hex string and parsed by
 * initdata; records whose checksum matches add a serial-numbered entry to the popup list. Choosing
 * an entry runs connect(), which discovers services, enables notifications and asks for an MTU of
 * 250; after that NetworkConnectActivity is opened. That screen's broadcasts reach
 * NetwokingBrocast, which packs an Action with getByte and writes it with sendData; replies come
 * back through MyHandler as "network_loading" broadcasts.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.xh.starloop.R;
import com.xh.starloop.StarLoopApplication;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.usercenter.adapter.BluetoothPopAdapter;
import com.xh.starloop.mvp.usercenter.model.dto.Action;
import com.xh.starloop.mvp.usercenter.model.dto.DataInfo;
import com.xh.starloop.mvp.usercenter.model.dto.ScanBlutoothBean;
import com.xh.starloop.mvp.usercenter.ui.view.LoadingDialog;
import com.xh.starloop.util.BytesUtils;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.ToastUtils;
import com.xh.starloop.view.MyDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The flags below are written from GATT callbacks and read by MyHandler and mRunnable, so all
 * connection outcomes are decided on the handler's thread.
 */
public class NetworkingModeActivity extends BaseAppCompatActivity {
    RecyclerView bluetoothRecy;
    private MyHandler mHandler;
    PopupWindow popupWindow;
    BluetoothPopAdapter popAdapter;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Shared with the popup adapter, so entries added here appear once notifyDataSetChanged runs;
     * each serial appears at most once.
     */
    private ArrayList<ScanBlutoothBean> deviceList = new ArrayList<>();
    LoadingDialog loadingDialog;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Only one connection is kept: connect() closes any previous one before opening another, and
     * onDestroy closes the last.
     */
    private BluetoothGatt mBluetoothGatt;

    private final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final UUID CHARACTERISTIC_READ_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    Button nextStep;
    /**
     * Set on STATE_CONNECTED and cleared on disconnect; mRunnable needs it to go on to the next
     * screen.
     */
    boolean isConnectSuccess = false;
    /**
     * Marks that service discovery succeeded, so the 20-second timeout (message 100) can tell a
     * stall before discovery from one after it.
     */
    boolean isDisconverService = false;
    /**
     * True only when the device accepted exactly 250 as the MTU; mRunnable needs it, and a
     * disconnect clears it.
     */
    boolean isSetMtu = false;

    NetwokingBrocast netwokingBrocast;
    private String deviceSn;
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private static final int REQUEST_CODE_SCAN_LOCATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networking_mode);
        // The handler is created on the main thread, so scan timeouts, GATT results and mRunnable
        // are all handled there.
        mHandler = new MyHandler(this);
        initView();
        initBluetoothDevice();
        netwokingBrocast = new NetwokingBrocast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_bluetooth");
        // Only broadcasts sent from inside this app can reach the receiver; the actions it builds
        // are sent by sendData.
        registerReceiver(netwokingBrocast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void initBluetoothDevice() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
            // From API 23 a scan finds nothing until coarse location is granted, so it is asked for
            // now and the scan runs again once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_SCAN_LOCATION);
            }
            // enable() is asynchronous: the scanner is null until Bluetooth is on, and message 0
            // starts the scan then.
            if (bluetoothAdapter.getBluetoothLeScanner() != null)
                bluetoothAdapter.getBluetoothLeScanner().startScan(scaleCallback);
            mHandler.removeMessages(0);
            // One 10-second scan window; message 0 stops the scan then, and restarts it if nothing
            // was found.
            mHandler.sendEmptyMessageDelayed(0, 10000L);
        } else {
            Toast.makeText(this, R.string.device_not_support, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        findViewById(R.id.network_mode_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextStep = findViewById(R.id.network_mode_next);
        nextStep.setEnabled(false);
        // The button stays disabled until initdata adds the first device, so the popup never opens
        // with an empty list.
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("devuser", "deviceList=" + deviceList.size());
                // Dims the activity to 40% alpha while the device list is shown; the dismiss
                // listener restores full alpha.
                if (!popupWindow.isShowing()) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.4f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                    popupWindow.showAtLocation((View) findViewById(R.id.networkingmode_main), Gravity.BOTTOM, 0, 0);
                }
            }
        });

        View popView = LayoutInflater.from(this).inflate(R.layout.bluetooth_popwindow_layout, null);
        // The popup is full width and 600 pixels tall, and the outside-touchable setting lets a
        // tap outside close it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, 600);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        //popupWindow添加popview关闭的事件，主要是实现关闭时改变背景的透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        bluetoothRecy = popView.findViewById(R.id.bluetooth_pop_recy);
        popAdapter = new BluetoothPopAdapter(deviceList);
        popAdapter.setListener(new BluetoothPopAdapter.OnItemOnclickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen device and serial are stored before any permission check, so the
                // permission callback can call connect() on the same device.
                mBluetoothDevice = deviceList.get(position).getDevice();
                deviceSn = deviceList.get(position).getDeviceSn();
                popupWindow.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //如果 API level 是大于等于 23(Android 6.0) 时
                    //判断是否具有权限
                    if (ContextCompat.checkSelfPermission(NetworkingModeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 判断是否需要向用户解释为什么需要申请该权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(NetworkingModeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(NetworkingModeActivity.this, R.string.scan_bluetooth_need_location, Toast.LENGTH_SHORT).show();
                        }
                        ActivityCompat.requestPermissions(NetworkingModeActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
                    }else {
                        connect();
                    }
                }else {
                    connect();
                }
            }
        });
        bluetoothRecy.setLayoutManager(new LinearLayoutManager(this));
        bluetoothRecy.addItemDecoration(new MyDividerItemDecoration(this,RecyclerView.VERTICAL,(int)this.getResources().getDimension(R.dimen.px2dp), R.color.line_color));
        bluetoothRecy.setItemAnimator(new DefaultItemAnimator());
        bluetoothRecy.setAdapter(popAdapter);
    }

    /**
     * Two request codes share one location permission. Code 1 resumes the pending connect() after
     * the user grants it; code 2 only restarts the scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_COARSE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    connect();
                } else {
                    ToastUtils.INSTANCE.showToast(NetworkingModeActivity.this,getResources().getString(R.string.need_location_permission));
                }
                break;
            case REQUEST_CODE_SCAN_LOCATION:
                // Message 0 stops the scan that found nothing and starts it again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pending timeout is removed first, so the immediate message 0 runs only
                    // once.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a dialog whose button opens the system Bluetooth settings and then closes the dialog.
     */
    private void showDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.bluetooth_dailog_layout, null);
        final Dialog dialogCheckNotify = new Dialog(this);
        dialogCheckNotify.setContentView(dialogView);
        dialogView.findViewById(R.id.bluetooth_dialog_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                dialogCheckNotify.dismiss();
            }
        });
        dialogCheckNotify.show();
        //适配屏幕尺寸
        Window dialogWindow = dialogCheckNotify.getWindow();
        // The background is made transparent and the window is given a fixed size from dimension
        // resources, centred on screen.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.height = (int) NetworkingModeActivity.this.getResources().getDimension(R.dimen.px380dp);
        p.width = (int) NetworkingModeActivity.this.getResources().getDimension(R.dimen.px600dp);
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
    }

    /**
     * Callback for the LE scan started in initBluetoothDevice and again by message 0; batch
     * results and failures have no handling here.
     */
    private ScanCallback scaleCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            StringBuilder log = new StringBuilder();
            byte[] bytes = result.getScanRecord().getBytes();
            if (bytes == null) return;
            for (byte b : bytes) {
                // Upper-case two-digit hex per byte, which initdata then strips of spaces and
                // matches against "0E0D" and "FF".
                log.append(String.format("%02X ", b));
            }
            initdata(log.toString(), result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is dropped and closed before the scan stops, so no GATT callback runs for
        // a dead screen.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            try {
                // The try lets teardown finish even if the scanner is missing, because Bluetooth
                // is off, or if stopping the scan throws.
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scaleCallback);
            }catch (Exception e){}
        }
        mBluetoothGatt = null;
        if (netwokingBrocast != null)
            unregisterReceiver(netwokingBrocast);
        // Removes any pending scan timeout, connection timeout, disconnect notice or mRunnable, so
        // none of them runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Message codes: 0 ends a scan window, 1 carries a parsed DataInfo, 2 reports a parse failure,
     * 100 is the 20-second connection timeout and 101 a disconnect.
     */
    class MyHandler extends Handler {
        WeakReference<NetworkingModeActivity> target;

        /**
         * The activity is held weakly, and handleMessage returns early once it has been collected.
         */
        MyHandler(NetworkingModeActivity target) {
            this.target = new WeakReference<NetworkingModeActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetworkingModeActivity activity = target.get();
            if (activity == null) return;
            switch (msg.what) {
                case 0:
                    // 10-second scan window. If nothing was found, scanning restarts, but no new
                    // timer is posted, so that scan runs until onDestroy stops it. While Bluetooth
                    // is still off there is no scanner and nothing to stop or start.
                    if (bluetoothAdapter.getBluetoothLeScanner() == null) break;
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scaleCallback);
                    if (deviceList.size() < 1) {
                        bluetoothAdapter.getBluetoothLeScanner().startScan(scaleCallback);
                    }
                    break;
                case 1:
                    DataInfo packetInfo = (DataInfo) msg.obj;
                    Intent intent = new Intent();
                    intent.setAction("network_loading");
                    intent.putExtra("what", 1);
                    // Only replies to action 1200 are forwarded; arg1 of 0 counts as success, and
                    // the serial of the chosen device is sent with it.
                    if (packetInfo.getAction().action == 1200) {
                        if (packetInfo.getAction().arg1 == 0) {
                            intent.putExtra("isConnectSuccess", true);
                            intent.putExtra("deviceSn", "" + deviceSn);
                        } else {
                            intent.putExtra("isConnectSuccess", false);
                        }
                        sendBroadcast(intent);
                    }
                    break;
                // A notification that could not be parsed as a DataInfo is reported as a failed
                // connection.
                case 2:
                    Intent intent2 = new Intent();
                    intent2.setAction("network_loading");
                    intent2.putExtra("what", 1);
                    intent2.putExtra("isConnectSuccess", false);
                    sendBroadcast(intent2);
                    break;
                case 100:
                    // After 20 seconds: if discovery succeeded but the MTU was not set, the
                    // timeout is reported. If the MTU was set, the flag is only reset silently.
                    // Either way the loading dialog closes. This message is not removed on
                    // success, so it also fires after a normal hand-off.
                    if (isDisconverService) {
                        isDisconverService = false;
                        if (!isSetMtu){
                            ToastUtils.INSTANCE.showToast(NetworkingModeActivity.this,getResources().getString(R.string.bluetooth_connect_timeout));
                        }else {
                            isSetMtu = false;
                        }
                        loadingDialog.dismiss();
                    } else {
                        ToastUtils.INSTANCE.showToast(NetworkingModeActivity.this,getResources().getString(R.string.bluetooth_connect_timeout));
                        loadingDialog.dismiss();
                    }
                    break;
                case 101:
                    loadingDialog.dismiss();
                    // The dialog is dismissed every time, but the toast is only shown while the
                    // activity is still alive.
                    if (!isDestroyed())
                        ToastUtils.INSTANCE.showToast(NetworkingModeActivity.this,getResources().getString(R.string.bluetooth_disconnect));
                    break;
            }
        }
    }

    /**
     * Parses one advertising record string as length-type-data structures. It walks them
     * recursively until it finds a manufacturer-specific (FF) structure whose payload starts with
     * 0E0D, then checks its XOR byte and adds the decoded serial. Any parse exception ends the
     * walk for this record.
     */
    public void initdata(String bluetoothData, BluetoothDevice Device) {
        //这里初始化获取到的数据
        try {
            bluetoothData = bluetoothData.replace(" ", "");
            // Cheap early exit: a record without the marker anywhere in it is never parsed.
            if (!bluetoothData.contains("0E0D")) return;
            // The length byte counts the type byte plus the payload. For "07FF0E0D...", index is
            // 7, so payload takes hex chars 4 to 16, which is the 6 payload bytes after the FF type.
            // A zero length makes substring(4, 2) throw, and the catch below ends parsing.
            int index = Integer.valueOf(bluetoothData.substring(0, 2), 16);
            String recordType = bluetoothData.substring(2, 4);
            String payload = bluetoothData.substring(4, 2 + 2 * index);
            if (recordType.equals("FF") && payload.startsWith("0E0D")) {
                // userStr is the payload without the marker; its last hex pair is the check byte
                // and the rest is the serial.
                String userStr = payload.replace("0E0D", "");
                String xorCheckStr = payload.substring(payload.length() - 2, payload.length());
                // XOR runs from the first byte up to, but not including, the check byte. For
                // "414243" followed by "40": 41^42 is 03, and 03^43 is 40, which matches.
                int temp = Integer.parseInt(userStr.substring(0, 2), 16);
                for (int i = 2; i < userStr.length() - 2; i += 2) {
                    int m = Integer.parseInt(userStr.substring(i, i + 2), 16);
                    temp = temp ^ m;
                }
                Log.d("devuser", "ch=" + temp);
                Log.d("devuser", "xor=" + Integer.parseInt(xorCheckStr, 16));
                if (temp != Integer.parseInt(xorCheckStr, 16)) return;
                // Each hex pair of userStr but the check byte becomes one character of the serial
                // that is shown and later sent back ("414243" plus 40 gives "ABC").
                String deviceSn = hex2Str(userStr.substring(0, userStr.length() - 2));
                // Duplicates are found by serial, not by device address, so repeated
                // advertisements of one device add a single entry.
                boolean isExit = false;
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getDeviceSn().equals(deviceSn)) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    nextStep.setEnabled(true);
                    deviceList.add(new ScanBlutoothBean(Device, deviceSn));
                    popAdapter.notifyDataSetChanged();
                }
            } else {
                // Moves on to the next structure. For "0201060AFF..." the length 02 makes the call
                // continue from "0AFF...".
                initdata(bluetoothData.substring(2 + 2 * index), Device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 十六进制转换字符串
     *
     * @param hex
     * @return
     */
    public static String hex2Str(String hex) {
        // Every two hex digits become one char of that code value. A trailing odd digit is
        // ignored, so "41424" gives "AB". A non-hex pair throws NumberFormatException.
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            int val = Integer.parseInt(output, 16);
            sb.append((char) val);
            temp.append(val);
        }
        return sb.toString();
    }


    /**
     * Opens a GATT connection to mBluetoothDevice under a loading dialog. The chain is: connection
     * state change, then service discovery, then MTU request plus notification setup, then an MTU
     * of 250, then mRunnable after 2 seconds. Message 100 ends the wait if the chain stalls.
     */
    private void connect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog.Builder(this).setMessage("连接中...").setShowMessage(true).setCancelable(false).create();
        loadingDialog.show();
        // Pending results from an earlier attempt are cleared, so a stale mRunnable, disconnect or
        // timeout cannot act on this attempt.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeMessages(101);
        mHandler.removeMessages(100);
        mHandler.sendEmptyMessageDelayed(100, 20000);

        if (mBluetoothDevice != null)
            mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.d("devuser", "status=" + status);
                    Log.d("devuser", "newState=" + newState);
                    // Services are discovered as soon as the link is up; the later steps all wait
                    // for onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                        isConnectSuccess = true;
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        isConnectSuccess = false;
                        isSetMtu = false;
                        mHandler.removeMessages(101);
                        mHandler.sendEmptyMessage(101);
                        gatt.close();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    Log.d("devuser", "onServicesDiscovered=" + status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The MTU request and the notification setup are issued one after another;
                        // only an MTU of exactly 250 is treated as success in onMtuChanged.
                        mBluetoothGatt.requestMtu(250);
                        isDisconverService = true;
                        setBleNotification();
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    byte[] value = characteristic.getValue();
                    if (value != null) {
                        try {
                            // Each notification is parsed on the callback thread. A parsed packet
                            // becomes message 1 and a parse exception becomes message 2, so the
                            // broadcast is sent from the handler.
                            DataInfo packetInfo = new DataInfo(value);
                            mHandler.obtainMessage(1, packetInfo).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                    Log.d("devuser", "onMtuChanged=" + mtu);
                    // The 2-second delay before mRunnable leaves time for the descriptor write
                    // from setBleNotification to take effect.
                    if (mtu == 250) {
                        isSetMtu = true;
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 2000);
                    } else {
                        isSetMtu = false;
                    }
                }
            });
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The next screen opens only if the link is still up and the MTU was accepted; the
            // dialog closes either way.
            if (isConnectSuccess && isSetMtu) {
                startActivity(new Intent(NetworkingModeActivity.this, NetworkConnectActivity.class));
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Works on mBluetoothGatt, so it must run after connectGatt has stored the connection.
     */
    public void setBleNotification() {
        if (mBluetoothGatt == null) return;

        BluetoothGattService gattService = mBluetoothGatt.getService(SERVICE_UUID);
        if (gattService == null) return;

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(CHARACTERISTIC_READ_UUID);
        if (gattCharacteristic == null) return;
        // This enables notification delivery on the local side; every missing piece returns
        // silently. The peripheral sends notifications only once its client configuration
        // descriptor (0x2902) is written.
        mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor == null) return;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Returns false when there is no connection, service or write characteristic. Otherwise it
     * returns whether the write was started, which is not confirmation that the device received
     * it.
     */
    public boolean sendData(byte[] bs) {
        BluetoothGattService gattService = null;
        if (mBluetoothGatt != null)
            gattService = mBluetoothGatt.getService(SERVICE_UUID);
        Log.d("devuser", "gattService=" + (gattService == null));
        if (gattService == null) return false;
        BluetoothGattCharacteristic writeCharacteristic = gattService.getCharacteristic(CHARACTERISTIC_WRITE_UUID);
        if (writeCharacteristic == null) return false;
        writeCharacteristic.setValue(bs);
        return mBluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Receives "network_bluetooth" broadcasts. With what equal to 1 it sends Wi-Fi credentials to
     * the device and reports the write result as "network_connect"; any other what value closes
     * this activity.
     */
    class NetwokingBrocast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("what", -1) == 1) {
                String name = intent.getStringExtra("wifi_name");
                String passWord = intent.getStringExtra("wifi_psw");
                String type = intent.getStringExtra("wifi_type");
                Action action = new Action();
                action.time = System.currentTimeMillis();
                action.action = 1200; //连接wifi
                action.obj = name;
                // The security type picks arg1: WPA2_PSK gives 3 and WEP gives 0, both with the
                // password. Any other type gives 4 with an empty password.
                if (type.equals("WPA2_PSK")) {
                    action.arg1 = 3;
                    action.obj2 = passWord;
                } else if (type.equals("WEP")) {
                    action.arg1 = 0;
                    action.obj2 = passWord;
                } else {
                    action.arg1 = 4;
                    action.obj2 = "";
                }
                // The stored user's name becomes the 20-byte key field in getByte, which reads the
                // same stored model again for the user id.
                UserModel userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class);
                String base_key = userModel.getName() + "";
                byte[] bytes = getByte(action, base_key);
                boolean isSendSuccess = sendData(bytes);
                Intent sendInent = new Intent();
                sendInent.setAction("network_connect");
                sendInent.putExtra("what", 1);
                sendInent.putExtra("isSendSuccess",isSendSuccess);
                sendBroadcast(sendInent);
            } else {
                finish();
            }
        }
    }

    /**
     * Packs an Action into one frame for the write characteristic: a header, then JSON, then a
     * SHA-1 digest and a closing XOR byte. The result is always the full allocated array, so its
     * length follows from the JSON byte length.
     */
    public byte[] getByte(Action action, String base_key) {
        String actionStr = new Gson().toJson(action);
        int userId = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class).getId();
        byte[] baseKeys = base_key.getBytes();
        // The frame is the command byte, a 4-byte JSON length, a 20-byte model, a 4-byte user id,
        // a 20-byte key, one version byte, the JSON, a 20-byte digest and an XOR byte.
        byte CMD_AGREEMENT = (byte) 0x07;
        // 末尾多出的一个字节用于存放异或校验值
        ByteBuffer SendBuffer = ByteBuffer.allocate(1 + 4 + 20 + 4 + 20 + 1 + actionStr.getBytes().length + 20 + 1);
        // ByteBuffer is big-endian by default, so the length and the user id are written high byte
        // first. The length counts encoded bytes, not characters.
        SendBuffer.put(CMD_AGREEMENT);
        SendBuffer.putInt(actionStr.getBytes().length);

        //系统控制面板型号
        int lastPos0 = SendBuffer.position();
        // The model is cut to 20 bytes, and the position then jumps to the end of its slot. A
        // shorter value is padded with the zeros that allocate() left in the buffer.
        SendBuffer.put(BytesUtils.getSystemModel(), 0, BytesUtils.getSystemModel().length > 20 ? 20 : BytesUtils.getSystemModel().length);
        SendBuffer.position(lastPos0 + 20);

        //用户id
        SendBuffer.putInt(userId);

        //登录密钥
        int lastPos1 = SendBuffer.position();
        // The key gets the same 20-byte slot treatment as the model, so the offsets of later
        // fields never depend on its length.
        SendBuffer.put(baseKeys, 0, baseKeys.length > 20 ? 20 : baseKeys.length);
        SendBuffer.position(lastPos1 + 20);

        //协议版本号
        SendBuffer.put(StarLoopApplication.protocolVersion);
        //发送数据
        SendBuffer.put(actionStr.getBytes());

        //校验摘要算法
        ByteBuffer digestStr = ByteBuffer.allocate("starloop".getBytes().length + actionStr.getBytes().length);
        // The digest covers "starloop" followed by the JSON bytes, not the whole frame; SHA-1
        // always yields 20 bytes, which fills the digest slot.
        digestStr.put("starloop".getBytes());
        digestStr.put(actionStr.getBytes());
        SendBuffer.put(DigestUtils.sha1(digestStr.array()));
        //异或校验
        byte sendBytes[] = SendBuffer.array();
        // Before the loop the position points at the last, still-zero byte, which gathers the XOR
        // of every byte before it. With 100 JSON bytes: the JSON takes 50–149, the digest 150–169,
        // and byte 170 holds the XOR of 0–169.
        for (int i = 0; i < SendBuffer.position(); i++) {
            sendBytes[SendBuffer.position()] ^= sendBytes[i];
        }
        sendBytes[SendBuffer.position()] &= (byte) 0xff;

        // The backing array is returned as is; its 171-byte example length always equals 71 plus
        // the JSON byte count.
        return sendBytes;
    }
}
