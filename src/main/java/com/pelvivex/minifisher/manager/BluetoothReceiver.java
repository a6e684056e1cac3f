/*
 * Watches system Bluetooth broadcasts and pairs automatically only with devices whose name
 * contains "MFiFishing". When such a device is found unpaired, it starts bonding; when that device
 * sends a pairing request, it confirms it, stops the broadcast from going further and supplies the
 * fixed pin. Other devices are only logged.
 */
package com.pelvivex.minifisher.manager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvivex.minifisher.util.ClsUtils;

public class BluetoothReceiver extends BroadcastReceiver {
    String pin = "000000";// 自动配对时使用的蓝牙设备密钥

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("action1=", action);
        BluetoothDevice btDevice = null;
        btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Devices with no name are treated as non-matching, so bonding is never attempted for
        // them.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 搜索发现设备时
            if (btDevice.getName() != null && btDevice.getName().contains("MFiFishing")) {
                Log.e("发现设备:", "[" + btDevice.getName() + "]:" + btDevice.getAddress());
                // Bonding starts only for devices with no bond; already bonded or bonding devices
                // are just logged.
                if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.e("设备配对", "尝试自动配对行为一:[ " + btDevice.getName() + " ]");
                    try {
                        ClsUtils.createBond(btDevice.getClass(), btDevice);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("设备配对", "该设备已配对:[ " + btDevice.getName() + " ]");
                }
            } else {
                Log.e("设备配对", "这个设备不是爱渔蓝牙设备");
            }

        } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {// 根据系统消息，自动配对
            Log.e("action2=", action);
            if (btDevice.getName() != null && btDevice.getName().contains("MFiFishing")) {
                Log.e("设备配对", "尝试自动配对行为二");
                try {
                    ClsUtils
                            .setPairingConfirmation(btDevice.getClass(), btDevice, true);
                    Log.i("设备配对", "isOrderedBroadcast:" + isOrderedBroadcast() + ","
                            + "isInitialStickyBroadcast:" + isInitialStickyBroadcast());
                    // Stops other receivers from handling the pairing request; this only takes
                    // effect for an ordered broadcast, which the log line above reports.
                    abortBroadcast();
                    // Supplies the pin through ClsUtils after confirming; any exception is printed
                    // and the pairing is left as it stands.
                    ClsUtils.setPin(btDevice.getClass(), btDevice, pin);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("设备配对", "这个设备不是爱渔蓝牙设备");
            }
        }

    }
}
