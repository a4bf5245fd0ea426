/*
 * Tests the GPS tracker over a loopback UDP socket the test listens on. Fixes handed to the
 * platform's GPS provider become AES-encrypted datagrams, and receive decrypts one, checks its
 * checksum and length, and walks its records. setUp points the app's HTTP settings at the socket's
 * port, so HTTP queries fail. One test drives the tracker through CommandService and preferences,
 * another builds TrackerManager directly to check distance, angle and timer triggers, and the last
 * checks Packet's NMEA text.
 */
package com.quanovik.gbr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quanovik.gbr.entity.Car;
import com.quanovik.gbr.entity.location.Logs;
import com.quanovik.gbr.entity.location.StatusAlert;
import com.quanovik.gbr.entity.location.TrackerManager;
import com.quanovik.gbr.entity.location.packet.Packet;
import com.quanovik.gbr.http.handler.UpdAlertListHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HexFormat;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** GPS fixes → encrypted UDP packets to the tracker, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * 32 hex digits parse to a 16-byte AES key in receive; the tracker under test gets the same
     * string.
     */
    private static final String KEY = "0123456789ABCDEF0123456789abcdef";
    private DatagramSocket udp;
    private TrackerManager tracker;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, read back where the tracker and settings need it.
        udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A packet that never comes fails receive after 10 s instead of blocking the run.
        udp.setSoTimeout(10000);
        Host.install(udp.getLocalPort()); // no HTTP server there: the service's queries fail
        // Simulated fixes reach listeners only while the provider is enabled.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (CommandService.getService() != null) {
            CommandService.getService().destroy();
            CommandService.getService().onDestroy();
        }
        if (tracker != null)
            tracker.destroy();
        // Logging is shared static state that the first test turns on, so it is turned off for
        // later tests.
        Logs.setWrite(false);
        udp.close();
    }

    private static LocationManager locations() {
        return (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Hands a fix (bearing < 0: none) to the platform's GPS provider. */
    private static void give(double lat, double lon, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A negative bearing leaves the fix without one.
        if (bearing >= 0)
            l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(l);
        // Location listeners run on the main looper, so idling delivers the fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next datagram, decrypted and checked against Sender's layout, as "uid imei alarm nmea". */
    private String receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        udp.receive(p);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(KEY), "AES"));
        byte[] b = cipher.doFinal(p.getData(), 0, p.getLength());
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        // The last four bytes hold a little-endian CRC32 of everything before them.
        crc.update(b, 0, b.length - 4);
        assertEquals((int) crc.getValue(), buf.getInt(b.length - 4));
        // The short at offset 2 is the total decrypted length.
        assertEquals(b.length, buf.getShort(2));
        buf.position(4);
        // The int at offset 4 is the tracker id, the first field of the result.
        String s = buf.getInt() + " ";
        // Sixteen bytes: a length byte, then that many id characters.
        byte[] imei = new byte[16];
        buf.get(imei);
        String nmea = "";
        // Peeks at the type short of the next record. Type 1 is the NMEA record: a 4-byte size, a
        // 2-byte type, a length byte and the text, so size is 6 + 1 + text length.
        if (buf.getShort(buf.position() + 4) == 1) {
            int size = buf.getInt();
            buf.getShort();
            byte[] text = new byte[buf.get()];
            buf.get(text);
            nmea = new String(text);
            assertEquals(size, 6 + text.length + 1);
        }
        // A type 2 record of 14 bytes: 4 size, 2 type and an 8-byte long, which is skipped.
        assertEquals("14 2", buf.getInt() + " " + buf.getShort());
        buf.getLong();
        // A type 3 record of 10 bytes ends in a 4-byte int, the alarm field of the result.
        assertEquals("10 3", buf.getInt() + " " + buf.getShort());
        s += new String(imei, 1, imei[0]) + " " + buf.getInt() + " " + nmea;
        // After the records only the checksum may remain.
        assertEquals(b.length - 4, buf.position());
        return s;
    }

    /** NMEA ddmm.mmmm → degrees. */
    private static double degrees(String field) {
        double v = Double.parseDouble(field);
        // E.g. 5545.12 gives 55 + 45.12 / 60 = 55.752.
        return (int) (v / 100) + (v % 100) / 60;
    }

    @Test
    public void fixesReachTrackerAndAcceptedAlarmSendsEvery3s() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putBoolean(Settings.KEY_TRACKER_USE, true).putString(Settings.KEY_TRACKER_HOST, "127.0.0.1")
                .putString(Settings.KEY_TRACKER_PORT, String.valueOf(udp.getLocalPort()))
                .putString(Settings.KEY_TRACKER_SETTING_DELAY_PATH, "10").putString(Settings.KEY_TRACKER_SETTING_DELAY_TIME, "0")
                .putBoolean(Settings.KEY_TRACKER_WRITE_LOG, true).commit();
        // Built directly rather than through Host, so it runs without any screen.
        CommandService service = Robolectric.buildService(CommandService.class).create().get();
        // The car's third value, 5001, appears as the tracker id in each packet.
        service.setCar(new Car(101, "ГЗ-1", "5001"));
        give(55.75, 37.61, -1);
        give(55.76, 37.62, -1);
        String sent = receive();
        // The alarm field is 0 before any accepted alarm.
        assertTrue(sent, sent.startsWith("5001 000000000000000 0 $GPRMC,"));
        // Field 3 of the result is the sentence; its fields 3 and 5 are latitude and longitude, 4
        // and 6 their hemispheres.
        String[] f = sent.split(" ")[3].split(",");
        // The packet carries the second fix, not the first.
        assertArrayEquals(new double[] {55.76, 37.62}, new double[] {degrees(f[3]), degrees(f[5])}, 1e-5);
        assertEquals("N E", f[4] + " " + f[6]);
        // tracker_write_log on from the start: a line per sent packet
        for (long end = System.currentTimeMillis() + 2000; ShadowLog.getLogsForTag("tracker").stream()
                .noneMatch(l -> l.msg.startsWith("send ")); Thread.sleep(20))
            assertTrue("no log line", System.currentTimeMillis() < end);

        // An alert with accept 1 makes packets carry alarm field 1.
        new UpdAlertListHandler().handlerCmd(new JSONObject("{\"alerts\":[{\"id\":12,\"custnum\":12,"
                + "\"addr\":\"ул. Ленина, 5\",\"accept\":1,\"date\":1700000000}]}"), service);
        assertTrue(receive().startsWith("5001 000000000000000 1 $GPRMC,"));
        long first = System.currentTimeMillis();
        assertTrue(receive().startsWith("5001 000000000000000 1 "));
        long gap = System.currentTimeMillis() - first;
        // The next packet must come about three seconds after the last one.
        assertTrue("gap " + gap, gap > 2000 && gap < 4500);
    }

    @Test
    public void distanceAngleAndTimerTriggers() throws Exception {
        // The tracker id set below and "x" become the first two fields of each packet.
        tracker = new TrackerManager(Host.app(), true, "127.0.0.1", udp.getLocalPort(), KEY, 0, 100, 30, "x");
        tracker.setIdTracker(7);
        give(55.75, 37.61, 350);
        give(55.7505, 37.61, 350); // 55 m, same course: nothing
        give(55.752, 37.61, 350); // 222 m from the first: distance
        String path = receive();
        // 55.752° is 55°45.12', hence "5545.12".
        assertTrue(path, path.startsWith("7 x 0 $GPRMC,") && path.contains(",5545.12,N,") && path.contains(",350.0,"));
        give(55.752, 37.61, 25); // 35° across north: angle
        String angle = receive();
        assertTrue(angle, angle.contains(",5545.12,N,") && angle.contains(",25.0,"));
        tracker.setParametrTime(1);
        // With a one-second timer, the last fix is sent again unchanged, so the whole string
        // matches.
        assertEquals(angle, receive());
    }

    @Test
    public void nmeaSentence() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-33.5);
        l.setLongitude(-70.25);
        l.setBearing(90);
        l.setSpeed(10);
        l.setTime(1700000000000L); // 2023-11-14 22:13:20 UTC
        // -33.5 becomes "3330,S", and -70.25 becomes "07015,W" with three degree digits. 10 m/s is
        // about 19.4 knots. The time field is UTC as hhmmss.sss and the date field as ddmmyy.
        assertEquals("$GPRMC,221320.000,A,3330,S,07015,W,19.4,90.0,141123", new Packet(l, StatusAlert.OFF).getNmeaString());
    }
}
