/*
 * Builds five-byte control commands in one static buffer and sends them to the device, either over
 * BLE through the shared BluetoothLeManager (deviceType 0) or over UDP through
 * MainActivity.udpManager (deviceType 1). Every command method changes some bytes of order_to_send
 * and then sends the whole buffer, so a bit set by one call stays set in later commands until
 * another call clears it. The constructor must run first, because it creates the static
 * BluetoothLeManager that the static methods write through and fills the buffer with its starting
 * values. Connection state, connect and disconnect are passed through to that manager, and reName
 * sends a separate eleven-byte command over BLE.
 */
package com.pelvivex.minifisher.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.side.SettingActivity;

/**
 * ClassName: BodyWeightManager
 * Function:  设备控制类
 * Context: 向 UDP/BLE  传输发射距离控制数据
 *          向 UDP/BLE  传输发射开启/关闭的命令
 *          向 BLE      蓝牙连接(包括连接地址)，蓝牙断开连接
 *          向 BLE      重命名
 * UDP/BLE:  单次/多次更改发射距离
 * UDP/BLE:  开关灯（接口）
 * UDP/BLE:  开启/关闭发射（接口）
 * 0:ble 1:WIFI
 */
public class BodyWeightManager {

    private String connectAddress;

    public static final String CONNECTED = "com.pelvivex.minifisher.manager.ACTION_GATT_CONNECTED";

    public final static String DISCONNECTED = "com.pelvivex.fishing.DISCONNECTED";//断开连接

    public final static String CONNECTING = "com.pelvivex.fishing.CONNECTING";//正在连接

    public final static String DISCONNECTING = "com.pelvivex.fishing.DISCONNECTING";//正在关闭连接

    public final static String NULL = "com.pelvivex.fishing.NULL";

    /**
     * Static so the static command methods can reach it; each new BodyWeightManager replaces it,
     * and destroy sets it back to null.
     */
    public static BluetoothLeManager bluetoothLeManager;

    /**
     * Shared command buffer: byte 0 is fixed at 0x55, byte 1 holds flag bits (bit 0 set by
     * openFisher and cleared by closeFisher, bit 1 set by openLED and cleared by closeLED), bytes
     * 2-3 hold the distance value high byte first, and byte 4 is set by openFisher.
     */
    static byte[] order_to_send = new byte[5];
    /**
     * Filled by reName, where bytes 1 to 10 carry at most ten name characters.
     */
    static byte[] rename_byte = new byte[11];// 第0字节为命令头，其余为名字

    private Handler mHandler;

    private static SharedPreferences preferences;//存储频率等数据

    private int connectCount;

    private final String TAG = "BodyWeightManager";

    /**
     * Must run before any static command method, since it assigns the static bluetoothLeManager
     * and calls initialize on it before any write.
     */
    public BodyWeightManager(Activity activity){
        mHandler = new Handler();
        connectCount=0;
        bluetoothLeManager=new BluetoothLeManager(activity);
        bluetoothLeManager.initialize();
        order_to_send[0] = (byte) 0x55;
        order_to_send[1] = (byte) 0;
        // Bytes 2-3 start as 0x0190 = 400, the same value setTxRange writes when scaleNum is 2 (2
        // * 5 * 40).
        order_to_send[2] = (byte) 0x1;
        order_to_send[3] = (byte) 0x90;
        order_to_send[4] = (byte) 0x04;
    }

    /**
     * 设置发射功率的大小(控制发射距离大小)
     */
    public static void setTxRange(int deviceType) {
        // Over BLE with autoChangelevel on, the distance bytes already in the buffer are resent
        // unchanged.
        if(deviceType==0){
            if (!MainActivity.autoChangelevel) {
                // Each scale step is worth 200 in the command, e.g. scaleNum 3 gives 600 = 0x0258,
                // so byte 2 becomes 0x02 and byte 3 becomes 0x58.
                final int txRange = MainActivity.scaleNum * 5 * 40;
                order_to_send[2] = (byte) ((txRange >> 8) & 0xff);
                order_to_send[3] = (byte) (txRange & 0xff);
            }
            bluetoothLeManager.write(order_to_send);
        }
        else if(deviceType==1){
           // Over UDP, automatic level sends byte 2 as 0x80 and byte 3 as 0 in place of a distance
           // value.
           if(MainActivity.autoChangelevel){
               order_to_send[2] = -128;
               order_to_send[3] = 0x00;
           }
           else {
               final int txRange = MainActivity.scaleNum * 5 * 40;
               order_to_send[2] = (byte) ((txRange >> 8) & 0xff);
               order_to_send[3] = (byte) (txRange & 0xff);
           }
            MainActivity.udpManager.sendData(order_to_send, order_to_send.length);
        }
    }

