/*
 * Talks to the device over UDP: sendData sends each command packet on a new SendThread, and
 * StartThread listens on local port 8989 with a selector, accepting datagrams only from the device
 * address. Received datagrams are sorted by length: 840-byte frames go to ParaseInputData for
 * measurement data and packet-loss counting, 128-byte frames go to ParaseDeviceInfo and can
 * complete the Wi-Fi link, and 20-byte replies go to ParseReceiveData, which reports to the
 * registered DataChangeListener. Results are shared through static fields of this class,
 * ValueAnalyse and MainActivity rather than return values. startUdp must be called for anything to
 * be received, and the listener must be set before any 20-byte reply arrives.
 */
package com.pelvivex.minifisher.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.file.FileService;
import com.pelvivex.minifisher.util.WifiUtils;
import com.umeng.socialize.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UdpManager {

    /**
     * Target of every outgoing packet and the only source address the receive loop accepts; set in
     * the constructor from system properties with built-in defaults.
     */
    public static InetAddress ip;
    public static int port;

    /**
     * Sends one datagram per thread so callers, including the receive thread, never block on the
     * network.
     */
    public class SendThread extends Thread {

        private byte[] bytes;
        private int len;

        public SendThread(byte[] bytes, int len) {
            this.bytes = bytes;
            this.len = len;
        }

        @Override
        public void run() {
            super.run();
            try {
                // A fresh socket per packet lets the system pick the local port; it serves one
                // send and is then closed.
                DatagramSocket socket = new DatagramSocket();
                DatagramPacket packet = new DatagramPacket(bytes, len, ip, port);
                socket.send(packet);
                socket.close();
            } catch (Exception e) {
                // Send errors are only logged here, so sendData's caller never learns of them.
                Log.e("UdpManager_send_Exception", "" + port);
                e.printStackTrace();
            }
        }
    }

    ;

    /**
     * Defaults used until ParaseDeviceInfo overwrites them with lines from a 128-byte device info
     * frame.
     */
    protected static String device_model = "FFS1-WIFI";
    protected static String firware_version = "1.0.0.1";
    protected static String hardware_version = "1.0.0.1";
    protected static String made_by = "FFS1 by Acme";
    protected static String device_sn = "20160501";

    /**
     * Battery level from the device info frame, kept in 0 to 127 by a 7-bit mask.
     */
    protected static int power = 0;

    public static int tempreture = 0;
    private Context context;

    private SendThread sendThread;

    private ValueAnalyse valueanalyse;
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    private WifiUtils localWifiUtils;

    /**
     * Command strings passed to DataChangeListener.onDataChanged so the listener can tell which
     * reply arrived.
     */
    public static final String COMMAND_0XCC = "COMMAND_0XCC";
    public static final String COMMAND_0XCD_END = "COMMAND_0XCD_END";
    public static final String COMMAND_0XCD_RESEND = "COMMAND_0XCD_RESEND";
    public static final String COMMAND_0XEE_END = "COMMAND_0XEE_END";
    public static final String COMMAND_0XEE_FAIL = "COMMAND_0XEE_FAIL";


    /**
     * MainActivity.MAINACTIVITY and MainActivity.localWifiUtils must be set before construction,
     * because both are read here once and the second is used later when a 128-byte frame completes
     * the link.
     */
    public UdpManager(Context context) {
        this.context = context;

        valueanalyse = ValueAnalyse.getInstance();
        valueanalyse.setMainActivity(MainActivity.MAINACTIVITY);

        try {
            // The minifisher.device_host and minifisher.device_port system properties override the
            // defaults; if the host cannot be resolved, ip keeps its earlier value.
            ip = InetAddress.getByName(System.getProperty("minifisher.device_host", "192.168.4.1"));
            port = Integer.getInteger("minifisher.device_port", 8989);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        localWifiUtils = MainActivity.localWifiUtils;
    }

    private StartThread startThread;

    /**
     * Blocks the caller for 1 s. The interrupt wakes the old thread's select(), so it sees exit
     * and closes its channel, freeing port 8989 for the new thread.
     */
    public void startUdp(){
        if(startThread != null){
            startThread.exit = true;
            startThread.interrupt();
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }

        startThread = new StartThread();
        startThread.start();
    }

    public static String getFirware_version() {
        return firware_version;
    }

    /**
     * Receive loop; exit is volatile so the value written by startUdp on another thread is seen
     * here.
     */
    public class StartThread extends Thread {
        public volatile boolean exit  = false;
        @Override
        public void run() {
            super.run();
            Selector selector = null;
            DatagramChannel channel = null;
            try {
                selector = Selector.open();
                channel = DatagramChannel.open();
                // The channel is non-blocking and registered for reads, and binds to local port
                // 8989 no matter what the port field holds, since that field only sets the
                // destination.
                channel.configureBlocking(false);
                DatagramSocket socket = channel.socket();
                socket.bind(new InetSocketAddress(8989));
                channel.register(selector, SelectionKey.OP_READ);
                // One buffer is reused for every datagram; it is cleared before each receive, so
                // after receive its position equals the datagram length, and bytes past 1024 are
                // dropped by the channel.
                ByteBuffer receiveBuffer = ByteBuffer.allocate(1024);
                while (!exit) {
                    // select blocks until the channel is readable or the thread is interrupted; a
                    // return of 0 just loops back to test exit.
                    int n = selector.select();

                    if (n == 0)
                        continue;
                    Set<SelectionKey> readyKeys = selector.selectedKeys();

                    for (SelectionKey key : readyKeys) {
                        readyKeys.remove(key);
                        if (key.isReadable()) {
                            DatagramChannel dc = (DatagramChannel) key.channel();
                            // On a non-blocking channel receive returns null when no datagram is
                            // waiting, which the address check below treats like a foreign packet.
                            InetSocketAddress address = (InetSocketAddress) dc.receive(receiveBuffer);
                            key.interestOps(SelectionKey.OP_READ);

                            // 只处理来自设备地址的数据包
                            if (address == null || ip == null || !ip.equals(address.getAddress())) {
                                receiveBuffer.clear();
                                continue;
                            }

                            //   进行解析
                            if (receiveBuffer.position() >= 20) {
                              if (receiveBuffer.position() == 840) {
                                    // getLostInfo runs before ParaseInputData, so it reads the
                                    // reserve counter that the previous 840-byte frame stored in
                                    // ValueAnalyse.
                                    getLostInfo();
                                    // While not linked, a data frame is not parsed; the device is
                                    // told to stop transmitting and autoclose is set.
                                    if (MainActivity.isLink == 0) {
                                        Log.e("UdpManager 840","未联接收到840包，在闭发射");
                                        MainActivity.bodyWeightManager.closeFisher(1);
                                        receiveBuffer.clear();
                                        MainActivity.autoclose = true;
                                        continue;
                                    } else ParaseInputData(receiveBuffer);

                                } else if (receiveBuffer.position() == 128) {
                                  // A device info frame clears autoclose, and while not linked it
                                  // also completes a Wi-Fi link.
                                  MainActivity.autoclose=false;
                                    ParaseDeviceInfo(receiveBuffer);
                                    if (MainActivity.isLink == 0) {
                                    // UDP 连接
                                    MainActivity.DEVICETYPE = "WIFIDEVICE";
                                    // 提交连接到设置
                                    String linkSSID = localWifiUtils.localWifiManager.getConnectionInfo().getSSID();
                                    Log.e("udpmanager_linkSSID","linkSSID"+ linkSSID);
                                        sp = MyApplication.context().getSharedPreferences("device", Context.MODE_PRIVATE);
                                        ed = sp.edit();
                                        // getSSID returns the network name wrapped in double
                                        // quotes, so the first and last characters are stripped
                                        // before saving it as linkaddress.
                                        ed.putString("linkaddress", linkSSID.substring(1, linkSSID.length() - 1));
                                        ed.putString("deviceType", MainActivity.DEVICETYPE);
                                        ed.commit();
                                        //发送连接成功广播
                                        Intent intent = new Intent();
                                        // Broadcasts the same CONNECTED action that
                                        // BodyWeightManager defines, so receivers can handle a
                                        // Wi-Fi link like a BLE one.
                                        intent.setAction(BodyWeightManager.CONNECTED);
                                        MyApplication.context().sendBroadcast(intent);
                                        //收到128包且自动开启时，启动发射
                                        if(MainActivity.autoOpen){
                                            Log.e("UdpManager 128","收到128包，启动联接并发射");
                                            BodyWeightManager.openFisher(1);
                                        }
                                    }
                                }
                                else if(receiveBuffer.position()==20){
                                    // 20-byte frames are firmware update replies handled by
                                    // ParseReceiveData.
                                    Log.e("UdpManager IAP","Rcv="+receiveBuffer.position());
                                    ParseReceiveData(receiveBuffer);
                                }
                                // Clears after each handled frame so the next receive starts at
                                // position 0 and its length can be read from the position.
                                receiveBuffer.clear();
                            } else
                                dc.register(selector, SelectionKey.OP_READ);
                        }
                    }

                }
                Log.e("udpManager","线程结束");
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // However the thread ends, port 8989 and the selector are let go.
                try {
                    if (channel != null) channel.close();
                    if (selector != null) selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Receives update replies as a number plus one of the COMMAND_ strings.
     */
    public interface DataChangeListener {
        void onDataChanged(int value,String command);
    }

    public DataChangeListener listner;

    /**
     * Returns true as soon as the thread starts, whatever the outcome of the send.
     */
    public boolean sendData(byte[] bytes, int len) {
        sendThread = new SendThread(bytes, len);
        sendThread.start();
        return true;
    }

    /**
     * Reads four bytes from the current position, least significant first, and moves the position
     * on by 4, e.g. 58 02 00 00 gives 600.
     */
    public int ByteToIntLe(ByteBuffer receiveBuffer) {
        int ret = 0;
        ret = (((int) receiveBuffer.get() & 0xff))
                | (((int) receiveBuffer.get() & 0xff) << 8)
                | (((int) receiveBuffer.get() & 0xff) << 16)
                | (((int) receiveBuffer.get() & 0xff) << 24);
        return ret;
    }

    /**
     * Joins two bytes into an unsigned 16-bit value from 0 to 65535, e.g. low 0xff and high 0xff
     * give 0xffff.
     */
    public int byteToInt(byte low, byte high) {
        int value;
        int temp1 = low & 0xff;
        int temp2 = high & 0xff;
        value = temp1 | (temp2 << 8);
        return value;
    }

    /**
     * Parses an 840-byte frame: a 20-byte header of five little-endian ints stored in
     * ValueAnalyse, then 820 data bytes handed on 20 at a time.
     */
    public void ParaseInputData(ByteBuffer receiveBuffer) {
        int pos = receiveBuffer.position();
        byte[] bytes = new byte[840];
        // flip sets the limit to the received length and the position to 0, so all 840 bytes can
        // be read from the start.
        receiveBuffer.flip();
        sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int filesaveID = sp.getInt("filesaveID", 1);

        try {
            receiveBuffer.get(bytes, 0, bytes.length);
            // The raw frame is saved only when FileService allows writing and the filesaveID
            // setting is 1, which is also the default.
            if (FileService.writeAble==true&&filesaveID == 1) {
                FileService fileservice = FileService.getFileService(MyApplication.context());
                fileservice.saveToSDCard(bytes);//选择数据存储
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        receiveBuffer.flip();
        // Bytes 0-3 carry the distance that changeTxRange later turns back into 5 m steps.
        ValueAnalyse.txRange = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
        // The raw value is in tenths, e.g. 125 becomes 12.5.
        ValueAnalyse.sampleRate = ((float) ((bytes[4] & 0xff) | ((bytes[5] & 0xff) << 8) | ((bytes[6] & 0xff) << 16) | ((bytes[7] & 0xff) << 24))) / 10;
        ValueAnalyse.probfreq = ((bytes[8] & 0xff) | ((bytes[9] & 0xff) << 8) | ((bytes[10] & 0xff) << 16) | ((bytes[11] & 0xff) << 24));
        ValueAnalyse.pwmnum = ((bytes[12] & 0xff) | ((bytes[13] & 0xff) << 8) | ((bytes[14] & 0xff) << 16) | ((bytes[15] & 0xff) << 24));
        ValueAnalyse.reserve = ((bytes[16] & 0xff) | ((bytes[17] & 0xff) << 8) | ((bytes[18] & 0xff) << 16) | ((bytes[19] & 0xff) << 24));

        // 820 data bytes split evenly into 41 lists of 20 unsigned values, so none are left over.
        List<Integer> value = new ArrayList<Integer>();
        for (int i = 20; i < bytes.length; i++) {
            int rcvData = bytes[i] & 0xff;
            value.add(rcvData);

            if (value.size() == 20) {
                valueanalyse.setReceivedData(value);
                // The same list is cleared and refilled after each call, so setReceivedData must
                // finish with the values before it returns.
                value.clear();
            }
        }
    }

    /**
     * Reads a device info frame as newline-separated text lines in fixed order: hardware version,
     * firmware version, model, maker, serial number, then charge flag, out-of-water flag, power
     * and temperature.
     */
    public void ParaseDeviceInfo(ByteBuffer receiveBuffer) {
        receiveBuffer.flip();
        // Lines are read from the start of the backing array, which the cleared buffer always
        // fills from index 0.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(receiveBuffer.array()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
        String _value;
        String _chars;
        try {
            sp=MyApplication.context().getSharedPreferences("device",Context.MODE_PRIVATE);
            ed=sp.edit();

            _value = reader.readLine();
            _chars = "00002a27-0000-1000-8000-00805f9b34fb";
            // The identity lines are saved in the "device" preferences under these UUID strings
            // and copied into the matching static fields.
            ed.putString(_chars,_value);
            hardware_version = _value;

            _value = reader.readLine();
            _chars = "00002a26-0000-1000-8000-00805f9b34fb";
            ed.putString(_chars,_value);
            firware_version = _value;

            _value = reader.readLine();
            _chars = "00002a24-0000-1000-8000-00805f9b34fb";
            ed.putString(_chars,_value);
            device_model = _value;

            _value = reader.readLine();
            _chars = "00002a29-0000-1000-8000-00805f9b34fb";
            ed.putString(_chars,_value);
            made_by = _value;

            _value = reader.readLine();
            _chars = "00002a25-0000-1000-8000-00805f9b34fb";
            ed.putString(_chars,_value);
            device_sn = _value;

            // Only the five identity lines are committed; the status lines below only update
            // fields and send broadcasts.
            ed.commit();

            _value = reader.readLine();
            if(_value != null){
                // Only the text "1" means charging; any other number clears ischarge.
                MainActivity.ischarge = (Integer.parseInt(_value) == 1) ? true : false;
            }
            else{
                Log.e("UdpManager","Get chargeFlag null ERROR");
            }

            //获取设备是否出水
            _value = reader.readLine();
            if(_value != null){
                // Only "1" sends the out-of-water broadcast and sets the flag; other values leave
                // isOutOfWater unchanged, and a missing line clears it.
                if(Integer.parseInt(_value)==1){//设备出水，发送广播
                    Intent it = new Intent();
                    it.setAction(MainActivity.BROADCAST_GET_OUTOFWATER);
                    MyApplication.context().sendBroadcast(it);
                    MainActivity.isOutOfWater=true;
                }
            }
            else {
                MainActivity.isOutOfWater=false;
                Log.e("UdpManager","Get outOfWater null ERROR");
            }//获取设备电量
            _value = reader.readLine();
            if(_value != null){
                power =  Integer.parseInt(_value);
                // Keeps the low 7 bits, e.g. 100 stays 100 while 130 becomes 2.
                power = power & 0x7f;
                MainActivity.POWERVALUE=power;
            }
            else {
                Log.e("UdpManager","Get strPower null ERROR");
            }//获取设备温度

            _value = reader.readLine();
            if(_value != null){
                tempreture =  Integer.parseInt(_value);
            }
            else {
                Log.e("UdpManager","Get strTemp null ERROR");
            }

            //动画显示电池电量
            if(MainActivity.ischarge){//处理充电时候的动画
                Intent ot = new Intent();
                ot.setAction(MainActivity.BROADCAST_GET_POWER);
                ot.putExtra("power",power);
                MyApplication.context().sendBroadcast(ot);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a 20-byte update reply by its first byte: 0xcc checks a CRC, 0xcd reports the end or
     * a packet number to resend, and 0xee reports end or failure; any other first byte is ignored.
     */
    public void ParseReceiveData(ByteBuffer receiveBuffer) {
        receiveBuffer.flip();
        // 解析返回命令
        int _commandByte = receiveBuffer.get(0) & 0xff;
        if (_commandByte == 0xcc) {
            // Bytes 7-8 are taken low byte first and compared with UpdateManager.crcnum; a
            // mismatch produces no callback.
            if (byteToInt(receiveBuffer.get(7), receiveBuffer.get(8)) == UpdateManager.crcnum) {
                listner.onDataChanged(0,COMMAND_0XCC);
            }
        } else if (_commandByte == 0xcd) {
            int _num = byteToInt(receiveBuffer.get(1), receiveBuffer.get(2));
            // 0xffff marks the end; any other value is the number of the packet to send again,
            // passed as the callback value.
            if (_num == 0xffff)
                listner.onDataChanged(0,COMMAND_0XCD_END);
            else
                listner.onDataChanged(_num,COMMAND_0XCD_RESEND);
        } else if(_commandByte == 0xee){
            int _num = byteToInt(receiveBuffer.get(1), receiveBuffer.get(2));
            // Unlike 0xcd, a failure passes 0 as the value instead of the number.
            if (_num == 0xffff)
                listner.onDataChanged(0,COMMAND_0XEE_END);
            else
                listner.onDataChanged(0,COMMAND_0XEE_FAIL);
        }
    }

    public void setDataChangeListener(DataChangeListener listner) {
        this.listner = listner;
    }
    long preTime = 0;
    long curTime = 0;
    /**
     * The first call returns 0 and only records the time; each later call returns the milliseconds
     * since the previous call.
     */
    public long getInterval() {
        long _return = 0;
        if (curTime == 0) {
            curTime = System.currentTimeMillis();
            preTime = curTime;
        } else {
            curTime = System.currentTimeMillis();
            _return = curTime - preTime;
            preTime = curTime;
        }
        return _return;
    }
    int curIndex = 0;
    int preIndex = 0;
    int lostPacketNum = 0;
    int per_lost = 0;
    /**
     * Counts gaps in the reserve counter across data frames, e.g. previous 10 and current 13
     * records 2 lost packets; a counter of 0 makes the next call start counting again from the new
     * value.
     */
    public void getLostInfo(){

        if (curIndex == 0) {
            curIndex = ValueAnalyse.reserve;
            preIndex = curIndex;
        }else {
            curIndex = ValueAnalyse.reserve;
            if (curIndex != preIndex + 1) {
                per_lost = curIndex - preIndex - 1;
                lostPacketNum += per_lost;
                Log.e("lost packet","per_lost_packet " + per_lost + " lostPacketNum " + lostPacketNum + " reserve " + curIndex);
            }
            preIndex = curIndex;
        }
    }

}
