/*
 * Runs one UDP endpoint on port 44654 that frames outgoing actions into a signed binary packet and
 * dispatches verified incoming packets to listeners by action code. sendMessage builds the frame
 * with getByte and queues it, and a send thread drains the queue in order. A receive thread checks
 * each datagram with isSuccessData and calls a copy of the listeners registered for its action.
 * Both threads share one socket, made in the constructor or later by whichever thread finds it
 * missing. The destination is whatever ip holds when sendMessage runs.
 */
package com.xh.starloop;

import android.util.Log;

import com.google.gson.Gson;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.hardware.model.ActionDto;
import com.xh.starloop.util.BytesUtils;
import com.xh.starloop.util.DataUtils;
import com.xh.starloop.mvp.usercenter.model.dto.DataInfo;
import com.xh.starloop.util.SharedPreferencesUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * UDP收发单例，按action分发收到的数据。
 */
public enum UdpSingleton {
    /**
     * The only instance; Java builds it once, on first use, which opens the socket and starts both
     * threads.
     */
    SINGLETON;

    /**
     * Read when sendMessage builds a packet, so changing it does not retarget packets already
     * waiting in the queue.
     */
    public InetAddress ip;
    DatagramPacket datagramPacket;
    /**
     * Shared by both threads; volatile so a socket created by one thread after a failed bind is
     * seen by the other.
     */
    volatile DatagramSocket socket;
    /**
     * A list can hold the same listener twice and can be left empty after unregistering.
     */
    HashMap<Integer, ArrayList<ReturnDatagramPacketListener>> listenerMap = new HashMap<>();
    /**
     * Unbounded, so put in sendMessage never waits for space; packets leave in insertion order.
     */
    private LinkedBlockingQueue<DatagramPacket> sendPacketQueue = new LinkedBlockingQueue<>();

    /**
     * Highest action time accepted so far; only a strictly greater time passes, so repeats and
     * older packets are dropped.
     */
    public long lastTime = 0;


