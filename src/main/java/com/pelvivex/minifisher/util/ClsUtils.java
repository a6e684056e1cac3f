/*
 * Calls BluetoothDevice pairing methods by name through reflection. Each method is looked up on
 * btClass and invoked on btDevice, and the Boolean it returns is unboxed. If a method is missing
 * or a call fails, the error surfaces as the declared Exception.
 */
package com.pelvivex.minifisher.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙自动配对，通过反射调用 BluetoothDevice 的配对方法。
 */
public class ClsUtils {

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		// The PIN is turned into bytes with the platform's default charset.
		return (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
	}

	public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice btDevice, boolean isConfirm)
			throws Exception {
		Method confirmMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
		return (Boolean) confirmMethod.invoke(btDevice, isConfirm);
	}
}
