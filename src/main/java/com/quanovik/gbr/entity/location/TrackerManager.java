package com.quanovik.gbr.entity.location;

import android.content.Context;
import android.location.Location;

import com.quanovik.gbr.Lib;
import com.quanovik.gbr.entity.location.encryption.AES128;
import com.quanovik.gbr.entity.location.encryption.CRC32;
import com.quanovik.gbr.entity.location.packet.Packet;
import com.quanovik.gbr.entity.location.packet.TagPacket;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Sends location packets over UDP on three triggers: distance moved, bearing change and a timer.
 * The tracker runs only when enabled, a device id is set and the host is not "-".
 */
public class TrackerManager {

    private final LocationManagerUtil managerLocation;

    private volatile boolean enableTracker, run = false;
    private volatile int settingTrackerPath, settingTrackerAngle;
    private volatile StatusAlert statusAlert = StatusAlert.OFF;
    private volatile Location lastLocation = null;
    private volatile Location lastLocationParametr = null; // точка для расчета отклонения

    // параметры трекера
    private volatile Integer settingTrackerIdDeviceTracker = null;

    private volatile Sender sender;
    private volatile TimerTrackerTime timerTime;

    /**
     * Order matters here. updateStateRunTracker inside setParametrSender runs before timerTime
     * exists, which works only because the device id is still null, so run stays false and the
     * timer is never touched.
     */
    public TrackerManager(Context context, boolean enableTracker, String host, int port, String securityKey, int time, int path, int angle, String imei) {

        managerLocation = new LocationManagerUtil(context);
        initListenersManager();

        // создаём сендер
        sender = new Sender();

        setParametrSender(host, port, securityKey, imei);
        timerTime = new TimerTrackerTime(time);

        setParametrTracker(path, angle);
        setEnable(enableTracker);
    }

    private void initListenersManager() {

        managerLocation.setActionProviderDisable(() -> {

        });
        managerLocation.setActionProviderEnable(() -> {

        });
        managerLocation.setActionStatusLocationChange((oldValue, newValue) -> {
            // Forget both points when location turns off, so the first fix after it comes back
            // starts a new reference instead of being measured against a stale one.
            if (oldValue != StatusLocation.OFF && newValue == StatusLocation.OFF) {
                lastLocation = null;
                lastLocationParametr = null;
            }
        });
        managerLocation.setActionLocationChanged(location -> {
            lastLocation = location;

            // While the alarm is on, distance and angle sends are suppressed and the timer sends
            // every 3 seconds instead.
            if (statusAlert != StatusAlert.ON) {
                if (settingTrackerPath != 0) {
                    // The first fix only becomes the reference point; no packet is sent for it.
                    if (lastLocationParametr == null) lastLocationParametr = location;
                    else {
                        // Distance and angle share one reference point, so a send from either
                        // trigger resets the base for both.
                        if (LocationManagerUtil.getBetweenDistance(lastLocationParametr, location) > settingTrackerPath) {
                            lastLocationParametr = location;
                            send("path", new Packet(location, statusAlert));
                        }
                    }
                }
                // A value of 0 turns off the angle trigger, as 0 does for distance above.
                if (settingTrackerAngle != 0 && location.hasBearing()) {
                    if (lastLocationParametr == null) lastLocationParametr = location;
                    else {
                        if (LocationManagerUtil.getBetweenDirection(lastLocationParametr, location) > settingTrackerAngle) {
                            lastLocationParametr = location;
                            send("angle", new Packet(location, statusAlert));
                        }
                    }
                }
            }
        });
    }

    public final void setEnable(boolean enable) {
        if (enableTracker != enable) {
            this.enableTracker = enable;
            updateStateRunTracker();
        }
    }

    public final void setWriteLog(boolean b) {
        Logs.setWrite(b);
    }

    public final void setParametrSender(String host, int port, String securityKey, String imei) {
        sender.update(host, port, securityKey, imei);
        updateStateRunTracker();
    }

    public final void setParametrTime(int time) {
        timerTime.setParametrTime(time);
    }

    public final void setIdTracker(Integer idDeviceTracker) {
        if (Lib.equals(settingTrackerIdDeviceTracker, idDeviceTracker)) return;
        settingTrackerIdDeviceTracker = idDeviceTracker;
        updateStateRunTracker();
    }

    private void updateStateRunTracker() {
        // Only a change of run subscribes or unsubscribes, so repeated calls with the same state
        // have no effect.
        boolean hasWork = settingTrackerIdDeviceTracker != null && enableTracker && !sender.getHost().equals("-");
        if (run != hasWork) {
            // This assigns run and then branches on the new value.
            if (this.run = hasWork) {
                managerLocation.subscribe();
                sender.start();
            } else {
                managerLocation.unsubscribe();
                sender.stop();
            }
            updateTimerTimeState();
        }
    }

    public final void setParametrTracker(int path, int angle) {

        settingTrackerPath = path;
        settingTrackerAngle = angle;
    }