    /**
     * Function: 获取当前连接状态
     */
    public String getConnectState(){
        String ret;
        // Falls back to DISCONNECTED when no manager exists, e.g. before the constructor or after
        // destroy.
        if (bluetoothLeManager != null){
            ret = bluetoothLeManager.connectState;
        }
        else {
            ret = DISCONNECTED;
            Log.i(TAG,"bluetoothLeManager = null!!");
        }
        return ret;
    }

    /**
     * Function:连接蓝牙设备
     */
    public boolean connect(String address){
        // The result is whatever the manager's connect reports, and false when no manager exists.
        Boolean ret = false;
        connectAddress = address;
        if (bluetoothLeManager != null){
            ret = bluetoothLeManager.connect(address);
            bluetoothLeManager.connect(connectAddress);
        }
        else {
            Log.i(TAG,"bluetoothLeManager not init");
        }
        return ret;
    }

    /**
     * Function:断开连接
     */
    public void disConnect(){
        // Only a manager that currently reports CONNECTED is asked to disconnect; every other
        // state only logs.
        if(bluetoothLeManager != null && getConnectState() == CONNECTED){
            bluetoothLeManager.disconnect();
        }
        else {
            Log.i(TAG,"not close BlueTooth");
        }
    }

    /**
     * Function: 单独打开LED指示灯
     * @param deviceType 设备类型
     */
    public void openLED(int deviceType){
        // ORs in bit 1 so the transmit and other flag bits already in byte 1 are kept.
        order_to_send[1] = (byte) (order_to_send[1] |(1<<1));
        if(deviceType==0){
            bluetoothLeManager.write(order_to_send);
        }
        else if(deviceType==1){
            MainActivity.udpManager.sendData(order_to_send, order_to_send.length);
        }
    }

    /**
     * Function:单独关闭LED指示灯
     * @param deviceType 设备类型
     */
    public void closeLED(int deviceType){
        // Masking with 0xfd clears only bit 1 and leaves the other flags as they are.
        order_to_send[1] = (byte) (order_to_send[1] & 0xfd);
        if(deviceType==0){
            bluetoothLeManager.write(order_to_send);
        }
        else if(deviceType==1){
            MainActivity.udpManager.sendData(order_to_send, order_to_send.length);
        }

    }

    /**
     * Function:单独打开发射功能
     * @param deviceType 设备类型
     */
    public static boolean openFisher(int deviceType){
        boolean ret = false;
        if(deviceType==0){
            // BLE adds bits 0 and 3 to the existing flags and sets byte 4 to 0x05; the distance
            // bytes go out as they are.
            order_to_send[1] = (byte) (order_to_send[1] | (1<<0)|(1<<3));
            order_to_send[4]=0x05;
            ret = bluetoothLeManager.write(order_to_send);
        }
        else if(deviceType==1){
            // UDP replaces byte 1 with a value freshly built from the current settings instead of
            // adding to it.
            order_to_send[1]=getCommandByte_1();
            order_to_send[4]=getCommandByte_4();
            ret = MainActivity.udpManager.sendData(order_to_send, order_to_send.length);
        }
        // Returns the write or send result, and false for any deviceType other than 0 or 1.
        return ret;
    }

    /**
     * Function:单独关闭发射功能
     * @param deviceType 设备类型
     */
    public void closeFisher(int deviceType){

        Log.e("closeFisner","send order: closeFisher");

        // Masking with 0xfe clears only bit 0; the distance bytes, the LED bit and byte 4 stay as
        // the last command left them.
        order_to_send[1] = (byte) (order_to_send[1] & 0xfe);

        if(deviceType==0){
            bluetoothLeManager.write(order_to_send);
        }
        else if(deviceType==1){
            MainActivity.udpManager.sendData(order_to_send, order_to_send.length);
        }

    }
          //控制命令第4个字节
    public static byte getCommandByte_4(){
        return 0x00;
    }

