/*
 * Shows a countdown while a device joins the network, then binds that device to the signed-in user
 * once a connection result arrives. onCreate starts MyHandler at message 0. The handler re-posts
 * itself every 300 ms and updates the arc and label until message 99, when it reports failure.
 * Meanwhile a receiver registered for the "network_loading" action waits for what = 1. It stops
 * the countdown and either shows failure or passes the reported serial to bindAbox. bindAbox sends
 * a signed request and, on code 200, broadcasts what = 2. onDestroy clears the handler queue and
 * unregisters the receiver.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;


import com.xh.starloop.ExtensionsKt;
import com.xh.starloop.R;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.usercenter.model.dto.VoiceRecordEntity;
import com.xh.starloop.mvp.usercenter.ui.view.ArcProgress;
import com.xh.starloop.net.Network;
import com.xh.starloop.util.Encryption;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @Description 配网等待界面
 */
public class NetworkLoadingActivity extends BaseAppCompatActivity {
    ArcProgress myProgress;
    TextView loadingValue;
    /**
     * Drives the countdown; each handled step posts exactly one next step, and the queue is
     * cleared by the receiver and by onDestroy.
     */
    MyHandler myHandler;
    NetworkLoadingBrocast brocast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_loading);
        initView();
        myHandler = new MyHandler(this);
        // Message 0 starts the countdown; a message's number equals the steps already shown before
        // it.
        myHandler.sendEmptyMessage(0);
    }

    private void initView() {
        findViewById(R.id.network_loading_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.network_loading_connecting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scan screen on top of this one without finishing it, so the countdown
                // keeps running underneath.
                startActivity(new Intent(NetworkLoadingActivity.this, ScanBindDeviceActivity.class));
            }
        });
        myProgress = findViewById(R.id.myProgress);
        loadingValue = findViewById(R.id.network_loading_value);
        brocast = new NetworkLoadingBrocast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_loading");
        // Not exported, so only broadcasts from this app reach the receiver; it is unregistered in
        // onDestroy.
        registerReceiver(brocast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class NetworkLoadingBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing what extra yields -1 and the broadcast is ignored; only what = 1 carries a
            // connection result.
            int what = intent.getIntExtra("what", -1);
            if(what == 1){
                boolean isConnectSuccess = intent.getBooleanExtra("isConnectSuccess", false);
                // Clearing the queue stops the countdown, so a later step cannot overwrite this
                // result with the timeout failure text.
                myHandler.removeCallbacksAndMessages(null);
                myProgress.setProgress(0);
                if(isConnectSuccess){
                    loadingValue.setText(R.string.device_net_connect_success);
                    ToastUtils.INSTANCE.showToast(NetworkLoadingActivity.this, NetworkLoadingActivity.this.getResources().getString(R.string.device_net_connect_success));
                    loadingValue.setTextColor(NetworkLoadingActivity.this.getResources().getColor(R.color.progress_color));
                    myProgress.setmUnmProgressColor(NetworkLoadingActivity.this.getResources().getColor(R.color.progress_color));
                    String deviceSn = intent.getStringExtra("deviceSn");
                    // Binding starts only on a successful connection, using the serial delivered
                    // with the same broadcast.
                    bindAbox(deviceSn);
                }else{
                    ToastUtils.INSTANCE.showToast(NetworkLoadingActivity.this, NetworkLoadingActivity.this.getResources().getString(R.string.device_net_connect_fail));
                    loadingValue.setText(R.string.device_net_connect_fail);
                    loadingValue.setTextColor(NetworkLoadingActivity.this.getResources().getColor(R.color.myred));
                    myProgress.setmUnmProgressColor(NetworkLoadingActivity.this.getResources().getColor(R.color.myred));
                }
            }
        }
    }
    public void bindAbox(String deviceSn){

        long time = System.currentTimeMillis();
        HashMap<String,Object> map = new HashMap<>();
        // 首先从用户本地获取当前用户信息
        UserModel object = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class);
        // getId is called on the stored model directly, so a user must already be saved under
        // USER_MODEL before a success broadcast arrives.
        int userId = object.getId();

        map.put("app_key", "starloop_android_phone");
        map.put("time",time);
        map.put("user_id", userId);
        map.put("device_sn", deviceSn);
        // The signed string uses the same userId, deviceSn and time values put into the map, so
        // changing any of them means changing both places.
        map.put("sign", Encryption.getMd5("user_id="+userId+"&device_sn="+deviceSn,time));

        ExtensionsKt.io_main(Network.INSTANCE.getService().getRecordList(map)).subscribe(new Consumer<VoiceRecordEntity>() {
            @Override
            public void accept(VoiceRecordEntity it) {
                Log.d("loader_dev", "it.getCode()="+it.getCode());
                // Only code 200 counts as bound; any other code shows the bind failure toast and
                // broadcasts nothing.
                if(it.getCode()==200){
                    ToastUtils.INSTANCE.showToast(NetworkLoadingActivity.this, NetworkLoadingActivity.this.getResources().getString(R.string.bind_ble_success));
                    Intent intent=new Intent();
                    intent.setAction("network_connect");
                    // what = 2 tells receivers that binding has finished, unlike the what = 1
                    // connection result handled above: the Wi-Fi form and the Bluetooth screen.
                    intent.putExtra("what",2);
                    sendBroadcast(intent);
                    // The same intent is resent with only its action changed, so both broadcasts
                    // carry what = 2.
                    intent.setAction("network_bluetooth");
                    sendBroadcast(intent);
                }else{
                    ToastUtils.INSTANCE.showToast(NetworkLoadingActivity.this, NetworkLoadingActivity.this.getResources().getString(R.string.bind_ble_fail));
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                // Request errors end with a toast only; the user must leave and retry by hand.
                ToastUtils.INSTANCE.showToast(NetworkLoadingActivity.this, NetworkLoadingActivity.this.getResources().getString(R.string.net_error_info));
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending steps keeps the countdown from touching views after the activity is
        // gone.
        myHandler.removeCallbacksAndMessages(null);
        if(brocast != null){
            unregisterReceiver(brocast);
        }
    }
    class MyHandler extends Handler{
        WeakReference<NetworkLoadingActivity> target;

        MyHandler(NetworkLoadingActivity activity){
            target = new WeakReference<NetworkLoadingActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The activity is held weakly; if it has been collected the step is dropped and no
            // further step is posted.
            NetworkLoadingActivity context = target.get();
            if(context == null) return;
            // Example: message 0 posts message 1 in 300 ms, sets progress to 99 and shows 1;
            // message 98 sets progress to 1 and posts 99. Message 99 shows the timeout failure
            // after about 99 × 300 ms, roughly 30 seconds.
            if(msg.what < 99){
                myHandler.sendEmptyMessageDelayed(msg.what+1, 300);
                // The arc shrinks as steps rise, mirroring the count shown in the label.
                myProgress.setProgress(100-(msg.what + 1));
                loadingValue.setText(String.format(NetworkLoadingActivity.this.getResources().getString(R.string.has_send), msg.what + 1));
            }else{
                ToastUtils.INSTANCE.showToast(NetworkLoadingActivity.this, NetworkLoadingActivity.this.getResources().getString(R.string.device_net_connect_fail));
                loadingValue.setText(R.string.device_net_connect_fail);
                loadingValue.setTextColor(NetworkLoadingActivity.this.getResources().getColor(R.color.myred));
                myProgress.setmUnmProgressColor(NetworkLoadingActivity.this.getResources().getColor(R.color.myred));
            }
        }
    }
}