    // освобождаем ресурсы
    public void destroy() {
        managerLocation.unsubscribe();
        if (sender != null) {
            sender.stop();
            sender = null;
        }
        if (timerTime != null) {
            timerTime.stop();
            timerTime = null;
        }

        lastLocation = null;
        lastLocationParametr = null;
    }

    public final void updateStatusAlert(StatusAlert status) {
        if (statusAlert != status) {
            statusAlert = status;
            updateTimerTimeState();
        }
    }

    public StatusLocation getStatusLocation() {
        return managerLocation.getStatusLocation();
    }

    public StatusAlert getCurrentStatusAlert() {
        return statusAlert;
    }

    public Location getCurrentLocationPoint() {
        return lastLocation;
    }

    public StatusLocation getCurrentStatusLocation() {
        return managerLocation.getStatusLocation();
    }

    private void send(String tag, final Packet pkt) {
        if (sender != null) {
            Logs.writeLog(tag, pkt);
            sender.send(pkt);
        }
    }

    private void updateTimerTimeState() {
        timerTime.updateState();
    }

    private class Sender implements Runnable {

        /**
         * At most 7200 queued packets; beyond that new packets are dropped.
         */
        private final static int QUEUE_SIZE = 3600 * 2;
        /**
         * Header is 2 + 2 + 4 + 16 = 24 bytes: packet id, total length, device id and a 16-byte
         * imei field.
         */
        private final static int HEADER_SIZE_PACKET = Short.BYTES * 2 + Integer.BYTES + 16;
        private final static int CRC_SIZE = Integer.BYTES;
        private final LinkedBlockingDeque<Packet> queue = new LinkedBlockingDeque<>(QUEUE_SIZE);
        private DatagramSocket socket;

        private volatile Thread thread;
        private short genIdPkt = 0;
        private volatile String host, imei, securityKey;
        private volatile int port;

        public Sender() {
        }

        // запускаем поток отправки
        public final void start() {
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }

        // останавливаем поток отправки
        public final void stop() {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        public String getHost() {
            return host;
        }

        public final void update(String host, int port, String securityKey, String imei) {
            this.host = host;
            this.port = port;
            this.securityKey = securityKey;
            this.imei = imei;
        }

        public void send(final Packet pkt) {
            try {
                queue.add(pkt);
            } catch (IllegalStateException e) {
                // очередь заполнена, пакет отбрасываем
            } catch (Exception e) {
            }
        }

        private void addFirst(final Packet pkt) {
            try {
                // A failed packet goes back to the head so it is retried before newer ones.
                queue.addFirst(pkt);
                Logs.writeLog("add_first", pkt);
            } catch (IllegalStateException e) {
                // очередь заполнена, пакет отбрасываем
            } catch (Exception e) {
            }
        }

        private void writeStringToBuffer(String s, ByteBuffer buff, int len) throws UnsupportedEncodingException {

            // пишем байт длины и строку, затем сдвигаем позицию ровно на len байт
            final int start = buff.position();
            byte[] c = s.getBytes("windows-1251");
            // One byte is kept for the length, so len 16 allows at most 15 bytes of text, and
            // longer strings are cut.
            final int length = c.length < len - 1 ? c.length : len - 1;
            buff.put((byte) length);
            for (int i = 0; i < length; i++) {
                buff.put(c[i]);
            }
            // The field always takes exactly len bytes. Unused bytes keep the zeros from allocate.
            buff.position(start + len);
        }


        @Override
        public void run() {
            try {
                while (true) {
                    // Paces sending to at most about one packet per second.
                    Thread.sleep(1000);

                    // With nothing queued for three minutes, a default Packet is sent instead.
                    Packet pkt = queue.poll(3, TimeUnit.MINUTES);
                    if (pkt == null) pkt = new Packet();

                    // Each packet gets up to 5 attempts, 1 second apart.
                    int countError = 5;
                    while (countError > 0) {

                        try {
                            // The encrypted bytes are cached on the packet, so retries and
                            // requeued packets resend identical bytes with the same id.
                            byte[] byteSend = pkt.getByteTemp();


                            if (byteSend == null) {
                                String str = pkt.getNmeaString();

                                // lenPkt counts the CRC, but the first buffer leaves it out, so
                                // the checksum covers every byte before it.
                                final int lenPkt = HEADER_SIZE_PACKET + TagPacket.NMEA.getSize(str) + TagPacket.SYSTEM_TIME.getSize() + TagPacket.ALERT.getSize() + CRC_SIZE;

                                ByteBuffer buffer = ByteBuffer.allocate(lenPkt - CRC_SIZE);
                                buffer.order(ByteOrder.LITTLE_ENDIAN);

                                // The id is a short and wraps from 32767 to -32768.
                                buffer.putShort(genIdPkt++);
                                buffer.putShort((short) lenPkt);
                                buffer.putInt(settingTrackerIdDeviceTracker); // id девайса
                                writeStringToBuffer(imei, buffer, 16);

                                if (str != null) { // если надо отправлять точки
                                    buffer.putInt(TagPacket.NMEA.getSize());
                                    buffer.putShort(TagPacket.NMEA.getNum());
                                    // The field is str.length() bytes including the length byte,
                                    // so at most str.length() - 1 bytes of text are written.
                                    writeStringToBuffer(str, buffer, str.length());
                                }

                                buffer.putInt(TagPacket.SYSTEM_TIME.getSize());
                                buffer.putShort(TagPacket.SYSTEM_TIME.getNum());
                                buffer.putLong(pkt.getTime());

                                buffer.putInt(TagPacket.ALERT.getSize());
                                buffer.putShort(TagPacket.ALERT.getNum());
                                buffer.putInt(pkt.getAlert());

                                // добавляем контролсумму
                                int crc32 = new CRC32().crc32(buffer.array());

                                ByteBuffer buffer2 = ByteBuffer.allocate(lenPkt);
                                buffer2.order(ByteOrder.LITTLE_ENDIAN);

                                buffer2.put(buffer.array());
                                buffer2.putInt(crc32);

                                // шифруем полученный пакет
                                byteSend = AES128.encrypt(buffer2.array(), securityKey);
                                pkt.setByteTemp(byteSend);
                            }

                            // A new socket is opened for each attempt and closed in finally.
                            socket = new DatagramSocket();
                            socket.send(new DatagramPacket(byteSend, byteSend.length, new InetSocketAddress(host, port)));
                            Logs.writeLog("send", ("size: " + queue.size()), pkt);

                            // Ends the retry loop and keeps countError away from 0, so 0 below
                            // means all 5 attempts failed.
                            countError = Integer.MIN_VALUE; // для дальнейшей проверки на ошибку
                        } catch (Exception e) {
                            countError--;
                            Thread.sleep(1000);
                        } finally {
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            }
                        }
                    }
                    // Ping packets that fail are dropped rather than requeued.
                    if (countError == 0 && !pkt.isPing()) { // если были ошибки при отправке, то пакет запихиваем обратно
                        addFirst(pkt);
                    }
                }
            } catch (InterruptedException ignore) {
            }
        }
    }

