/*
 * Computes a 16-bit CRC over a file's bytes. The file is read into one buffer sized by available()
 * and then passed to CRC16. An empty file gives 0.
 */
package com.pelvivex.minifisher.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CRC16 {
	private FileInputStream in;

	public int getCRC16(File file) {
		int CRC = 0;
		try {
			in = new FileInputStream(file);
			byte[] tempbytes = new byte[in.available()];
			int byteread = 0;
			while ((byteread = in.read(tempbytes)) > 0) {
				CRC = CRC16(tempbytes, byteread);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
		}
		return CRC;
	}

	/**
	 * Starts at 0xFFFF and shifts right eight times per byte, XORing 0x8408 when the low bit is
	 * set. The value stays within 16 bits, and only the first Len bytes count.
	 */
	private int CRC16(byte[] B, int Len) {
		int CRC = 0xFFFF;
		for (int i = 0; i < Len; i++) {
			CRC = CRC ^ byteToInteger(B[i]);
			for (int Temp = 0; Temp < 8; Temp++) {
				if ((CRC & 1) == 1)
					CRC = (CRC >> 1) ^ 0x8408;
				else
					CRC = CRC >> 1;
			}
		}
		return CRC;
	}

	/**
	 * Maps a signed byte to 0–255; for example, (byte)0x80 is -128 and becomes 128.
	 */
	public static int byteToInteger(byte b) {
		return b & 0x00FF;
	}

}
