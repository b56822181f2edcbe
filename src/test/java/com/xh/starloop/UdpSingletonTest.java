package com.xh.starloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xh.starloop.mvp.hardware.model.ActionDto;
import com.xh.starloop.mvp.usercenter.model.dto.DataInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UdpSingletonTest {
    private final UdpSingleton udp = UdpSingleton.SINGLETON;

    @Test
    public void frameSentToItselfReachesTheListenerOfItsAction() throws Exception {
        BlockingQueue<DataInfo> received = new LinkedBlockingQueue<>();
        // The callback may run off the test thread, so packets go into a blocking queue that the
        // test polls.
        UdpSingleton.ReturnDatagramPacketListener listener = packet -> received.add(new DataInfo(packet));
        udp.registListener(100, listener);
        try {
            udp.setIp(InetAddress.getByName("127.0.0.1"));
            ActionDto action = new ActionDto(100);
            action.setObj("ping");
            udp.sendMessage(action, "box-1");
            // poll returns null after 5 s without a frame, which fails assertNotNull.
            DataInfo info = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(info);
            assertEquals(100, info.getAction().action);
            assertEquals("ping", info.getAction().obj);
            assertEquals("box-1", info.getDeviceSn());
        } finally {
            udp.unregistListener(100, listener);
        }
    }

    @Test
    public void framesStillArriveAfterTheSocketFailedUnderTheReceiveThread() throws Exception {
        BlockingQueue<DataInfo> received = new LinkedBlockingQueue<>();
        UdpSingleton.ReturnDatagramPacketListener listener = packet -> received.add(new DataInfo(packet));
        udp.registListener(101, listener);
        try {
            udp.setIp(InetAddress.getByName("127.0.0.1"));
            // Zero lets the time check accept the next frame whatever earlier tests sent.
            udp.lastTime = 0;
            // as when the port was taken at start: no socket, and the one both threads held has failed
            DatagramSocket failed = udp.socket;
            udp.socket = null;
            failed.close();
            // the send thread loses the frame it sends on the failed socket, the next go out on a new one
            DataInfo info = null;
            // Up to five sends with one second each, since the first may go out on the closed
            // socket and be lost.
            for (int i = 0; i < 5 && info == null; i++) {
                udp.sendMessage(new ActionDto(101), "box-1");
                info = received.poll(1, TimeUnit.SECONDS);
            }
            assertNotNull(info);
        } finally {
            udp.unregistListener(101, listener);
        }
    }

    @Test
    public void damagedOrStaleFramesAreDropped() {
        udp.lastTime = 0;
        byte[] frame = udp.getByte(new ActionDto(7), "box-1");
        // A datagram one byte shorter than the frame fails the length check. ShadowLog keeps
        // earlier entries, so each assertion looks for its own message in the growing log.
        assertFalse(check(frame, frame.length - 1, -1));
        assertTrue(ShadowLog.getLogsForTag("UdpLog").toString().contains("长度校验失败"));
        assertFalse(check(frame, frame.length, frame.length - 2));
        assertTrue(ShadowLog.getLogsForTag("UdpLog").toString().contains("哈希校验失败"));
        assertFalse(check(frame, frame.length, frame.length - 1));
        assertTrue(ShadowLog.getLogsForTag("UdpLog").toString().contains("奇偶校验失败"));
        // The intact frame passes and raises lastTime to its own time, so sending the same frame
        // again fails the time check.
        assertTrue(check(frame, frame.length, -1));
        assertFalse("a frame no newer than the last one", check(frame, frame.length, -1));
        assertTrue(ShadowLog.getLogsForTag("UdpLog").toString().contains("时间校验失败"));
    }

    /** Checks a copy of frame as a datagram of the given length, with the byte at flip changed (-1: none). */
    private boolean check(byte[] frame, int length, int flip) {
        byte[] data = frame.clone();
        if (flip >= 0) {
            // XOR with the nonzero 0x5a always changes the byte, and the clone leaves frame intact
            // for the next call.
            data[flip] ^= 0x5a;
        }
        return udp.isSuccessData(data, new DatagramPacket(data, length));
    }
}
