/*
 * Describes one row of the device settings list: the SettingFuntion it stands for, its title text
 * and an isShowRight flag. Only the title can change after construction.
 */
package com.xh.starloop.mvp.usercenter.model.dto;

public class DeviceSettingItemEntity {
    private SettingFuntion funtion;
    private String title;
    private boolean isShowRight;

    public SettingFuntion getFuntion() {
        return funtion;
    }

    public String getTitle() {
        return title;
    }


    public boolean isShowRight() {
        return isShowRight;
    }

    public DeviceSettingItemEntity(SettingFuntion funtion, String title, boolean isShowRight) {
        this.funtion = funtion;
        this.title = title;
        this.isShowRight = isShowRight;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