      //控制命令第1个字节
    public static byte getCommandByte_1(){
        int frequencyID=0;
        // Reads frequencyID from the "setting" preferences, defaulting to 0 when it was never
        // saved.
        preferences = MyApplication.context().getSharedPreferences("setting", Context.MODE_PRIVATE);
        frequencyID = preferences.getInt("frequencyID", 0);
        Byte returnByte=0x00;
        if(MainActivity.isOpen||MainActivity.autoOpen){//或自动开启
            returnByte = (byte)(returnByte | (1<<0));
        }
        else {
            returnByte = (byte)(returnByte & 0xfe);
        }
        if(SettingActivity.nightfishID==0){//日直版本
            returnByte = (byte)(returnByte &0xfd);
        }
        else if (SettingActivity.nightfishID==1){//夜钓版本
            returnByte = (byte)(returnByte | (1<<2));
        }
        // Only the low two bits of frequencyID are used, e.g. frequencyID 2 with isOpen and
        // nightfishID 1 gives 0x01 | 0x04 | 0x10 | 0x20 = 0x35.
        returnByte = (byte)((returnByte & 0xe7) | ((frequencyID & 0x03)<<3));//设置频率

        returnByte = (byte)(returnByte |0x20 );//置位第5位

        return  returnByte;
    }

    /**
     * Function:对发射功率进行+/-，控制发射
     * @param deviceType 设备类型
     * @param isAdd 是否+
     */
    public static void changeTxRange(int deviceType,Boolean isAdd){

        int tmpTxRange =0;
        // Turns the distance last reported by the device back into 5 m steps by integer division,
        // e.g. 17 becomes 3.
        tmpTxRange = ((int)ValueAnalyse.txRange)/5;
        if(isAdd){       //增加5m  参考 setTxRange
            tmpTxRange++;
        }
        else {
            tmpTxRange--;
        }


            // BLE devices are held to steps 1 to 3, all other types to steps 1 to 10.
            if(deviceType==0){
                if(tmpTxRange>3)
                    tmpTxRange = 3;
                else if (tmpTxRange<1)
                    tmpTxRange = 1;

            }
            else {
                if(tmpTxRange>10)
                    tmpTxRange = 10;
                else if (tmpTxRange<1)
                    tmpTxRange = 1;
            }

            // Same encoding as setTxRange, e.g. step 3 gives 600, so bytes 2-3 become 0x02 0x58.
            order_to_send[2] = (byte) ((tmpTxRange*5*40 >> 8) & 0x7f);
            order_to_send[3] = (byte) ((tmpTxRange*5*40) & 0xff);
            // Sending goes through openFisher, so this command also carries the transmit flags.
            openFisher(deviceType);
            Log.e("changeTxRange","tmpTxRange: "+tmpTxRange*5 + " m");
    }

    /**
     * Function: 更改蓝牙名称
     * 0xAA + ASCII码名字，不足部分以空格补齐
     */
    public static void reName(String bleName){
        final String TAG = "changeName";
        // Each character keeps only its low 8 bits; names shorter than ten are padded with 0x20
        // and longer ones are cut, e.g. "Fish" is sent as F, i, s, h followed by six spaces.
        char[] chars = bleName.toCharArray();
        for (int i = 0; i < rename_byte.length - 1; i++) {
            if (i < chars.length){
                rename_byte[i+1] = (byte)( (int)chars[i] & 0xff);
            }
            else{
                rename_byte[i+1] = 0x20;
            }
        }
        rename_byte[0] = ((byte) 0xaa);
        bluetoothLeManager.write(rename_byte);
        Log.i(TAG,"send order: " + rename_byte);
    }

    /**
     * Returns the shared manager, which is null before the constructor runs and after destroy.
     */
    public static BluetoothLeManager getInstance() {
        return bluetoothLeManager;
    }

    public void destroy() {
        // Closes the BLE link before destroying the manager, then clears the static reference that
        // getInstance and getConnectState read.
        bluetoothLeManager.BLEclose();
        bluetoothLeManager.destroy();
        bluetoothLeManager = null;
    }

}
