/*
 * Holds one command decoded from a frame's JSON data block. DataInfo fills these public fields
 * through Gson, matching JSON keys to field names, and toString prints every field.
 */
package com.xh.starloop.mvp.usercenter.model.dto;

public class Action {
    public int action;
    public int minVersion;
    public int arg1,arg2,arg3,arg4;
    public String obj,obj2;
    public long time;

    @Override
    public String toString() {
        return "Action{" +
                "action=" + action +
                ", minVersion=" + minVersion +
                ", arg1=" + arg1 +
                ", arg2=" + arg2 +
                ", arg3=" + arg3 +
                ", arg4=" + arg4 +
                ", obj='" + obj + '\'' +
                ", obj2='" + obj2 + '\'' +
                ", time=" + time +
                '}';
    }
}
