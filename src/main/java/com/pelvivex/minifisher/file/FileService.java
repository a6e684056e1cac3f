/*
 * Records incoming device bytes into timestamped text files under rcvData on external storage and
 * replays such files into ValueAnalyse on a timer. Recording goes through CreatSaveFile, which
 * picks the file and raises writeAble, then saveData per chunk until the file passes 128 KiB;
 * CheckFileSum prunes the folder to twenty files by age. Replay goes through starReplay, which
 * sets MainActivity's device type, replay flag and tick delay, opens the stream and schedules a
 * task that calls readBytes each tick until isRepaly turns false. That task then restores the
 * previous device type and broadcasts a stop. realFile, writeAble, the timer and its task are
 * static, so every instance shares them.
 */
package com.pelvivex.minifisher.file;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.SynchronousQueue;

/***
 * 1.根据类型 FFS FFQ创建文件 2. 保存数据 3. 读取文件 4. 遍历文件
 * 
 */
public class FileService {
	private static FileService fileService;
	private Context context;
	BufferedOutputStream bufferOutputStream;

	BufferedWriter bufferedWriter;
	public static File realFile;
	public static boolean writeAble = false;
	private SynchronousQueue<String> dataQueue;
	FileWriter fileWriter;
	private InputStream inStream;
	private static TimerTask mTimerTask;
	// Static like timerRepaly: the type before the first of overlapping replays, until one restores it.
	private static String preDevType;
	private List<File> fileList;
	private int filenum = 0;
	private ValueAnalyse valueanalyse;
	// Shared by every FileService (each FilereplayActivity makes its own), so a new replay stops the last one.
	private static Timer timerRepaly;
	public static int timeDelay = 1000;

	public FileService(Context context) {
		this.context = context;
		valueanalyse = ValueAnalyse.getInstance();
		valueanalyse.setMainActivity(MainActivity.MAINACTIVITY);
	}

	/**
	 * Any type other than "WIFIDEVICE" gets the FFQ1 prefix; the name is like
	 * FFS1-yyyy-MM-dd_HH-mm-ss-SSS.txt, and the prefix later decides the device type on replay.
	 */
	public void CreatSaveFile(String devType) {
		String devname = "";
		if (devType.equals("WIFIDEVICE"))
			devname = "FFS1";
		else
			devname = "FFQ1";
		// Writing is enabled before the file exists; the first append in saveToSDCard creates it.
		writeAble = true;
		File directoryFile = new File(Environment.getExternalStorageDirectory(),
				"rcvData");
		if (!directoryFile.exists()) {
			if (!directoryFile.mkdirs())
				Log.e("FileService", "Creat rcvData dir Error");
		}
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss-SSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String fileName = formatter.format(curDate);
		realFile = new File(Environment.getExternalStorageDirectory()
				+ "/rcvData", devname + "-" + fileName + ".txt");

	}

	/**
	 * Deletes the oldest files by modification time until at most 20 remain, counting files in
	 * subfolders too; a failed delete stops the loop.
	 */
	public void CheckFileSum() {
		fileList = listFileSortByModifyTime(Environment
				.getExternalStorageDirectory() + "/rcvData");
		filenum = fileList.size();
		while (filenum > 20) {
			File delFile = fileList.get(0);
			if (deleteFile(delFile)) {
				fileList = listFileSortByModifyTime(Environment
						.getExternalStorageDirectory() + "/rcvData");
				filenum = fileList.size();
			} else
				break;
		}
	}