    class TimerTrackerTime {

        public static final int TIMEOUT_TIMER_ALARM = 1000 * 3;
        private volatile Thread thread;
        /**
         * delaySendTime is in seconds and delay in milliseconds, so 30 becomes 30000.
         */
        private volatile int delaySendTime = 0, delay;
        private volatile boolean interrupt, alert = false;

        public TimerTrackerTime(int time) {
            setParametrTime(time);
        }

        private void newThread() {
            this.thread = new Thread(() -> {
                interrupt = false;
                // A thread that is no longer the timer's own ends, even if a newer thread cleared
                // the flag before it woke.
                while (!interrupt && thread == Thread.currentThread()) {
                    try {
                        // An interrupt during this sleep only restarts the loop with the new delay
                        // and alert. The thread exits when interrupt is set or a newer thread
                        // has replaced it.
                        Thread.sleep(delay);

                        // During the alarm a packet is sent even without a location.
                        if (alert || lastLocation != null) {
                            // A timed send also moves the reference for the distance and angle
                            // checks.
                            TrackerManager.this.lastLocationParametr = lastLocation;
                            send("times", new Packet(lastLocation, alert ? StatusAlert.ON : StatusAlert.OFF));
                        }
                    } catch (InterruptedException ignore) {
                    }
                }
            });
            this.thread.start();
        }

        // пересчитываем режим таймера при смене состояния трекера или тревоги
        public void updateState() {
            // Precedence: stopped when not running, then the alarm interval, then the periodic
            // interval only while subscribed and time is not 0.
            if (!run) stop();
            else if (statusAlert == StatusAlert.ON) {
                if (!alert) {
                    reset(TIMEOUT_TIMER_ALARM, true);
                }
            } else if (managerLocation.isSubscribe() && delaySendTime != 0)
                reset(delaySendTime * 1000, false);
            else stop();
        }

        public final void setParametrTime(int time) {
            if (delaySendTime != time) {
                this.delaySendTime = time;
                updateState();
            }
        }

        /**
         * Reuses the running thread by interrupting it, so a changed delay takes effect at once
         * without starting a second thread.
         */
        private void reset(int delay, boolean alert) {
            boolean interupt = false;
            if (this.delay != delay) {
                this.delay = delay;
                interupt = true;
            }
            if (this.alert != alert) {
                this.alert = alert;
                interupt = true;
            }
            if (interupt || this.thread == null) {
                if (this.thread != null) this.thread.interrupt();
                else newThread();
            }
        }

        public final void stop() {
            if (thread != null) {
                // The flag is set before the interrupt so the woken loop exits instead of sleeping
                // again.
                interrupt = true;
                this.thread.interrupt();
                this.thread = null;
                // Clearing alert lets the next alarm call reset and start a thread again.
                alert = false;
            }
        }
    }
}
