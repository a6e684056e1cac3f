/*
 * Stand-in for the Bluetooth LE sonar device (the fish finder head the app reaches over BLE), hardware these
 * machines lack. Own code, written from what the app's code expects: BluetoothLeManager (GATT layout, reads,
 * notifications), BodyWeightManager (the 5-byte command and the 0xAA rename on FFF1) and ValueAnalyse (BLE scan
 * layout, marker group, getDeep with 25 kHz sampling).
 *
 * GATT: service FFF0 with FFF4 (notify, CCCD 0x2902) and FFF1 (write); Device Information 180A with 2A24 model,
 * 2A25 serial, 2A26 FW, 2A27 HW, 2A29 maker; Generic Access 1800 with 2A00 name.
 *
 * The phone's radio is not here: a test wires it (Robolectric's Bluetooth shadows). It hands services() to the
 * phone's GATT, calls link(gatt, appCallback) for each GATT the app opens to this address and gives that GATT the
 * returned callback, and passes an Air to start() that carries the advertisements to the phone's scanners. The
 * link answers a connect only while the device is in range, hands each write on FFF1 to the device before the app
 * hears of it, reports a varying RSSI, and carries the device's notifications to the app.
 *
 * The device advertises every 100 ms while in range and not linked. While linked, in range, switched on by the
 * open command and with notifications enabled in the CCCD, it sends a scan every 250 ms: range/5*200 samples in
 * 20-byte notifications, then the marker (55 x10, 0 x6, pulse count, status, battery %, temperature). The bottom
 * is placed with the app's own depth formula. A rename (0xAA + 10 characters) sets the device's name to "MF" and
 * the trimmed characters (the app lists only names holding "MF" and drops their first two characters).
 * setInRange(false) stops everything the device sends and answers.
 */