	// 删除指定文件
	public boolean deleteFile(File file) {
		// Returns false for a missing path, a directory or a failed delete, which ends the
		// CheckFileSum loop.
		boolean ret = false;
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				Log.e("FileService", "文件超出20，删除早期文件 " + file.getName());
				ret = file.delete(); // 删除文件
			}
		} else {
			Log.e("FileService", "文件不存在！");
		}
		return ret;
	}

	/**
	 * 集合中按照文件修改时间，从小到大顺序排列
	 * 
	 * @param path
	 * @return
	 */
	public static List<File> listFileSortByModifyTime(String path) {
		List<File> list = getFiles(path, new ArrayList<File>());
		if (list != null && list.size() > 0) {
			// Longs are compared directly instead of subtracted, so large time gaps cannot
			// overflow an int result.
			Collections.sort(list, new Comparator<File>() {
				public int compare(File file, File newFile) {
					if (file.lastModified() < newFile.lastModified()) {
						return -1;
					} else if (file.lastModified() == newFile.lastModified()) {
						return 0;
					} else {
						return 1;
					}
				}
			});

		}
		return list;
	}

	/**
	 * 获取文件指定文件夹下所有文件
	 * 
	 * @param realpath
	 * @param files
	 * @return
	 */
	public static List<File> getFiles(String realpath, List<File> files) {
		File realFile = new File(realpath);
		if (realFile.isDirectory()) {
			File[] subfiles = realFile.listFiles();
			// Adds files to the list passed in and recurses into subfolders, returning that same
			// list.
			for (File file : subfiles) {
				if (file.isDirectory()) {
					getFiles(file.getAbsolutePath(), files);
				} else {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static FileService getFileService(Context context) {

		// The context of the first call is kept; later calls get the same instance whatever
		// context they pass.
		if (fileService == null) {
			fileService = new FileService(context);
		}
		return fileService;
	}

	/**
	 * 将数据写入文件
	 * 
	 * @param data
	 */
	public void saveData(byte[] data) {
		try {
			if (writeAble) {
				saveToSDCard(data);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 写入文件
	 * 
	 * @param content
	 * @throws Exception
	 */
	public void saveToSDCard(byte[] content) throws Exception {
		// Caps a file at 128 KiB: a missing file has length 0, and once the size is reached
		// writeAble drops and nothing more is written until CreatSaveFile runs again.
		if (realFile.length() < 128 * 1024) {
			FileOutputStream outStream = new FileOutputStream(realFile, true);
			outStream.write(content);
			outStream.close();
		} else {
			writeAble = false;
		}
	}

	/**
	 * Reads from the inStream field that starReplay opened; the parameter is not used.
	 */
	public void readBytes(InputStream fis) throws Exception {

		List<Integer> list = new ArrayList<Integer>();

		if (MainActivity.DEVICETYPE.equals("WIFIDEVICE")) {
			// A Wi-Fi record is 840 bytes: a 20-byte header of five little-endian ints followed by
			// samples.
			byte[] buffer = new byte[42 * 20];

			Log.e("FileService readBytes ", "devtype= " + MainActivity.DEVICETYPE);
			int size = inStream.read(buffer);
			if (size != -1) {
				// Little-endian assembly: bytes 0x10, 0x27, 0x00, 0x00 give 0x2710, i.e. 10000.
				ValueAnalyse.txRange = (buffer[0] & 0xff)
						| (buffer[1] & 0xff) << 8  
						| (buffer[2] & 0xff) << 16
						| (buffer[3] & 0xff) << 24;
				// The stored value is tenths, so a raw 4410 gives a sample rate of 441.0.
				ValueAnalyse.sampleRate = (float)((buffer[4] & 0xff)
						| (buffer[5] & 0xff) << 8 
						| (buffer[6] & 0xff) << 16 
						| (buffer[7] & 0xff) << 24)/10;
				ValueAnalyse.probfreq = (buffer[8] & 0xff)
						| (buffer[9] & 0xff) << 8 
						| (buffer[10] & 0xff) << 16
						| (buffer[11] & 0xff) << 24;
				ValueAnalyse.pwmnum = (buffer[12] & 0xff)
						| (buffer[13] & 0xff) << 8 
						| (buffer[14] & 0xff) << 16 
						| (buffer[15] & 0xff) << 24;
				ValueAnalyse.reserve = (buffer[16] & 0xff)
						| (buffer[17] & 0xff) << 8 
						| (buffer[18] & 0xff) << 16
						| (buffer[19] & 0xff) << 24;
				Log.e("FileService readBytes ",
						"smp= " + ValueAnalyse.sampleRate + "pbfreq= "
								+ ValueAnalyse.probfreq + "pwmnum= "
								+ ValueAnalyse.pwmnum + "MiniWaveLen ="
								+ ValueAnalyse.sampleRate / ValueAnalyse.probfreq
								* ValueAnalyse.pwmnum);
				
				// Starts at byte 20, right after the header, so bytes 20 to 839 give 820 values,
				// passed on as 41 groups of 20.
				for (int i = 42 - 22; i < 42 * 20; i++) {
					list.add(buffer[i] & 0xff);
					if (list.size() == 20) {
						valueanalyse.setReceivedData(list);
						list.clear();
					}
				}
			} else {
				inStream.close();
				MainActivity.isRepaly = false;
				Log.e("FilseService", "File replay over...");
			}
		} else {
			// A Bluetooth record is a single 20-byte sample group per tick.
			byte[] buffer = new byte[20];
			int size = inStream.read(buffer);
			if (size != -1) {
				for (int i = 0; i < 20; i++) {
					list.add(buffer[i] & 0xff);
				}
				valueanalyse.setReceivedData(list);
			} else {
				inStream.close();
				MainActivity.isRepaly = false;
				Log.e("FilseService", "File replay over...");
			}
		}

	}

	/**
	 * type 0 replays a file from rcvData on external storage, type 1 a file from the assets.
	 */
	public void starReplay(final String fileName, final int type)
			throws FileNotFoundException {
		// Only the first replay saves the device type, so overlapping replays still restore the
		// one from before any replay began.
		if (preDevType == null)
			preDevType = MainActivity.DEVICETYPE;
		MainActivity.isRepaly = true;

		// FFS1 files replay as Wi-Fi at one record per 150 ms, others as Bluetooth at one per 50
		// ms.
		if (fileName.contains("FFS1")) {
			MainActivity.DEVICETYPE = "WIFIDEVICE";
			timeDelay = 150;
		} else {
			MainActivity.DEVICETYPE = "BLUETOOTHDEVICE";
		    timeDelay = 50;
		}
		// INIT file
		if (type == 0) {
			// Without mounted storage the replay flags are cleared and no timer starts.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			      MainActivity.isRepaly = false;
			  	  MainActivity.replayFileName = "";
			      return;
		       }
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/rcvData/";
			Log.e("FileReplay", "file = " + path + fileName);
			inStream = new FileInputStream(new File(path, fileName));
		} else if (type == 1) {
			try {
				inStream = context.getResources().getAssets().open(fileName);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// Cancels any running replay so only one task reads the shared inStream at a time.
		if(timerRepaly != null ){
			mTimerTask.cancel();
			timerRepaly.cancel();
		}
		
		valueanalyse.resetValue();
		timerRepaly = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					// isRepaly turns false at end of file in readBytes or when set elsewhere; this
					// tick then restores the saved type, broadcasts "stop" and cancels the timer.
					if (MainActivity.isRepaly) {
						readBytes(inStream);
					} else {
						MainActivity.replayFileName = "";
						MainActivity.DEVICETYPE = preDevType;
						preDevType = null;
						Log.e("FileReplay", "Stop read file in time");
						Intent intent = new Intent();
						intent.setAction("minifisher.isreplay");
						intent.putExtra("replaystate", "stop");
						MyApplication.context().sendBroadcast(intent);
						timerRepaly.cancel();
						mTimerTask.cancel();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Runs the first read at once, then one read every timeDelay ms.
		timerRepaly.schedule(mTimerTask, 0, timeDelay);

	}

}
