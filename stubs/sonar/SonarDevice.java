/*
 * Stand-in for the WiFi sonar device (the fish finder head the app reaches over UDP), hardware these
 * machines lack. Own code, written from what the app's code sends and reads: UdpManager (frame lengths,
 * ParaseInputData header, ParaseDeviceInfo lines, 20-byte update replies), BodyWeightManager (the 5-byte
 * command), ValueAnalyse (scan layout, marker group, getDeep, what the WiFi analysis looks for),
 * UpdateManager + api/CRC16 (firmware update exchange) and FileService (recordings: 840-byte frames).
 *
 * Loopback only: binds 127.0.0.1:<port> and sends to 127.0.0.1:<app-port>. Runs on its own with
 *   java stubs/sonar/SonarDevice.java [options]      (see usage())
 * or in-process: new SonarDevice("--depth", "7").start(); setters change it while running; stop().
 *
 * Each data frame is one scan of 800 samples (40 echo groups + the 0x55 marker group). Sample spacing is
 * chosen from the range so the last sample lies at the range, and targets are placed with the app's own
 * depth formula (ValueAnalyse.getDeep) and the header values sent with them. Noise stays below 3 (the
 * analysis' minimum wave value); the bottom is a saturated leading edge, a plateau and a decay (longer
 * than 15 samples); a fish is a ramp of 5 samples to its peak and a quick fall (short enough not to pass
 * for the bottom after the 5-point average). Fish size s/m/l picks a peak amplitude inside the band that
 * ValueAnalyse.getFishType gives that class at the fish's sample index; a number is a raw amplitude.
 */
