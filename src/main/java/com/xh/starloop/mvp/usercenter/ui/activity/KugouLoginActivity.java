/*
 * Runs a phone-and-verification-code login that talks to a device over UDP through UdpSingleton.
 * On creation it loads the saved user and the device address stored for the current Wi-Fi,
 * resolves that address off the main thread, and wires up the buttons. Getting a code checks the
 * phone number, sends action 1100 and starts a 30-second countdown on MyHandler. The reply to 1100
 * enables the authorize button, which sends action 1101 with the remembered phone and the code. A
 * 1101 reply with arg1 of 0 leaves the screen, returning to HardwareControlActivity when the
 * screen was opened from there.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.xh.starloop.R;
import com.xh.starloop.UdpSingleton;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.hardware.model.ActionDto;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.usercenter.model.dto.DataInfo;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.ToastUtils;
import com.xh.starloop.util.WifiManagerUtils;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class KugouLoginActivity extends BaseAppCompatActivity {

    /**
     * Device address text read in onCreate; initIp resolves it and sets it as UdpSingleton's
     * target.
     */
    String sendIpAddress;
    Button getCodeBt;
    Button authorizeBt;
    EditText phoneEt;
    EditText codeEt;
    private MyHandler mHandler;
    /**
     * When true on Android M and above, setStatusBar switches the status bar to dark icons.
     */
    protected boolean useStatusBarColor = true;
    /**
     * Set from the "isFromHard" intent extra; both exit paths reopen HardwareControlActivity when
     * it is true.
     */
    boolean isFromHard = false;
    /**
     * Phone number last sent with action 1100; authorize reuses it, so the code goes with the
     * number that requested it.
     */
    String nowPhone;
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kugou_login);

        mHandler = new MyHandler(this);
        // May be null when nothing is saved; each send then passes a null name.
        userModel = SharedPreferencesUtils.getObject("USER_MODEL",
                UserModel.class);
        sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this),
                "send_address");

        isFromHard = getIntent().getBooleanExtra("isFromHard", false);
        setStatusBar();
        initView();
        // Must follow the read of sendIpAddress above, because the worker thread resolves that
        // value.
        initIp();
    }

    /**
     * InetAddress.getByName may do a DNS lookup, which Android forbids on the main thread, so it
     * runs on a short-lived thread; on failure the stack trace is printed and setIp is not called.
     */
    private void initIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both listeners, which the sends register, and any pending countdown messages, so
        // no callback touches the views after destruction.
        UdpSingleton.SINGLETON.unregistListener(1101, listener);
        UdpSingleton.SINGLETON.unregistListener(1100, listener);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        getCodeBt = findViewById(R.id.kg_login_get_code);
        authorizeBt = findViewById(R.id.kg_login_authorize);
        phoneEt = findViewById(R.id.kg_login_phone);
        codeEt = findViewById(R.id.kg_login_code);
        // Stays disabled until a reply to action 1100 arrives, so authorize cannot run before a
        // phone number has been sent.
        authorizeBt.setEnabled(false);
        findViewById(R.id.kg_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromHard) {
                    startActivity(new Intent(KugouLoginActivity.this,
                            HardwareControlActivity.class));
                }
                finish();
            }
        });

        getCodeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with an empty string turns the Editable into a String.
                String phoneString = phoneEt.getText() + "";
                boolean phoneLegal = isChinaPhoneLegal(phoneString);
                if (!phoneLegal) {
                    ToastUtils.INSTANCE.showToast(getApplicationContext(),
                            getResources().getString(R.string.please_input_right_phonnumber));
                } else {
                    sendPhone(phoneString);
                    // sendEmptyMessage(1) delivers a message with arg1 0, which starts the
                    // countdown that re-enables this button.
                    getCodeBt.setEnabled(false);
                    mHandler.sendEmptyMessage(1);
                }
            }
        });

        authorizeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String codeString = codeEt.getText() + "";
                // An empty code only shows a toast; any non-empty text is sent without further
                // checks.
                if (codeString.length() < 1) {
                    ToastUtils.INSTANCE.showToast(getApplicationContext(),
                            getResources().getString(R.string.please_input_yzcode));
                } else {
                    authorize(nowPhone, codeString);
                }
            }
        });

    }

    /**
     * Registers the listener before sending so the reply to action 1100 is not missed.
     */
    private void sendPhone(String nowPhone) {
        this.nowPhone = nowPhone;
        UdpSingleton.SINGLETON.registListener(1100, listener);
        ActionDto action = new ActionDto(1100);
        action.setObj(nowPhone);
        UdpSingleton.SINGLETON.sendMessage(action, userModel == null ? null : userModel.getName());
    }

    /**
     * Sends action 1101 with the phone in obj and the code in obj2, registering the listener first
     * for its reply.
     */
    private void authorize(String phone, String code) {
        UdpSingleton.SINGLETON.registListener(1101, listener);
        ActionDto action = new ActionDto(1101);
        action.setObj(phone);
        action.setObj2(code);
        UdpSingleton.SINGLETON.sendMessage(action, userModel == null ? null : userModel.getName());
    }

    /**
     * Shared by both actions and dispatched on the action number of the parsed reply; view work is
     * posted with runOnUiThread because views may only be changed on the UI thread.
     */
    UdpSingleton.ReturnDatagramPacketListener listener = new UdpSingleton.ReturnDatagramPacketListener() {
        @Override
        public void returnData(DatagramPacket packet) {
            DataInfo info = new DataInfo(packet);
            switch (info.getAction().action) {
                case 1100:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.INSTANCE.showToast(getApplicationContext(),
                                    info.getAction().obj);
                            authorizeBt.setEnabled(true);
                        }
                    });
                    break;
                case 1101:
                    if (info.getAction().action == 1101) {
                        // Only arg1 of 0 counts as success; any other value is ignored and the
                        // screen stays open for another try.
                        if (info.getAction().arg1 == 0) { // success
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.INSTANCE.showToast(getApplicationContext(),
                                            info.getAction().obj);
                                    // Goes through onBackPressed so the return to
                                    // HardwareControlActivity is shared with the back key.
                                    KugouLoginActivity.this.onBackPressed();
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On API 21 and above, draws the layout under a transparent status bar; on 19 and 20 it sets
     * the translucent status flag instead. The M call replaces the earlier visibility flags rather
     * than adding to them, so LAYOUT_STABLE is dropped there.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams winParams = (getWindow()).getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useStatusBarColor) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reopens the hardware screen only when this one was started from it, then finishes.
        if (isFromHard) {
            startActivity(new Intent(KugouLoginActivity.this,
                    HardwareControlActivity.class));
        }
        finish();
    }

    // counts down the resend time of the verification code
    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while delayed messages are still
         * queued.
         */
        WeakReference<KugouLoginActivity> weakReference;

        public MyHandler(KugouLoginActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the chain ends because no further message is
            // posted.
            KugouLoginActivity activity = weakReference.get();
            if (activity != null) {
                // arg1 counts elapsed seconds: 0 shows 30, 1 shows 29 a second later, and at 30
                // the text resets and the button is enabled again, about 30 seconds after the tap.
                if (msg.arg1 == 30) {
                    activity.getCodeBt.setText(R.string.get_verification_code);
                    activity.getCodeBt.setEnabled(true);
                } else {
                    activity.getCodeBt.setText("重新发送(" + (30 - msg.arg1) + ")");
                    sendMessageDelayed(obtainMessage(1, msg.arg1 + 1, 0), 1000);
                }
            }
        }
    }

    /**
     * Accepts 11-digit numbers made of a listed prefix followed by eight digits. For example,
     * 13812345678 matches as 138 plus eight digits, while 12345678901 fails because no prefix
     * starts with 12. The pattern is compiled on every call.
     */
    public boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        String regExp = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|19[8,9]|(17[0,1,3,5,6,7,8,9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
