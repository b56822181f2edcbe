/*
 * Shows the text conversation with one device and sends new lines to it over UDP. On start it
 * creates a 100-thread send pool, starts a receive thread that opens the socket and resolves the
 * relay address, loads page 1 of history over HTTP, and starts a heartbeat timer. Outgoing Action
 * objects go through sendMessage, which frames them in getByte. Incoming packets are checked by
 * isSuccessData on the receive thread and then passed to MyHandler, which appends them on the main
 * thread. mList backs the adapter: history pages are put at the front, and sent and received lines
 * at the end; choosing another device in the title popup clears it and reloads history.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.xh.starloop.ExtensionsKt;
import com.xh.starloop.R;
import com.xh.starloop.StarLoopApplication;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.usercenter.adapter.PopDeviceAdapter;
import com.xh.starloop.mvp.usercenter.adapter.RecordAdapter;
import com.xh.starloop.mvp.usercenter.model.dto.Action;
import com.xh.starloop.mvp.usercenter.model.dto.DataInfo;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity;
import com.xh.starloop.mvp.usercenter.model.dto.VoiceRecordEntity;
import com.xh.starloop.mvp.usercenter.ui.view.CustomPopWindow;
import com.xh.starloop.net.Network;
import com.xh.starloop.util.BytesUtils;
import com.xh.starloop.util.DataUtils;
import com.xh.starloop.util.Encryption;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.ToastUtils;
import com.xh.starloop.view.MyDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.digest.DigestUtils;

public class VoiceRecordActivity extends BaseAppCompatActivity {

    private SwipeRefreshLayout swiperereshlayout;
    TextView title;
    RecyclerView recordRecyle;
    RecordAdapter adapter;
    /**
     * Backing list of the adapter, with older records above newer ones: history pages are inserted
     * at index 0 and live lines appended at the end.
     */
    List<VoiceRecordEntity.RecordMessage> mList = new ArrayList<>();
    /**
     * Current device. Its serial goes into every frame, every history request and the filter on
     * incoming packets, and it is replaced when another device is picked in the title popup.
     */
    DeviceEntity.MyDevice device;
    private List<DeviceEntity.MyDevice> deviceList;
    /**
     * Last requested history page, starting at 1. A refresh raises it before the request, and
     * getRecord lowers it again when a page comes back empty or fails.
     */
    private int pageIndex = 1;
    Button send;
    EditText voiceEdit;
    ReceiveThread thread;
    MyHandler myHandler;

    private ExecutorService mThreadPool;// 线程池
    DatagramPacket datagramPacket;
    private Timer heartTimer = new Timer();
    DatagramSocket socket;
    /**
     * Highest action time accepted so far. Only the receive thread writes it, through
     * isSuccessData, and it is not reset when the device changes.
     */
    public long lastTime = 0;// 记录收取数据包时间戳

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);
        // Each send is a separate task, so several sends can run at once and may leave in any
        // order.
        mThreadPool = Executors.newFixedThreadPool(100);// 创建100个可重用固定线程数的线程池
        myHandler = new MyHandler(this);

        initView();
        // The socket and serverAddr are created on this thread. Until it has run, sends fail
        // inside sendMessage and the heartbeat skips its tick.
        thread=new ReceiveThread();
        thread.start();

        getRecord(pageIndex);
        // 心跳包
        heartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // serverAddr is null until the receive thread sets it, and an unresolved host also
                // skips the tick. The first tick comes after 1000 ms and the rest every 5000 ms,
                // each carrying action 900 and the current time.
                if (serverAddr != null && !serverAddr.isUnresolved()) {
                    Action action = new Action();
                    action.action = 900;
                    action.time = System.currentTimeMillis();
                    sendMessage(action);
                }

            }
        }, 1000, 5000);
    }

    private void initView() {
        swiperereshlayout = findViewById(R.id.swiperefreshlayout);
        swiperereshlayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swiperereshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull loads the next older page; getRecord steps pageIndex back if nothing
                // comes.
                pageIndex++;

                getRecord(pageIndex);
            }
        });

        // Both extras are needed: device is dereferenced in getRecord, getByte and the popups, and
        // the list fills the device popup.
        device = (DeviceEntity.MyDevice) getIntent().getSerializableExtra("device");
        deviceList = (List<DeviceEntity.MyDevice>) getIntent().getSerializableExtra("list");

        findViewById(R.id.voice_record_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordRecyle = findViewById(R.id.voice_record_recy);
        adapter = new RecordAdapter(mList, this);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recordRecyle.setLayoutManager(staggeredGridLayoutManager);
        recordRecyle.addItemDecoration(new MyDividerItemDecoration(this, RecyclerView.VERTICAL, (int) getResources().getDimension(R.dimen.px60dp), R.color.record_item_line));
        recordRecyle.setItemAnimator(new DefaultItemAnimator());
        recordRecyle.setAdapter(adapter);

        send = findViewById(R.id.voice_record_send_bt);
        voiceEdit = findViewById(R.id.voice_record_edit);

        //发送事件
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or all-space input only shows a toast, and nothing is sent.
                if (voiceEdit.getText().toString().trim().length() < 1) {
                    ToastUtils.INSTANCE.showToast(getApplicationContext(), getResources().getString(R.string.cant_empty));
                    return;
                }

                // The same action fields are used by the Enter key path and the resend popup; only
                // obj and time differ between sends.
                Action action = new Action();
                action.action = 1000;
                action.minVersion = 2;
                action.arg1 = 7;
                action.arg2 = 0;
                action.obj = voiceEdit.getText().toString().trim();
                action.time = System.currentTimeMillis();
                sendMessage(action);


                // The line is shown at once with is_send "1", without waiting for any reply from
                // the device.
                VoiceRecordEntity entity = new VoiceRecordEntity();
                VoiceRecordEntity.RecordMessage message = entity.new RecordMessage();
                message.setContent(voiceEdit.getText().toString().trim());
                message.setCreated_at("" + getDate2String(action.time));
                message.setIs_send("1");

                mList.add(message);
                adapter.notifyDataSetChanged();
                recordRecyle.smoothScrollToPosition(mList.size() - 1);

                voiceEdit.setText("");
                closeKeyBoard();
            }
        });

        voiceEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter sends, so the matching key-up does not send a second
                // time. Every branch returns false, so the EditText still handles the key itself.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (voiceEdit.getText().toString().trim().length() < 1) {
                        ToastUtils.INSTANCE.showToast(getApplicationContext(), getResources().getString(R.string.cant_empty));
                        return false;
                    }

                    Action action = new Action();
                    action.action = 1000;
                    action.minVersion = 2;
                    action.arg1 = 7;
                    action.arg2 = 0;
                    action.obj = voiceEdit.getText().toString().trim();
                    action.time = System.currentTimeMillis();
                    sendMessage(action);


                    VoiceRecordEntity entity = new VoiceRecordEntity();
                    VoiceRecordEntity.RecordMessage message = entity.new RecordMessage();
                    message.setContent(voiceEdit.getText().toString().trim());
                    message.setCreated_at("" + getDate2String(action.time));
                    message.setIs_send("1");

                    mList.add(message);
                    adapter.notifyDataSetChanged();

                    recordRecyle.smoothScrollToPosition(mList.size() - 1);

                    voiceEdit.setText("");
                    closeKeyBoard();
                }
                return false;
            }
        });

        adapter.setClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //重发
                if (mList.get(position).getIs_send().equals("0")) {
                    // Lines marked "0" (received with a non-zero arg2, see MyHandler) open no
                    // resend popup.
                    return;
                }
                showPopWindows(view, position);
            }
        });

        title = findViewById(R.id.voice_record_title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow(view);
            }
        });
    }


    /**
     * Requests one history page for the current device. The guard clamps the field pageIndex, not
     * page, and every caller passes pageIndex, so the two stay equal. The reply is handled by the
     * two consumers below, after io_main.
     */
    private void getRecord(int page) {
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        long currentTime = System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        int user_id = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class).getId();
        map.put("app_key", "PLACEHOLDER_APP_KEY");
        map.put("time", currentTime);
        map.put("user_id", user_id);
        map.put("device_sn", device.getDevice_sn());
        map.put("page", page);
        // The signed string holds user_id, page and device_sn in that order, and the same
        // currentTime is also sent as time.
        map.put("sign", Encryption.getMd5("user_id="+ user_id + "&page=" + page + "&device_sn=" + device.getDevice_sn(), currentTime));

        ExtensionsKt.io_main(Network.INSTANCE.getService().getRecordList(map)).subscribe(new Consumer<VoiceRecordEntity>() {
            @Override
            public void accept(VoiceRecordEntity recordEntity) {
                swiperereshlayout.setRefreshing(false);
                if (recordEntity.getCode() == 200) {
                    // An empty page means there are no older records. pageIndex is stepped back so
                    // the next pull asks for that page again. For example, with pages 1 to 3 on
                    // the server, a pull to page 4 returns nothing and pageIndex goes back to 3.
                    if (recordEntity.getData().getLogs() == null || recordEntity.getData().getLogs().size() < 1) {
                        pageIndex--;
                        return;
                    }
                    // The page is reversed and then inserted at index 0, so each older page lands
                    // above the lines already shown, in the reverse of the order it arrived.
                    Collections.reverse(recordEntity.getData().getLogs());
                    mList.addAll(0, recordEntity.getData().getLogs());
                    adapter.notifyDataSetChanged();
                    // Only the first page scrolls to the newest line; loading older pages leaves
                    // the scroll position as it is.
                    if (pageIndex == 1) {
                        recordRecyle.smoothScrollToPosition(mList.size() - 1);
                    }
                } else {
                    pageIndex--;
                    ToastUtils.INSTANCE.showToast(VoiceRecordActivity.this, recordEntity.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                // A failed request also rolls pageIndex back, so the page is asked for again on
                // the next pull.
                pageIndex--;
                swiperereshlayout.setRefreshing(false);
                ToastUtils.INSTANCE.showToast(VoiceRecordActivity.this, getResources().getString(R.string.net_error_info));
            }
        });
    }

    /**
     * Drops a device list below the title. The adapter gets the current serial so it can mark the
     * chosen device.
     */
    public void showPopWindow(View view) {
        //加载布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_device_popwindow, null);
        RecyclerView recy = contentView.findViewById(R.id.pop_window_recy);
        RelativeLayout add = contentView.findViewById(R.id.select_device_add);
        View pop = contentView.findViewById(R.id.pop_view);

        PopDeviceAdapter popAdapter = new PopDeviceAdapter(device.getDevice_sn(), deviceList);
        recy.setLayoutManager(new LinearLayoutManager(this));
        recy.addItemDecoration(new MyDividerItemDecoration(this, RecyclerView.VERTICAL, 0, R.color.transparent));
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(popAdapter);

        popAdapter.setClickListener(new PopDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Checks run in this order: offline, not logged in, Sbar or Soundbar series, then
                // the current device itself. Each check ends the click without switching.
                if (deviceList.get(position).is_online().equals("0")) {
                    ToastUtils.INSTANCE.showToast(VoiceRecordActivity.this, getResources().getString(R.string.device_not_online));
                    return;
                }
                if (deviceList.get(position).is_login().equals("0")) {
                    ToastUtils.INSTANCE.showToast(VoiceRecordActivity.this, getResources().getString(R.string.device_not_login));
                    return;
                }

                if (deviceList.get(position).getGoods_series().equals("Sbar")||deviceList.get(position).getGoods_series().equals("Soundbar")) {
                    ToastUtils.INSTANCE.showToast(VoiceRecordActivity.this, getResources().getString(R.string.device_not_support));
                    return;
                }
                if (deviceList.get(position).getDevice_sn().equals(device.getDevice_sn())) {
                    return;
                }
                popAdapter.setChoooseSn(deviceList.get(position).getDevice_sn());
                // Switching clears the list and the paging and reloads page 1 for the new serial.
                // lastTime is kept, and MyHandler drops packets that carry the old serial.
                device = deviceList.get(position);
                mList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                getRecord(pageIndex);
            }
        });

        //创建并显示popWindow
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(false)
                .setBgDarkAlpha(0.3f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(false)
                .setAnimationStyle(0)
                .create()
                .showAsDropDown(view, 0, 0);

        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dissmiss();
            }
        });

        // The add entry closes the popup and opens ChooseDeviceActivity without finishing this
        // screen.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dissmiss();
                startActivity(new Intent(VoiceRecordActivity.this, ChooseDeviceActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void sendMessage(Action action) {
        // Framing and sending run on a pool thread, so the main thread never waits on the socket.
        // Any exception, including one from a socket or address not yet set, is printed and the
        // packet is dropped.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    byte[] bytes = getByte(action);

                    datagramPacket = new DatagramPacket(bytes, bytes.length, serverAddr);
                    socket.send(datagramPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将Action对象转换为byte[]数据
     */
    public byte[] getByte(Action action) {

        byte[] obj = new Gson().toJson(action).getBytes();

        // With no stored user model the id field is sent as 0.
        int user_id = 0;
        if (SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class) != null) {
            user_id = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class).getId();
        }
        //设备SN
        byte[] deviceSN = device.getDevice_sn().getBytes();
        // Frame layout, big-endian as ByteBuffer writes by default: [0] flag 7, [1..4] JSON
        // length, [5..24] system model, [25..28] user id, [29..48] device serial, [49] protocol
        // version, then the JSON, its 20-byte SHA-1 and one XOR byte, so 71 bytes besides the
        // JSON. With 30 bytes of JSON the frame is 101 bytes: JSON at 50 to 79, hash at 80 to 99,
        // checksum at 100.
        ByteBuffer byteBuffer = ByteBuffer.allocate(obj.length + 71);
        //协议标志
        byteBuffer.put((byte) 7);
        //动作长度
        byteBuffer.putInt(obj.length);
        //系统类型
        int index = byteBuffer.position();
        // At most 20 bytes are copied. Moving to index + 20 keeps the field 20 bytes wide, and a
        // shorter value leaves the zeroed tail as padding.
        byteBuffer.put(BytesUtils.getSystemModel(), 0, BytesUtils.getSystemModel().length > 20 ? 20 : BytesUtils.getSystemModel().length);
        byteBuffer.position(index + 20);

        byteBuffer.putInt(user_id);
        //设备SN
        int index1 = byteBuffer.position();
        // Same 20-byte truncate-and-pad rule as the system model field.
        byteBuffer.put(deviceSN, 0, deviceSN.length > 20 ? 20 : deviceSN.length);
        byteBuffer.position(index1 + 20);
        byteBuffer.put(StarLoopApplication.protocolVersion);
        //动作数据
        byteBuffer.put(obj);
        //计算哈希码
        byte[] slat = "PLACEHOLDER_SALT".getBytes();
        // The hash covers the salt bytes followed by the JSON only, not the header; isSuccessData
        // rebuilds it the same way.
        ByteBuffer buffer = ByteBuffer.allocate(slat.length + obj.length);
        buffer.put(slat);
        buffer.put(obj);
        //哈希码
        byte[] hashCode = DigestUtils.sha1(buffer.array());
        byteBuffer.put(hashCode);

        byte[] bytes = byteBuffer.array();
        int count = 0;
        // position is now the last index, length − 1, and that byte is still zero. Each pass XORs
        // byte i into it, so it ends up holding the XOR of every byte before it, which is the
        // value isSuccessData checks.
        int position = byteBuffer.position();
        for (int i = 0; i < position; i++) {
            //累计值和当前位进行异或操作
            count = bytes[position] ^ bytes[i];

            bytes[position] = (byte) count;
        }
        // count already equals the last byte, and the mask keeps the same low 8 bits.
        bytes[position] = (byte) (0xFF & count);
        return bytes;
    }

    /**
     * Relay address, written by the receive thread and read by the heartbeat and send tasks; it is
     * null until that thread runs.
     */
    private InetSocketAddress serverAddr;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the socket makes a receive blocked on it throw, so the loop can reach its
        // isInterrupted check.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        datagramPacket = null;
        try {
            thread.interrupt();
            thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops packets already queued for the handler, so none are shown after destroy.
        myHandler.removeCallbacksAndMessages(null);
        heartTimer.cancel();
        // After shutdown the pool accepts no new sends.
        mThreadPool.shutdown();// 停止线程池
    }

    /**
     * Opens the socket, resolves the relay, then receives until interrupted, passing each packet
     * that passes isSuccessData to myHandler as message 1.
     */
    class ReceiveThread extends Thread {
        @Override
        public void run() {
            try {
                // Any free local port: UdpSingleton holds 44654 once a remote screen has run.
                socket = new DatagramSocket();
                // Host and port come from the system properties starloop.relay.host and
                // starloop.relay.port when set, and from the defaults here otherwise.
                serverAddr = new InetSocketAddress(System.getProperty("starloop.relay.host", "udp-relay.example"),
                        Integer.getInteger("starloop.relay.port", 8888));
            } catch (SocketException e) {
                e.printStackTrace();
            }
            while (!isInterrupted()) {
                try {
                    // A buffer of its own for each packet: the handler reads it later on the main thread.
                    byte[] buffer = new byte[4096];
                    final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    // The check runs here, off the main thread, which is why lastTime is only ever
                    // updated by this thread.
                    Boolean success = isSuccessData(buffer, packet);
                    if (success) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = packet;
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A failed receive or check is logged and the loop goes on; only the interrupt
                    // flag ends it.
                    e.printStackTrace();
                    Log.d("VoiceRecordLog", "2222222=" + e.toString());
                }
            }
        }
    }

    /**
     * 处理接收到的数据包
     */
    class MyHandler extends Handler {
        /**
         * Weak link to the activity; handleMessage does nothing once it has been cleared.
         */
        WeakReference<VoiceRecordActivity> target;

        MyHandler(VoiceRecordActivity activity) {
            target = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceRecordActivity activity = target.get();
            if (activity == null) {
                return;
            }

            if (msg.what == 1) {  //返回的数据
                DataInfo dataInfo = new DataInfo((DatagramPacket) msg.obj);
                // The frame has already been checked; here, only packets carrying the current
                // device's serial are kept.
                if (!dataInfo.getDeviceSn().equals(device.getDevice_sn())) {
                    return;
                }
                Action info = dataInfo.getAction();
                VoiceRecordEntity entity = new VoiceRecordEntity();
                VoiceRecordEntity.RecordMessage message = entity.new RecordMessage();
                message.setContent(info.obj);
                message.setCreated_at("" + getDate2String(info.time));
                // An arg2 of 0 shows the line as is_send "1", like lines sent from here. Any other
                // arg2 marks it "0", and the resend click skips such lines.
                if (info.arg2 == 0) {
                    message.setIs_send("1");
                } else {
                    message.setIs_send("0");
                }
                mList.add(message);
                adapter.notifyDataSetChanged();
                recordRecyle.smoothScrollToPosition(mList.size() - 1);
            }
        }
    }


    /**
     * 时间戳转换为系统时间
     */
    public static String getDate2String(long time) {
        // Formats in the device's locale and default time zone, with a new formatter on each call,
        // so callers never share one instance.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sf.format(d);
    }


    /**
     * 关闭本界面软键盘
     */
    public void closeKeyBoard() {
        // Runs only when some view has focus and is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            closeSoftInput(VoiceRecordActivity.this, getCurrentFocus());
        }
    }

    /**
     * 关闭软件盘
     */
    public static void closeSoftInput(Context cx, View layout_main) {
        if (layout_main != null) {
            InputMethodManager imm = (InputMethodManager) cx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layout_main.getWindowToken(), 0);
        }
    }


    private void showPopWindows(View view, int position) {
        //加载布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.repeat_send, null);

        // Focusable popup sized to its content; the transparent background set next lets Back or a
        // touch outside close it.
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置PopupWindow的背景
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //宽高设定
        contentView.measure(0, 0);

        // Shown 70% of the screen width to the right of the item's left edge and 5 px below it.
        // For example, on a 1080 px wide screen the x offset is 756.
        mPopWindow.showAsDropDown(view, (int) (getResources().getDisplayMetrics().widthPixels * 0.7), 5);

        contentView.findViewById(R.id.repeat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action();
                action.action = 1000;
                action.minVersion = 2;
                action.arg1 = 7;
                action.arg2 = 0;
                // Reads the text at position from mList when the button is pressed, not when the
                // popup opened.
                action.obj = mList.get(position).getContent();
                action.time = System.currentTimeMillis();
                sendMessage(action);

                VoiceRecordEntity entity = new VoiceRecordEntity();
                VoiceRecordEntity.RecordMessage message = entity.new RecordMessage();
                message.setContent(mList.get(position).getContent());
                message.setCreated_at("" + getDate2String(action.time));
                message.setIs_send("1");
                // The resent text is added as a new line at the end, and the original line stays
                // where it was.
                mList.add(message);
                adapter.notifyDataSetChanged();
                recordRecyle.smoothScrollToPosition(mList.size() - 1);

                mPopWindow.dismiss();
            }
        });
    }

    /**
     * 判断是否是正确的数据
     */
    public boolean isSuccessData(byte[] datas, DatagramPacket packet) {
        // Accepts a frame only if its length, SHA-1, XOR byte and timestamp all pass, checked in
        // that order. Any exception while decoding counts as a failure.
        try {
            // Length field at offset 1, where getByte writes the JSON length.
            int readLength = DataUtils.byteArrayToInt(datas, 1);
            // The packet must be exactly the JSON length plus the 71 fixed bytes, so 30 bytes of
            // JSON needs a 101-byte packet.
            if (packet.getLength() == readLength + 71) {
                // 校验哈希码
                byte[] srcBytes = Arrays.copyOfRange(datas, 50, readLength + 50);
                byte[] slat = "PLACEHOLDER_SALT".getBytes();
                ByteBuffer buffer = ByteBuffer.allocate(slat.length + readLength);
                buffer.put(slat);
                buffer.put(srcBytes);
                byte[] readHashCode = DigestUtils.sha1(buffer.array());
                byte[] originHashCode = Arrays.copyOfRange(datas, readLength + 50, readLength + 70);
                if (readHashCode == null || !Arrays.equals(readHashCode, originHashCode)) {
                    Log.e("VoiceRecordLog", "哈希校验失败");
                    return false;
                } else {
                    // 校验奇偶
                    int checkSum = 0;
                    // The XOR of every byte except the last must equal the last byte, matching the
                    // loop in getByte.
                    for (int i = 0; i < packet.getLength() - 1; i++) {
                        checkSum ^= datas[i];
                    }
                    checkSum = 0xFF & checkSum;
                    if ((byte) checkSum == datas[packet.getLength() - 1]) {
                        DataInfo packetInfo = new DataInfo(packet);
                        // 1.与当前动作时间戳比较 2.存储比较 3.存储最大值
                        Action action = packetInfo.getAction();
                        // Only a strictly newer time passes, and it raises lastTime. Frames for
                        // any device raise it, before MyHandler filters by serial, so a repeat or
                        // older time is refused even from another device.
                        if (action.time > lastTime) {
                            lastTime = action.time;
                            return true;
                        } else {
                            Log.d("VoiceRecordLog", "时间校验失败");
                            return false;
                        }
                    } else {
                        // 奇偶校验失败
                        Log.e("VoiceRecordLog", "奇偶校验失败");
                        return false;
                    }
                }
            } else {
                Log.e("VoiceRecordLog", "长度校验失败");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