package sonar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SonarDevice {
    static final int SAMPLES = 800, PWM = 28, PACKET = 197;
    static final String[] FREQ = {"auto", "low", "high", "3"};

    private final InetAddress loop;
    private int port = 8990, appPort = 8989, interval = 150;
    private volatile double depth = 6.0;
    private volatile int temperature = 18, battery = 80;
    private volatile boolean charging, outOfWater;
    private String hw = "1.0.0.1", fw = "1.0.0.1", model = "FFS1-WIFI", maker = "FFS1 by Acme", serial = "20160501";
    private final List<double[]> fish = new CopyOnWriteArrayList<>();
    private byte[][] replay;
    private int replayPos;
    private boolean update;
    private int dropPacket = -1, corruptPacket = -1;

    private volatile boolean open;
    private volatile int rangeCmd = 0x0190, freqSel;
    private int frameIndex;
    private final Random rnd = new Random(1);
    private byte[] image;
    private BitSet got;
    private int count, length, crc;
    private boolean dropped;

    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket sock;
    private Thread thread;
    private volatile boolean running;

    public SonarDevice(String... args) throws IOException {
        loop = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--charging")) { charging = true; continue; }
            if (a.equals("--out-of-water")) { outOfWater = true; continue; }
            if (a.equals("--update")) { update = true; continue; }
            if (i + 1 >= args.length) throw new IllegalArgumentException(usage());
            String v = args[++i];
            switch (a) {
                case "--port": port = Integer.parseInt(v); break;
                case "--app-port": appPort = Integer.parseInt(v); break;
                case "--interval": interval = Integer.parseInt(v); break;
                case "--depth": depth = Double.parseDouble(v); break;
                case "--temp": temperature = Integer.parseInt(v); break;
                case "--battery": battery = Integer.parseInt(v); break;
                case "--fish": for (String f : v.split(",")) addFish(f); break;
                case "--hw": hw = v; break;
                case "--fw": fw = v; break;
                case "--model": model = v; break;
                case "--maker": maker = v; break;
                case "--serial": serial = v; break;
                case "--replay": setReplay(v); break;
                case "--drop-packet": dropPacket = Integer.parseInt(v); break;
                case "--corrupt-packet": corruptPacket = Integer.parseInt(v); break;
                default: throw new IllegalArgumentException(usage());
            }
        }
        infoFrame();
    }

    static String usage() {
        return "options: --port N (8990) --app-port N (8989) --depth M (6) --temp C (18) --battery P (80)\n"
            + "  --fish D:S[,D:S...] (S = s|m|l or amplitude 1-255) --interval MS (150) --charging --out-of-water\n"
            + "  --hw V --fw V (1.0.0.1) --model S (FFS1-WIFI) --maker S --serial S --replay FILE\n"
            + "  --update [--drop-packet N] [--corrupt-packet N]";
    }

    public static void main(String[] args) throws Exception {
        SonarDevice d;
        try {
            d = new SonarDevice(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage() != null ? e.getMessage() : usage());
            System.exit(2);
            return;
        }
        d.start();
        System.out.println("sonar device on 127.0.0.1:" + d.port + ", sending to 127.0.0.1:" + d.appPort);
    }

    public synchronized void start() throws IOException {
        if (running) return;
        sock = new DatagramSocket(new InetSocketAddress(loop, port));
        running = true;
        thread = new Thread(this::run, "sonar-device");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (sock != null) sock.close();
        try {
            if (thread != null) thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        open = false;
    }

    public void setDepth(double m) { depth = m; }
    public void setTemperature(int c) { temperature = c; }
    public void setBattery(int p) { battery = p; }
    public void setCharging(boolean c) { charging = c; }
    public void setOutOfWater(boolean o) { outOfWater = o; }
    public void clearFish() { fish.clear(); }
    public void addFish(double m, String size) { addFish(m + ":" + size); }
    public boolean isOpen() { return open; }
    public int getRange() { return range(); }
    /** The decoded command lines received so far, oldest first. */
    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    public void addFish(String spec) {
        String[] p = spec.split(":");
        String s = p.length > 1 ? p[1] : "m";
        double size = s.equals("s") ? -1 : s.equals("m") ? -2 : s.equals("l") ? -3 : Double.parseDouble(s);
        fish.add(new double[] {Double.parseDouble(p[0]), size});
    }

    public synchronized void setReplay(String file) throws IOException {
        byte[] all = Files.readAllBytes(Paths.get(file));
        if (all.length < 840) throw new IOException("no 840-byte frame in " + file);
        byte[][] f = new byte[all.length / 840][];
        for (int i = 0; i < f.length; i++) f[i] = Arrays.copyOfRange(all, i * 840, i * 840 + 840);
        replay = f;
        replayPos = 0;
    }

    private void record(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void run() {
        byte[] buf = new byte[2048];
        long nextInfo = 0, nextData = 0;
        while (running) {
            try {
                long now = System.currentTimeMillis();
                if (now >= nextInfo) { send(infoFrame()); nextInfo = now + 1000; }
                if (open && now >= nextData) { send(dataFrame()); nextData = now + interval; }
                long due = open ? Math.min(nextInfo, nextData) : nextInfo;
                sock.setSoTimeout((int) Math.max(1, due - System.currentTimeMillis()));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                sock.receive(p);
                handle(Arrays.copyOf(p.getData(), p.getLength()));
            } catch (SocketTimeoutException e) {
                // time to send
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void send(byte[] d) throws IOException {
        sock.send(new DatagramPacket(d, d.length, loop, appPort));
    }

    byte[] infoFrame() {
        String s = hw + "\n" + fw + "\n" + model + "\n" + maker + "\n" + serial + "\n" + (charging ? 1 : 0) + "\n"
            + (outOfWater ? 1 : 0) + "\n" + battery + "\n" + temperature + "\n";
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        if (t.length > 128) throw new IllegalArgumentException("device info over 128 bytes");
        return Arrays.copyOf(t, 128);
    }

    /** Range in metres: bytes 2-3 are metres*40; the top bit asks the device to choose (auto). */
    private int range() {
        int r = rangeCmd;
        if ((r & 0x8000) != 0) return (int) Math.max(5, Math.min(50, 5 * Math.ceil(depth / 0.7 / 5)));
        r = (r & 0x7fff) / 40;
        return r < 1 ? 10 : Math.min(r, 50);
    }

    private int probFreq(int range) {
        int f = freqSel;
        return f == 2 || (f == 0 && range <= 5) ? 290 : 115;
    }

    synchronized byte[] dataFrame() {
        if (replay != null) {
            byte[] f = replay[replayPos];
            replayPos = (replayPos + 1) % replay.length;
            return f;
        }
        int range = range(), freq = probFreq(range);
        double delay = PWM / (freq * 1000.0) + 50e-6;                  // ValueAnalyse.getDeep's offset
        double spacing = (range / 725.0 - delay) / SAMPLES;             // last sample at the range
        int rate10 = (int) Math.round(10 / ((spacing - 1.7e-6) * 1000)); // header: kHz * 10
        spacing = 1 / (rate10 / 10.0 * 1000) + 1.7e-6;                 // the spacing the app will use
        ByteBuffer b = ByteBuffer.allocate(840).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(range).putInt(rate10).putInt(freq).putInt(PWM).putInt(++frameIndex);

        int[] s = new int[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) s[i] = rnd.nextInt(3);
        int bottom = (int) Math.round((depth / 725.0 - delay) / spacing);
        for (double[] f : fish) {
            int fi = (int) Math.round((f[0] / 725.0 - delay) / spacing);
            if (fi < 1 || fi + 12 >= Math.min(bottom, SAMPLES)) continue; // not separable from the bottom
            int a = fishAmp(f[1], fi + 4);
            for (int k = 0; k < 5; k++) s[fi + k] = Math.max(4, Math.round(a * (k + 1) / 5f));
            s[fi + 5] = Math.round(a * 0.6f);
            s[fi + 6] = Math.round(a * 0.3f);
        }
        if (bottom >= 1 && bottom < SAMPLES) {
            int a = (int) Math.max(110, 230 - 2 * depth);
            s[bottom] = 255;
            for (int k = 1; bottom + k < SAMPLES; k++) {
                double v = k <= 30 ? a - 6 + rnd.nextInt(13) : a * Math.exp(-(k - 30) / 10.0);
                if (v < 3) break;
                s[bottom + k] = (int) v;
            }
        }
        for (int v : s) b.put((byte) (v == 0x55 ? 0x56 : Math.min(255, v))); // never a false marker
        for (int i = 0; i < 10; i++) b.put((byte) 0x55);
        b.put(new byte[6]).put((byte) PWM).put((byte) ((outOfWater ? 1 : 0) | (freqSel << 1)));
        b.put((byte) battery).put((byte) temperature);
        return b.array();
    }

    /** Peak amplitude: a raw value, or inside ValueAnalyse.getFishType's band for s/m/l at this index. */
    static int fishAmp(double size, int peak) {
        if (size > 0) return (int) Math.min(255, size);
        double big = 50 - peak / 12.0, small = 25 - peak / 24.0;
        double a = size == -1 ? small * 0.6 : size == -3 ? big * 1.3 + 10 : (big + small) / 2;
        return (int) Math.max(8, Math.min(250, Math.round(a)));
    }

    private void handle(byte[] d) throws IOException {
        int c = d.length > 0 ? d[0] & 0xff : -1;
        if (d.length == 5 && c == 0x55) {
            int f = d[1] & 0xff, r = (d[2] & 0xff) << 8 | (d[3] & 0xff);
            open = (f & 1) != 0;
            rangeCmd = r;
            freqSel = (f >> 3) & 3;
            record(String.format("cmd %s range=%s freq=%s night=%d led=%d flags=0x%02x tail=0x%02x",
                open ? "open" : "close", (r & 0x8000) != 0 ? "auto" : (r & 0x7fff) / 40 + "m", FREQ[freqSel],
                (f >> 2) & 1, (f >> 1) & 1, f, d[4] & 0xff));
        } else if ((c == 0xcc || c == 0xcd || c == 0xee) && d.length == 20 || c == 0xdd && d.length == 200) {
            if (!update) record(String.format("update 0x%02X ignored (no --update)", c));
            else updateCommand(c, d);
        } else {
            record(String.format("unknown datagram len=%d first=0x%02x", d.length, c));
        }
    }

    private void updateCommand(int c, byte[] d) throws IOException {
        byte[] r = new byte[20];
        r[0] = (byte) c;
        if (c == 0xcc) {
            count = u16(d, 1);
            length = u16(d, 3) | u16(d, 5) << 16;
            crc = u16(d, 7);
            image = new byte[count * PACKET];
            got = new BitSet();
            dropped = false;
            int n = 9;
            while (n < 20 && d[n] != 0) n++;
            record(String.format("update header packets=%d length=%d crc=0x%04x version=%s", count, length, crc,
                new String(d, 9, n - 9, StandardCharsets.US_ASCII)));
            System.arraycopy(d, 1, r, 1, 8);
        } else if (image == null) {
            record(String.format("update 0x%02X before a header, ignored", c));
            return;
        } else if (c == 0xdd) {
            int i = u16(d, 1);
            if (i == dropPacket && !dropped) {
                dropped = true;
                record("update packet " + i + " dropped (once)");
            } else if (i < count) {
                System.arraycopy(d, 3, image, i * PACKET, PACKET);
                if (i == corruptPacket) image[i * PACKET] ^= 0x5a;
                got.set(i);
                record("update packet " + i + (i == corruptPacket ? " (corrupted)" : ""));
            } else {
                record("update packet " + i + " out of range");
            }
            return;
        } else if (c == 0xcd) {
            int miss = got.nextClearBit(0);
            int v = miss < count ? miss : 0xffff;
            record(miss < count ? "update check -> resend " + miss : "update check -> all received");
            r[1] = (byte) v;
            r[2] = (byte) (v >> 8);
        } else {
            int mine = crc16(image, Math.min(length, image.length));
            boolean ok = got.nextClearBit(0) >= count && mine == crc;
            record(String.format("update end crc=0x%04x header=0x%04x -> %s", mine, crc, ok ? "success" : "failure"));
            r[1] = r[2] = (byte) (ok ? 0xff : 0);
        }
        send(r);
    }

    static int u16(byte[] d, int i) {
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }

    /** The app's api/CRC16: reflected polynomial 0x8408, start 0xFFFF, no final XOR. */
    static int crc16(byte[] b, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) == 1 ? (crc >> 1) ^ 0x8408 : crc >> 1;
        }
        return crc;
    }
}
