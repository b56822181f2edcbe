/*
 * Lets the user pick a scanned Wi-Fi network and a password, then hands them to another component
 * by broadcast. onCreate registers two receivers, turns Wi-Fi on and starts a scan, and initView
 * shows a loading dialog. When scan results arrive, the dialog closes and the spinner is refilled
 * with the connected network first. The connect button broadcasts "network_bluetooth" with the
 * name, password and cipher type. A reply on "network_connect" either opens NetworkLoadingActivity
 * or shows a failure toast and closes the screen. Both receivers are unregistered in onDestroy.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.ui.view.LoadingDialog;
import com.xh.starloop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkConnectActivity extends BaseAppCompatActivity {

    /**
     * Receives "network_connect" replies to the settings broadcast.
     */
    NetworkConnectBrocast connectBrocast;
    boolean isShow = false;
    LoadingDialog loadingDialog;
    AppCompatSpinner wifiNameTv;
    EditText wifiPswEt;
    ImageView imageView;
    /**
     * Cipher type of the selected network, one of "WPA2_PSK", "WEP" or "no" from getCipherType; it
     * decides whether the password length check applies and is sent with the settings.
     */
    String wifiType = "WPA2_PSK";
    /**
     * Filtered scan results backing the spinner; the adapter reads this list at draw time, so its
     * order matches the spinner positions.
     */
    List<ScanResult> wifiList = new ArrayList<>();
    WifiManager wifiManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_connect);

        connectBrocast = new NetworkConnectBrocast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_connect");
        registerReceiver(connectBrocast, filter);
        // Dynamically registered receivers run on the main thread, so scan results cannot arrive
        // before onCreate finishes; by then initView has created the dialog and spinner the
        // receiver uses.
        registerReceiver(wifiScanRecevier, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Scanning needs Wi-Fi on, so it is enabled before startScan; the results come back
        // through wifiScanRecevier.
        wifiManager.setWifiEnabled(true);
        wifiManager.startScan();
        initView();
    }

    private void initView() {
        findViewById(R.id.network_wifi_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no scan results the spinner has no item, so the click stops here with a
                // toast.
                if (wifiList.size() == 0){
                    ToastUtils.INSTANCE.showToast(NetworkConnectActivity.this,
                            getResources().getString(R.string.wifi_psw_not_enough));
                    return;
                }
                String wifiname = ((ScanResult) wifiNameTv.getSelectedItem()).SSID+"";
                String pswValue = wifiPswEt.getText()+"";
                // Open networks skip the check; every other type needs at least eight characters,
                // so a seven-character password stops here with a toast.
                if (wifiType.equals("no")){
                    // no psw
                }else {
                    if (pswValue.length() < 8){
                        ToastUtils.INSTANCE.showToast(NetworkConnectActivity.this,
                                getResources().getString(R.string.wifi_psw_not_enough));
                        return;
                    }
                }
                Intent intent = new Intent();
                // setPackage limits delivery to receivers in this app; what 1 marks a settings
                // request.
                intent.setAction("network_bluetooth");
                intent.setPackage(getPackageName());
                intent.putExtra("what", 1);
                intent.putExtra("wifi_name", wifiname);
                intent.putExtra("wifi_psw", pswValue);
                intent.putExtra("wifi_type", wifiType);
                sendBroadcast(intent);
            }
        });
        findViewById(R.id.network_wifi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageView = findViewById(R.id.network_wifi_is_show_psw);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Each tap toggles between the two input types and swaps the icon to match, then
                // keeps the cursor at the end of the text.
                isShow = !isShow;
                if (isShow) {
                    imageView.setImageResource(R.drawable.open_psw_icon);
                    wifiPswEt.setInputType(144);
                } else {
                    wifiPswEt.setInputType(129);
                    imageView.setImageResource(R.drawable.close_psw_icon);
                }
                wifiPswEt.setSelection(wifiPswEt.getText().length());
            }
        });
        // The dialog can be cancelled with back and is dismissed when scan results arrive.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog.Builder(this)
                    .setMessage("Wifi扫描中...") //设置加载提示语
                    .setShowMessage(true) //设置是否显示提示语
                    .setCancelable(true) //设置是否可以按返回键取消
                    .create(); } loadingDialog.show();
        wifiNameTv = findViewById(R.id.network_wifi_name_value);
        wifiPswEt = findViewById(R.id.network_wifi_psw_value);

        wifiNameTv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes wifiList directly, which works because the adapter is built on
                // the same list.
                wifiType = getCipherType(wifiList.get(position));
                // Open networks lock the field and fill it with the no-password text; choosing any
                // other network clears the field for input.
                if (wifiType.equals("no")){
                    wifiPswEt.setFocusable(false);
                    wifiPswEt.setEnabled(false);
                    wifiPswEt.setText(R.string.no_password);
                }else {
                    wifiPswEt.setFocusable(true);
                    wifiPswEt.setEnabled(true);
                    wifiPswEt.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private BroadcastReceiver wifiScanRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("hujiawei", "onReceive=" + intent.getAction());
            // Dismissed first so the dialog closes even when the scan finds nothing.
            loadingDialog.dismiss();
            // This local list holds the raw results; the field with the same name is cleared and
            // rebuilt from it.
            List<ScanResult> wifiList = wifiManager.getScanResults();
            NetworkConnectActivity.this.wifiList.clear();
            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult result = wifiList.get(i);
                // Blank SSIDs are skipped.
                if (result.SSID.trim().equals("")){
                    continue;
                }
                // The connected network is put at the front so it becomes the spinner's first
                // entry; if two entries share that SSID, the later one ends up first.
                if (getSSID().equals(result.SSID.trim())){
                    // current wifi
                    NetworkConnectActivity.this.wifiList.add(0, result);
                }else {
                    NetworkConnectActivity.this.wifiList.add(result);
                }
            }
            // A new adapter is set after each scan so the spinner shows the rebuilt list.
            MySpinnerAdapter adapter = new MySpinnerAdapter();
            wifiNameTv.setAdapter(adapter);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectBrocast != null)
            unregisterReceiver(connectBrocast);
        if (wifiScanRecevier != null)
            unregisterReceiver(wifiScanRecevier);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    class NetworkConnectBrocast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // what 1 is a reply to the settings broadcast; any other value, including the
            // missing-extra default of -1, closes the screen.
            int what = intent.getIntExtra("what", -1);
            if (what == 1){
                // A missing flag counts as failure.
                boolean isSendSuccess = intent.getBooleanExtra("isSendSuccess", false);
                if (isSendSuccess) {
                    startActivity(new Intent(NetworkConnectActivity.this,
                            NetworkLoadingActivity.class));
                } else {
                    ToastUtils.INSTANCE.showToast(getApplicationContext(),
                            getResources().getString(R.string.data_send_fail_plz_reconnect));
                    finish();
                }
            }else {
                // error what
                finish();
            }
        }
    }

    /**
     * Returns the connected SSID without the surrounding quotes, so "\"Home\"" gives Home. An
     * unquoted, empty or two-character value returns an empty string, as does a missing manager or
     * connection info.
     */
    public String getSSID() {
        if (wifiManager != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                String ssid = connectionInfo.getSSID();
                if (ssid.length() > 2 && ssid.charAt(0) == '\"'
                        && ssid.charAt(ssid.length() - 1) == '\"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return "";
    }



    /**
     * Maps the scan capability text to a cipher name by substring, checking WPA before WEP.
     * "[WPA2-PSK-CCMP][ESS]" gives "WPA2_PSK", "[WEP][ESS]" gives "WEP", and "[ESS]" or empty text
     * gives "no". Any text containing WPA, including enterprise entries, maps to "WPA2_PSK".
     */
    public String getCipherType(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        Log.d("hujiawei", "capabilities = " + capabilities);
        String cipherType = "no";
        if (!TextUtils.isEmpty(capabilities)) {
            if (capabilities.contains("WPA") || capabilities.contains("wpa"))
                cipherType = "WPA2_PSK";
            else if (capabilities.contains("WEP") || capabilities.contains("wep"))
                cipherType = "WEP";
            else
                cipherType = "no";
        } else {
            cipherType = "no";
        }

        return cipherType;
    }


    /**
     * Draws each network as a centred grey SSID on white, reusing a passed-in TextView, and reads
     * wifiList when each item is drawn.
     */
    class MySpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = new TextView(NetworkConnectActivity.this);
            }
            TextView tv = (TextView) convertView;
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.px30sp));
            // Padding values are in pixels, not scaled by density.
            convertView.setPadding(0, 21, 0, 21);
            tv.setText(wifiList.get(position).SSID);
            tv.setTextColor(Color.parseColor("#9f9f9f"));
            tv.setBackgroundColor(getResources().getColor(R.color.white));
            return convertView;
        }
    }

    /**
     * Security levels returned by getSecurity and get.
     */
    int SECURITY_NONE = 0;
    int SECURITY_WEP = 1;
    int SECURITY_PSK = 2;
    int SECURITY_EAP = 3;
    /**
     * Finds the saved configuration whose SSID equals the connected one and returns its
     * getSecurity level. With no match, the result is 0, the value of SECURITY_NONE. Both SSIDs
     * are compared as returned, quotes included.
     */
    public int get() {
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); WifiInfo wi = wifimanager.getConnectionInfo();
        List<WifiConfiguration> config = wifimanager.getConfiguredNetworks();
        int security = 0;
        for (int i = 0; i < config.size(); i++)
        {
            if (wi.getSSID().equals(config.get(i).SSID))
            {
                security = getSecurity(config.get(i));
                return security;
            }
            else
                security = 0;
        }
        return security;
    }


    /**
     * Checks in priority order: WPA_PSK first, then WPA_EAP or IEEE8021X, then a non-null first
     * WEP key; a configuration matching none of these is SECURITY_NONE.
     */
    public int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }
}
