/*
 * Parses one binary device frame into header fields and a command. The constructor reads, in
 * order, a 1-byte flag, a 4-byte big-endian data length, a 20-byte model name, a 4-byte user id, a
 * 20-byte serial number and a 1-byte protocol version (50 bytes in all). It then copies the data
 * block and decodes it as JSON into an Action with the shared Gson instance. The byte-array
 * constructor feeds the same parser.
 */
package com.xh.starloop.mvp.usercenter.model.dto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class DataInfo {
    byte flag;
    int dataBlockLength;
    String model;
    int userId;
    String deviceSn;
    byte protocolVersion;
    byte[] dataBlock;
    Action action;
    InetSocketAddress sendAddr;
    // obj and obj2 keep whatever JSON they hold as text: the 501 reply's obj is a list.
    private static final Gson gson=new GsonBuilder().registerTypeAdapter(String.class,
            (JsonDeserializer<String>) (json, type, context) -> json.isJsonPrimitive() ? json.getAsString() : json.toString()).create();
    public DataInfo(DatagramPacket pkg){
        // Wrapping with the packet's offset and length keeps reads inside the received bytes, and
        // a short header makes the gets throw BufferUnderflowException.
        ByteBuffer buf=ByteBuffer.wrap(pkg.getData(),pkg.getOffset(),pkg.getLength());
        flag=buf.get();
        dataBlockLength=buf.getInt();
        byte[] chars=new byte[20];
        buf.get(chars);
        int index=indexOf(chars,(byte)0);
        // The name stops at the first zero byte: "Sbar" followed by zeros gives index 4 and
        // "Sbar". With no zero byte (index -1), all 20 bytes are kept.
        model=new String(chars,0,index>0?index:chars.length, Charset.defaultCharset());
        userId=buf.getInt();
        // The same array is refilled, and get(chars) overwrites all 20 bytes, so no model bytes
        // carry into the serial.
        buf.get(chars);
        index=indexOf(chars,(byte)0);
        deviceSn=new String(chars,0,index>0?index:chars.length, Charset.defaultCharset());
        protocolVersion=buf.get();
        // Checking before allocating makes a negative or oversized length (say 100 with 30 bytes
        // left) fail as BufferUnderflowException.
        if(dataBlockLength<0||dataBlockLength>buf.remaining()){
            throw new BufferUnderflowException();
        }
        dataBlock=new byte[dataBlockLength];
        buf.get(dataBlock);
        // The reader decodes with the platform default charset, the same one used for the header
        // strings.
        JsonReader r=new JsonReader(new InputStreamReader(new ByteArrayInputStream(dataBlock)));
        action=gson.fromJson(r,Action.class);
        sendAddr=(InetSocketAddress)pkg.getSocketAddress();
    }
    /**
     * A frame that came without a datagram (a Bluetooth notification).
     */
    public DataInfo(byte[] data){
        this(new DatagramPacket(data,data.length));
    }
    /**
     * Returns the position of the first matching byte, or -1 when none matches.
     */
    public static int  indexOf(byte[] outerArray,byte smallerArray) {
        for(int i = 0; i < outerArray.length; i++) {
            if(outerArray[i]==smallerArray) {
                return i;
            }}
        return -1;
    }

    @Override
    public String toString() {
        return "DataInfo{" +
                "flag=" + flag +
                ", dataBlockLength=" + dataBlockLength +
                ", model='" + model + '\'' +
                ", userId=" + userId +
                ", deviceSn='" + deviceSn + '\'' +
                ", action=" + action +
                ", sendAddr=" + sendAddr +
                '}';
    }
    public Action getAction() {
        return action;
    }

    public String getDeviceSn() {
        return deviceSn;
    }
}
