/*
 * Shows a vertical list of device types to choose from. onCreate sets the layout and then calls
 * initView, which fills the list, hands it to DeviceTypeAdapter and attaches that adapter to the
 * RecyclerView with a divider decoration. Both the on-screen back button and the system back key
 * close the activity.
 */
package com.xh.starloop.mvp.usercenter.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.adapter.DeviceTypeAdapter;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceTypeEntity;
import com.xh.starloop.view.MyDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceActivity extends BaseAppCompatActivity {
    RecyclerView recyclerView;
    DeviceTypeAdapter adapter;
    List<DeviceTypeEntity> list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initView() {
        findViewById(R.id.choose_device_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DeviceTypeEntity t2=new DeviceTypeEntity("Sbar",R.mipmap.sbar_icon,0);
        DeviceTypeEntity t1=new DeviceTypeEntity("Sbar-x",R.mipmap.sbar_icon,1);
        DeviceTypeEntity t3=new DeviceTypeEntity("Sbox",R.mipmap.a_box_icon,2);
        // The order of adds sets the display order: Sbar (third argument 0) first, then Sbar-x
        // (1).
        list.add(t2);
        list.add(t1);
        adapter=new DeviceTypeAdapter(list,this);
        recyclerView=findViewById(R.id.choose_device_rl);
        // LinearLayoutManager lays rows out vertically by default, matching the VERTICAL divider
        // below.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getDimension returns pixels as a float, and the int cast drops the fraction before the
        // value reaches the decoration.
        recyclerView.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, (int) this.getResources().getDimension(R.dimen.px30dp), R.color.color_white));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }
}
