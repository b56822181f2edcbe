/*
 * Shows the settings screen for one device handed over by the launching intent. It fetches that
 * device's details from the network, turns them into a list of setting rows and sends row taps to
 * a rename dialog, other screens or further requests. The rename, set-default, unbind and info
 * requests each send a map holding the stored user's id, the device serial, a timestamp and a
 * signature. On success, rename, set-default and unbind set the two static update flags on
 * StarLoopApplication. The fields device, mDeviceInfo, mList and IS_DEFAULT are shared between the
 * request callbacks, setData and go.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.ExtensionsKt;
import com.xh.starloop.R;
import com.xh.starloop.StarLoopApplication;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.usercenter.adapter.DeviceSettingAdapter;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceInfo;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceRusult;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceSettingItemEntity;
import com.xh.starloop.mvp.usercenter.model.dto.Response;
import com.xh.starloop.mvp.usercenter.model.dto.SettingFuntion;
import com.xh.starloop.net.Network;
import com.xh.starloop.util.Encryption;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.ToastUtils;
import com.xh.starloop.view.MyDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingActivity extends BaseAppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Backing list given to the adapter by reference. Rows are held in display order, and the
     * adapter only shows changes after notifyDataSetChanged.
     */
    List<DeviceSettingItemEntity> mList= new ArrayList<>();
    DeviceSettingAdapter adapter;
    /**
     * Read from the "data" extra. Every request and initView dereference it, so the launching
     * screen must supply it. setData later overwrites its login flag with the server's value.
     */
    DeviceEntity.MyDevice device;
    /**
     * Used here only to pass on to VoiceRecordActivity under the same "list" key.
     */
    private List<DeviceEntity.MyDevice> deviceList;
    /**
     * Stays null until getDevideInfo gets a 200 reply. The KUGOU_LOGIN and SET_DEFAULT branches
     * check for null and show get_data_fail instead of acting.
     */
    DeviceInfo.MyDeviceInfo mDeviceInfo;
    Button unbindBt;
    /**
     * Kept as a field so setDefaultDevice can relabel this row in place after a successful
     * request, without searching mList.
     */
    DeviceSettingItemEntity IS_DEFAULT;//设置默认设备
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // Both extras are cast straight from getSerializableExtra, so the sender must put a
        // DeviceEntity.MyDevice and a serializable list of them.
        device=(DeviceEntity.MyDevice)getIntent().getSerializableExtra("data");
        deviceList=(List<DeviceEntity.MyDevice>)getIntent().getSerializableExtra("list");
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initView() {
        // The request starts before the adapter exists. setData runs from the subscriber and calls
        // adapter.notifyDataSetChanged, so it relies on the reply arriving after initView has set
        // the adapter.
        getDevideInfo();//初始化设备信息
        recyclerView = findViewById(R.id.device_setting_list);
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());//返回
        unbindBt = findViewById(R.id.device_setting_unbind);
        // Only the exact string "0" hides the unbind button. Any other value of the intent
        // device's is_bind keeps it visible.
        if (device.is_bind().equals("0")){
            unbindBt.setVisibility(View.GONE);//被绑定用户只有设置功能，没有删除功能
        }
        unbindBt.setOnClickListener(v -> deleDevice());//设备解绑删除

        adapter = new DeviceSettingAdapter(DeviceSettingActivity.this,mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new MyDividerItemDecoration(this,
                RecyclerView.VERTICAL,(int) getResources().getDimension(R.dimen.px2dp), R.color.line_color));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Rows are added conditionally, so a position does not map to a fixed function. The tap is
        // dispatched by the SettingFuntion stored in the row instead.
        adapter.setClickListener(new DeviceSettingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                go(mList.get(position).getFuntion());
            }
        });
    }
    /**
     * Each case either opens the rename dialog, builds or starts another screen, or calls a
     * request. Rows for network, IP, version, serial and bound user do nothing on tap. Only
     * VOICE_DIALOGUE assigns intent, which is started at the end.
     */
    public void go(SettingFuntion funtion){
        Intent intent =null;
        switch (funtion){
            case DEVICE_NAME:
                showNameDialog();//弹出设备命名窗
                break;
            case NETWORK_CONNECT:
                break;
            case VOICE_DIALOGUE:
                // Checks run in this order: offline, then not logged in, then unsupported series.
                // For example, an offline "Sbar" device gets only the device_not_online toast.
                if (device.is_online().equals("0")){
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.device_not_online));
                }else if (device.is_login().equals("0")){
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.device_not_login));
                }else if (device.getGoods_series().equals("Sbar")||device.getGoods_series().equals("Soundbar")){
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.device_not_support));
                }else {
                    intent = new Intent(DeviceSettingActivity.this,VoiceRecordActivity.class);
                    // The list is cast to Serializable so the putExtra(String, Serializable)
                    // overload is chosen.
                    intent.putExtra("list", (Serializable) deviceList);
                    intent.putExtra("device",device);
                }
                break;
            case KUGOU_LOGIN:
                if (mDeviceInfo==null){
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.get_data_fail));
                }else {
                    Intent kugouIntent = new Intent(DeviceSettingActivity.this,KugouLoginActivity.class);
                    kugouIntent.putExtra("data",mDeviceInfo);
                    startActivity(kugouIntent);
                }
                break;
            case IP_ADDRESS:
                break;
            case SYSTEM_VERSION:
                break;
            case EQUIPMENT_NUMBER:
                break;
            case BINDED_USER:
                break;
            case SET_DEFAULT:
                if (mDeviceInfo==null){
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.get_data_fail));
                }else if (mDeviceInfo.is_default().equals("0")){
                    setDefaultDevice();//设置默认设备
                }else {
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.already_default_device));
                }
                break;
            default:
                break;
        }
        if (intent!=null){
            startActivity(intent);
        }
    }
    /**
     * 弹出设备命名窗
     */
    private void showNameDialog(){
        View contentView = getLayoutInflater().inflate(R.layout.update_name_dialog, null);
        Dialog dialogName = new Dialog(this);
        dialogName.setContentView(contentView);
        EditText nameEdit = contentView.findViewById(R.id.dialog_name);
        contentView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before both the length check and the send. "   " becomes
                // empty, shows cant_empty and leaves the dialog open. "  Living room " is sent as
                // "Living room" and closes the dialog.
                if (nameEdit.getText()!=null&&nameEdit.getText().toString().trim().length()>=1){
                    updateName(nameEdit.getText().toString().trim());
                    dialogName.dismiss();
                }else {
                    ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.cant_empty));
                }
            }
        });
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogName.dismiss();
            }
        });
        dialogName.show();
        // The window background is replaced after show(), so the dialog draws on a transparent
        // background around the inflated layout.
        dialogName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * 设备命名
     */
    public void updateName(String name){
        // The same timestamp goes into the map and into getMd5, so both must come from this one
        // reading.
        long time =System.currentTimeMillis();
        Map map =new HashMap();
        int userId=SharedPreferencesUtils.getObject("USER_MODEL",UserModel.class).getId();
        map.put("app_key","starloop_android_phone");
        map.put("time",time);
        map.put("user_id",userId);
        map.put("device_sn",device.getDevice_sn());
        map.put("name",name);
        // The signed string joins user_id, name and device_sn in that order. app_key is not part
        // of it, and time is passed to getMd5 separately.
        String sign=Encryption.getMd5("user_id="+userId+"&name="+name+
                "&device_sn="+device.getDevice_sn(),time);
        map.put("sign",sign);
        // Besides the map, the user id, serial and name are also passed as separate arguments to
        // the service call.
        ExtensionsKt.io_main(Network.INSTANCE.getService().updateDeviceName(userId,device.getDevice_sn(),name,map))
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) {
                        // The server's message is shown whatever the code. Local state only
                        // changes on 200.
                        ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,response.getMessage());
                        if (response.getCode()==200){
                            // Index 0 is the name row because setData always adds NAME first.
                            // Reordering setData would break this update.
                            mList.get(0).setTitle(name);
                            StarLoopApplication.DEVICEUPDATE=true;
                            StarLoopApplication.USER__DEVICE_UPDATE=true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.net_error_info));
                    }
                });
    }

    /**
     * 设置设备为默认
     */
    public void setDefaultDevice(){
        long time =System.currentTimeMillis();
        Map map =new HashMap();
        int userId=SharedPreferencesUtils.getObject("USER_MODEL",UserModel.class).getId();
        map.put("app_key","starloop_android_phone");
        map.put("time",time);
        map.put("user_id",userId);
        map.put("device_sn",device.getDevice_sn());
        // The signed string here is user_id then device_sn. The map has no name entry.
        String sign=Encryption.getMd5("user_id="+userId+"&device_sn="+device.getDevice_sn(),time);
        map.put("sign",sign);
        ExtensionsKt.io_main(Network.INSTANCE.getService().setDefaultDevice(userId,device.getDevice_sn(),map))
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) {
                        if (response.getCode()==200){
                            StarLoopApplication.DEVICEUPDATE=true;
                            StarLoopApplication.USER__DEVICE_UPDATE=true;
                            ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.setting_success));
                            // The local copy is updated so the next tap on this row takes the
                            // already_default_device branch without a refetch.
                            mDeviceInfo.set_default("1");
                            IS_DEFAULT.setTitle(getResources().getString(R.string.yes));
                            adapter.notifyDataSetChanged();
                        }else {
                            ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.setting_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.net_error_info));
                    }
                });
    }



    /**
     * Sends the unbind request. It is reachable only through the unbind button, which initView
     * hides when is_bind is "0".
     */
    private void deleDevice() {
        long time =System.currentTimeMillis();
        Map map =new HashMap();
        int userId=SharedPreferencesUtils.getObject("USER_MODEL",UserModel.class).getId();
        map.put("app_key","starloop_android_phone");
        map.put("time",time);
        map.put("user_id",userId);
        map.put("device_sn",device.getDevice_sn());
        // Same field order as in setDefaultDevice: user_id then device_sn.
        String sign=Encryption.getMd5("user_id="+userId+"&device_sn="+device.getDevice_sn(),time);
        map.put("sign",sign);
        ExtensionsKt.io_main(Network.INSTANCE.getService().deletDevice(userId,device.getDevice_sn(),map))
                .subscribe(new Consumer<DeviceRusult>() {
                    @Override
                    public void accept(DeviceRusult rusult) {
                        // Non-200 replies show nothing and keep the screen open. Only the error
                        // consumer toasts.
                        if (rusult.getCode()==200){
                            // finish() is called before the toast, and the activity's context is
                            // still used for the toast afterwards.
                            finish();
                            StarLoopApplication.DEVICEUPDATE=true;
                            StarLoopApplication.USER__DEVICE_UPDATE=true;
                            ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,rusult.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.net_error_info));
                    }
                });
    }

    /**
     * 获取设备信息
     */
    public void getDevideInfo(){
        int userId=SharedPreferencesUtils.getObject("USER_MODEL",UserModel.class).getId();
        long time =System.currentTimeMillis();
        Map map =new HashMap();
        map.put("app_key","starloop_android_phone");
        map.put("time",time);
        map.put("user_id",userId);
        map.put("device_sn",device.getDevice_sn());
        // Unlike the other three requests, device_sn comes before user_id in this signed string.
        // Each request's order is kept as written.
        String sign=Encryption.getMd5("device_sn="+device.getDevice_sn()+"&user_id="+userId,time);
        map.put("sign",sign);
        ExtensionsKt.io_main(Network.INSTANCE.getService().getDeviceInfo(map))
                .subscribe(new Consumer<DeviceInfo>() {
                    @Override
                    public void accept(DeviceInfo deviceInfo) {
                        // On a non-200 code, setData is not called, so the list stays empty and
                        // mDeviceInfo stays null.
                        if (deviceInfo.getCode()==200){
                            setData(deviceInfo.getData());//设置信息集合
                        }else {
                            ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.get_data_fail));
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.INSTANCE.showToast(DeviceSettingActivity.this,getResources().getString(R.string.net_error_info));
                    }
                });
    }

    /**
     * 设置设备列表
     */
    public void setData(DeviceInfo.MyDeviceInfo info){
        // mList is not cleared here, so each call appends a full set of rows. It is called once
        // per successful getDevideInfo.
        mDeviceInfo=info;
        //设备命名
        DeviceSettingItemEntity NAME=new DeviceSettingItemEntity(SettingFuntion.DEVICE_NAME,info.getNickname(),true);
        //当前网络连接
        DeviceSettingItemEntity NETWORK_CONNECT=new DeviceSettingItemEntity(SettingFuntion.NETWORK_CONNECT,info.getNetwork_name(),false);
        //当前语音对话设置
        DeviceSettingItemEntity VOICE_DIALOGUE=new DeviceSettingItemEntity(SettingFuntion.VOICE_DIALOGUE,"",true);
        //酷狗音乐登录
        DeviceSettingItemEntity KUGOU_LOGIN=new DeviceSettingItemEntity(SettingFuntion.KUGOU_LOGIN,"",true);
        //局域网IP地址
        DeviceSettingItemEntity IP_ADDRESS=new DeviceSettingItemEntity(SettingFuntion.IP_ADDRESS,info.getIp(),false);
        //系统当前版本
        DeviceSettingItemEntity SYSTEM_VERSION=new DeviceSettingItemEntity(SettingFuntion.SYSTEM_VERSION,info.getDevice_version(),false);
        //设备序列号
        DeviceSettingItemEntity EQUIPMENT_NUMBER=new DeviceSettingItemEntity(SettingFuntion.EQUIPMENT_NUMBER,info.getDevice_sn(),false);
        //绑定用户
        DeviceSettingItemEntity BINDED_USER=new DeviceSettingItemEntity(SettingFuntion.BINDED_USER,info.getBinded_name(),false);
        //是否默认设备

        if (info.is_default().equals("0")){
            IS_DEFAULT=new DeviceSettingItemEntity(SettingFuntion.SET_DEFAULT,getResources().getString(R.string.no),true);
        }else {
            IS_DEFAULT=new DeviceSettingItemEntity(SettingFuntion.SET_DEFAULT,getResources().getString(R.string.yes),true);
        }


        mList.add(NAME);
        mList.add(NETWORK_CONNECT);
        mList.add(VOICE_DIALOGUE);
        mList.add(KUGOU_LOGIN);
        if (device.is_login().equals("1")){  //设备已登录才显示设置为默认
            mList.add(IS_DEFAULT);
        }
        mList.add(IP_ADDRESS);
        mList.add(SYSTEM_VERSION);
        mList.add(EQUIPMENT_NUMBER);
        // Here is_bind comes from the fetched info, while the unbind button in initView used the
        // intent's device.
        if (info.is_bind().equals("0")){
            mList.add(BINDED_USER);//非主动绑定时显示绑定用户
        }
        device.set_login(info.is_login());//更新登录
        // Substring test, so any series name containing "Sbox" gets the two extra rows, always
        // placed last.
        if (info.getGoods_series().contains("Sbox")){ //是盒子才会有系统升级和恢复出厂功能
            //系统升级
            String version=info.getUpdate().getTo_version();
            DeviceSettingItemEntity SYSTEM_UPDATE=new DeviceSettingItemEntity(SettingFuntion.SYSTEM_UPDATE,version,true);
            //恢复出厂设置
            DeviceSettingItemEntity RESTORE_FACTORY=new DeviceSettingItemEntity(SettingFuntion.RESTORE_FACTORY,"",true);
            mList.add(SYSTEM_UPDATE);
            mList.add(RESTORE_FACTORY);
        }

        // A single refresh after all rows are added, rather than one per insert.
        adapter.notifyDataSetChanged();
        }
}