    UdpSingleton() {
        Log.d("UdpLog", "UdpSingleton");
        //先绑定端口，两个线程共用一个socket
        try {
            // A bind failure only logs; the socket stays null and both threads retry binding every
            // 500 ms.
            socket = new DatagramSocket(44654);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //构建时候启动监听线程
        new ReceiveThread().start();
        //构建时候启动发送线程
        new SendThread().start();
    }

    public void setIp(InetAddress ip) {
        this.ip = ip;
    }

    public interface ReturnDatagramPacketListener {
        void returnData(DatagramPacket datagramPacket);
    }

    //注册action监听
    public synchronized void registListener(int action, ReturnDatagramPacketListener listener) {
        if (listenerMap.containsKey(action)) {
            // Appends without a duplicate check, so a listener registered twice fires twice per
            // packet.
            listenerMap.get(action).add(listener);
        } else {
            ArrayList<ReturnDatagramPacketListener> list = new ArrayList<>();
            list.add(listener);
            listenerMap.put(action, list);
        }
    }


    //取消注册action监听
    public synchronized void unregistListener(int action, ReturnDatagramPacketListener listener) {
        if (listenerMap.containsKey(action)) {
            // ArrayList.remove drops only the first equal entry and may leave an empty list, which
            // the receive loop skips.
            listenerMap.get(action).remove(listener);
        }
    }

    //发送消息
    public void sendMessage(ActionDto action, String device) {
        // String concatenation turns a null device into the text null, which is then sent as the
        // device field.
        byte[] data = getByte(action, "" + device);
        datagramPacket = new DatagramPacket(data, data.length, ip, 44654);
        try {
            sendPacketQueue.put(datagramPacket);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //组装发送的协议数据
    public byte[] getByte(ActionDto action, String device) {
        String json = new Gson().toJson(action);

        // User id from the saved user model, or 0 when none is stored.
        int user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class) != null ? SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class).getId() : 0;

        byte[] deviceBytes = device.getBytes();

        // The 71 fixed bytes are 1 header, 4 length, 20 model, 4 user, 20 device, 1 version, 20
        // hash and 1 check byte. A 10-byte JSON gives an 81-byte frame: JSON at offsets 50–59,
        // hash at 60–79, check byte at 80.
        ByteBuffer byteBuffer = ByteBuffer.allocate(json.getBytes().length + 71);
        //1 固定头字节
        byteBuffer.put((byte) 7);
        //4 JSON数据长度
        byteBuffer.putInt(json.getBytes().length);
        //20 系统型号
        int modelPosition = byteBuffer.position();
        // Copies at most 20 bytes; a shorter model leaves zeros, as the new buffer starts zeroed,
        // and the position jump keeps the user id at offset 25.
        byteBuffer.put(BytesUtils.getSystemModel(), 0, BytesUtils.getSystemModel().length > 20 ? 20 : BytesUtils.getSystemModel().length);
        ((Buffer) byteBuffer).position(modelPosition + 20);
        //4 用户id，(未登录为 0)
        byteBuffer.putInt(user);
        //20 帐号/设备标识
        int position = byteBuffer.position();
        // The device is cut to 20 bytes or zero-padded, which keeps the version byte at offset 49
        // and the JSON at 50.
        byteBuffer.put(deviceBytes, 0, deviceBytes.length > 20 ? 20 : deviceBytes.length);
        ((Buffer) byteBuffer).position(position + 20);
        //1 单字节，协议版本号
        byteBuffer.put(StarLoopApplication.protocolVersion);
        //ACTION JSON
        byteBuffer.put(json.getBytes());
        // 20 sha1哈希值，对盐值和json做哈希运算
        ByteBuffer byteBufferAscii = ByteBuffer.allocate("YOUR_HASH_SALT".getBytes().length + json.getBytes().length);
        byteBufferAscii.put("YOUR_HASH_SALT".getBytes());
        byteBufferAscii.put(json.getBytes());
        // SHA-1 gives exactly 20 bytes, which leaves the position on the final check byte.
        byteBuffer.put(DigestUtils.sha1(byteBufferAscii.array()));
        // 1 校验位：前面所有字节的异或值
        byte[] byteArray = byteBuffer.array();
        // The check byte starts at zero and is XORed with every earlier byte, so it ends as the
        // XOR of the whole frame before it.
        for (int i = 0; i < byteBuffer.position(); i++) {
            byteArray[byteBuffer.position()] = (byte) (byteArray[byteBuffer.position()] ^ byteArray[i]);
        }
        byteArray[byteBuffer.position()] = (byte) (byteArray[byteBuffer.position()] & 0xff);
        return byteArray;
    }

    //验证数据的真假性，长度，哈希，奇偶，时间。
    public boolean isSuccessData(byte[] data, DatagramPacket packet) {
        try {
            // Reads the length field from offset 1, where getByte wrote it with putInt.
            int dataLength = DataUtils.byteArrayToInt(data, 1);
            // A datagram larger than the 4096-byte receive buffer is cut to 4096 bytes and fails
            // this length match.
            if (packet.getLength() == dataLength + 71) {
                byte[] json = Arrays.copyOfRange(data, 50, 50 + dataLength);
                ByteBuffer byteBufferAscii = ByteBuffer.allocate("YOUR_HASH_SALT".getBytes().length + dataLength);
                byteBufferAscii.put("YOUR_HASH_SALT".getBytes());
                byteBufferAscii.put(json);
                byte[] hash = DigestUtils.sha1(byteBufferAscii.array());
                // The hash sits right after the JSON; it is recomputed from the same salt and JSON
                // as in getByte, so any changed JSON byte fails the compare.
                byte[] checkBytes = Arrays.copyOfRange(data, 50 + dataLength, 70 + dataLength);
                if (hash != null && Arrays.equals(hash, checkBytes)) {
                    byte checkCode = 0;
                    // XOR of every byte but the last must equal the last byte, mirroring the loop
                    // in getByte.
                    for (int i = 0; i < packet.getLength() - 1; i++) {
                        checkCode = (byte) (checkCode ^ data[i]);
                    }
                    if ((byte) (checkCode & 0xff) == data[packet.getLength() - 1]) {
                        //数据真实，处理数据
                        DataInfo packetInfo = new DataInfo(packet);
                        //时间校验
                        if (packetInfo.getAction().time > lastTime) {
                            // Recording the time here means a second check of the same packet
                            // fails; times 5, 5, 7 accept the first and third packets.
                            lastTime = packetInfo.getAction().time;
                            return true;
                        } else {
                            Log.d("UdpLog", "时间校验失败");
                            return false;
                        }

                    } else {
                        //奇偶效验失败
                        Log.e("UdpLog", "奇偶校验失败");
                        return false;
                    }
                } else {
                    //哈希校验失败
                    Log.e("UdpLog", "哈希校验失败");
                    return false;
                }

            } else {
                //长度验证失败
                Log.e("UdpLog", "长度校验失败");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a malformed length sending copyOfRange out of range, counts
            // as invalid data.
            return false;
        }

    }

    /**
     * The outer loop rebinds or retries after any error; the inner loop blocks on the shared
     * socket, checks each datagram, then dispatches it.
     */
    class ReceiveThread extends Thread {
        @Override
        public void run() {
            DatagramPacket datagramPacket;
            // A failed bind or receive is tried again after 500 ms, as in SendThread, so reception
            // does not end for good; a socket the send thread bound meanwhile is used as it is.
            while (!isInterrupted()) {
                try {
                    if (socket == null) {
                        socket = new DatagramSocket(44654);
                    }
                    // One buffer is reused by every receive in the inner loop, so a packet's bytes
                    // are overwritten by the next receive.
                    byte[] data = new byte[4096];
                    while (!isInterrupted()) {
                        // A fresh packet per receive keeps the full buffer length available, since
                        // receive shrinks a packet's length to the datagram it got.
                        datagramPacket = new DatagramPacket(data, data.length);
                        socket.receive(datagramPacket);

                        if (isSuccessData(data, datagramPacket)) {

                            //校验通过后回调该action的所有监听
                            DataInfo packetInfo = new DataInfo(datagramPacket);
                            ArrayList<ReturnDatagramPacketListener> listeners;
                            // A copy taken under the lock that guards registering, so screens may
                            // register or unregister while the listeners are called.
                            synchronized (UdpSingleton.this) {
                                // Null when the action code has no list.
                                listeners = listenerMap.containsKey(packetInfo.getAction().action) ? new ArrayList<>(listenerMap.get(packetInfo.getAction().action)) : null;
                            }
                            if (listeners != null && listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    // A failing listener must not end reception for every later packet.
                                    try {
                                        listeners.get(i).returnData(datagramPacket);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The pause keeps a lasting bind or socket error from spinning the thread.
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends queued packets one at a time over the shared socket, binding it first if the
     * constructor could not.
     */
    class SendThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    if (socket == null) {
                        socket = new DatagramSocket(44654);
                    }
                    //阻塞取出队列中的数据，按入队顺序发送
                    socket.send(sendPacketQueue.take());
                } catch (Exception e) {
                    // A failed send loses that packet, since take already removed it from the
                    // queue; the thread then waits 500 ms.
                    e.printStackTrace();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