package sonar;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BleSonarDevice {
    public static final UUID SONAR = uuid(0xfff0), DATA = uuid(0xfff4), COMMAND = uuid(0xfff1), CCCD = uuid(0x2902),
        INFO = uuid(0x180a), GAP = uuid(0x1800), NAME = uuid(0x2a00);
    static final int PWM = 28;
    static final double SPACING = 1 / 25000.0 + 1.7e-6;            // ValueAnalyse.getDeep at 25 kHz

    /** Carries an advertisement (name, RSSI) of this device to the phone's scanners. */
    public interface Air {
        void advertise(BleSonarDevice device, String name, int rssi);
    }

    public final String address;
    private volatile String name;
    private volatile double depth = 6;
    private volatile int temperature = 18, battery = 80;
    private volatile boolean inRange = true, open;
    private volatile int rangeCmd = 0x0190;
    private final BluetoothGattService sonar, info, gap;
    private final BluetoothGattCharacteristic data;
    private volatile BluetoothGatt linkGatt;
    private volatile BluetoothGattCallback linkApp;
    private final Random rnd = new Random(1);
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private volatile Thread thread;

    public BleSonarDevice(String address, String name) {
        this.address = address;
        this.name = name;
        sonar = new BluetoothGattService(SONAR, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        sonar.addCharacteristic(data);
        sonar.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE));
        info = new BluetoothGattService(INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gap = new BluetoothGattService(GAP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gap.addCharacteristic(readable(NAME, name));
        setInfo("FFQ1-SE", "BLE20160501", "1.0.2", "1.0", "FFQ1 by Acme");
    }

    public static UUID uuid(int short16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short16));
    }

    private static BluetoothGattCharacteristic readable(UUID id, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /** Device Information values: 2A24 model, 2A25 serial, 2A26 firmware, 2A27 hardware, 2A29 maker. */
    public void setInfo(String model, String serial, String fw, String hw, String maker) {
        String[] v = {model, serial, fw, hw, maker};
        int[] id = {0x2a24, 0x2a25, 0x2a26, 0x2a27, 0x2a29};
        for (int i = 0; i < 5; i++) {
            BluetoothGattCharacteristic c = info.getCharacteristic(uuid(id[i]));
            if (c == null) info.addCharacteristic(readable(uuid(id[i]), v[i]));
            else c.setValue(v[i]);
        }
    }

    public List<BluetoothGattService> services() {
        return Arrays.asList(sonar, info, gap);
    }

    public BluetoothGattCharacteristic dataCharacteristic() {
        return data;
    }

    public void setDepth(double m) { depth = m; }
    public void setTemperature(int c) { temperature = c; }
    public void setBattery(int p) { battery = p; }
    public void setInRange(boolean r) { inRange = r; }
    public boolean isOpen() { return open; }
    public boolean isLinked() { return linkGatt != null; }
    /** What the device received and did, oldest first. */
    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    private void record(String line) {
        log.add(line);
        System.out.println("[ble " + address + "] " + line);
    }

    /** The link for one GATT the app opened to this device: the callback the phone's stack should call. */
    public BluetoothGattCallback link(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    if (!inRange || linkGatt == gatt) return;          // no answer, or already linked
                    linkGatt = gatt;
                    linkApp = app;
                    record("linked");
                } else if (linkGatt == gatt) {
                    linkGatt = null;
                    open = false;
                    data.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    record("unlinked");
                } else {
                    return;
                }
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                if (linkGatt == gatt && inRange) app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
                if (linkGatt == gatt && inRange) app.onCharacteristicRead(g, c, v, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (linkGatt != gatt || !inRange) return;
                if (COMMAND.equals(c.getUuid())) command(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (linkGatt != gatt || !inRange) return;
                record("CCCD " + (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ? "notify on" : "notify off"));
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                if (linkGatt == gatt && inRange) app.onReadRemoteRssi(g, rssi(), status);
            }
        };
    }

    private int rssi() {
        return -55 - rnd.nextInt(15);
    }

    synchronized void command(byte[] d) {
        if (d == null || d.length == 0) return;
        int c = d[0] & 0xff;
        if (c == 0x55 && d.length == 5) {
            int f = d[1] & 0xff, r = (d[2] & 0xff) << 8 | (d[3] & 0xff);
            open = (f & 1) != 0;
            rangeCmd = r;
            record(String.format("cmd %s range=%dm flags=0x%02x tail=0x%02x", open ? "open" : "close",
                range(), f, d[4] & 0xff));
        } else if (c == 0xaa && d.length == 11) {
            name = "MF" + new String(d, 1, 10, StandardCharsets.US_ASCII).trim();
            gap.getCharacteristic(NAME).setValue(name);
            record("rename '" + new String(d, 1, 10, StandardCharsets.US_ASCII) + "'");
        } else {
            record(String.format("unknown write len=%d first=0x%02x", d.length, c));
        }
    }

    /** Range in metres from bytes 2-3 (metres*40), in 5 m steps of 5..25 (at most 1000 samples a scan). */
    private int range() {
        int steps = (int) Math.round((rangeCmd & 0x7fff) / 40 / 5.0);
        return 5 * Math.max(1, Math.min(5, steps));
    }

    public synchronized void start(final Air air) {
        if (thread != null) return;
        thread = new Thread(() -> {
            long nextAdv = 0, nextScan = 0;
            while (thread == Thread.currentThread()) {
                long now = System.currentTimeMillis();
                if (inRange && linkGatt == null && now >= nextAdv) {
                    air.advertise(this, name, rssi());
                    nextAdv = now + 100;
                }
                if (inRange && open && linkGatt != null && now >= nextScan && notifying()) {
                    sendScan();
                    nextScan = now + 250;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "ble-sonar-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    /** Powers the device off: nothing is sent or answered any more. */
    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        inRange = false;
        linkGatt = null;
        open = false;
        if (t != null) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean notifying() {
        return Arrays.equals(data.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** One scan: echo groups of 20 samples, then the marker group. */
    private void sendScan() {
        int range = range(), n = range / 5 * 200, freq = range == 5 ? 290 : 115;
        int[] s = new int[n];
        for (int i = 0; i < n; i++) s[i] = rnd.nextInt(3);
        double delay = PWM / (freq * 1000.0) + 50e-6;
        int bottom = (int) Math.round((depth / 725.0 - delay) / SPACING);
        if (bottom >= 1 && bottom < n) {
            int a = (int) Math.max(110, 230 - 2 * depth);
            s[bottom] = 255;
            for (int k = 1; bottom + k < n; k++) {
                double v = k <= 30 ? a - 6 + rnd.nextInt(13) : a * Math.exp(-(k - 30) / 10.0);
                if (v < 3) break;
                s[bottom + k] = (int) v == 0x55 ? 0x56 : (int) v;
            }
        }
        for (int g = 0; g < n; g += 20) {
            byte[] b = new byte[20];
            for (int i = 0; i < 20; i++) b[i] = (byte) s[g + i];
            if (!notify(b)) return;
        }
        byte[] m = new byte[20];
        Arrays.fill(m, 0, 10, (byte) 0x55);
        m[16] = PWM;
        m[17] = 0;
        m[18] = (byte) battery;
        m[19] = (byte) temperature;
        notify(m);
    }

    private boolean notify(byte[] value) {
        BluetoothGatt g = linkGatt;
        BluetoothGattCallback app = linkApp;
        if (g == null || !inRange) return false;
        data.setValue(value);
        app.onCharacteristicChanged(g, data, value);
        return true;
    }
}
