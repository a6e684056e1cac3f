/*
 * Downloads a firmware description XML and a firmware image over HTTP into external storage, then
 * pushes the image to a device over UDP through MainActivity.udpManager while a dialog shows
 * progress. downloadImage(1) fetches the XML, and the worker thread parses it and chains
 * downloadImage(2) when the named firmware file is missing. isUpdate compares the XML version with
 * the given one. showTransFileDialog builds the dialog and sends the 0xCC header. Device replies
 * reach the listener set by startListener, which starts streaming, resends single packets, sends
 * the 0xEE success frame and ends the dialog. The static downloadfile, crcnum and urlAddress, plus
 * num, filelength and mHashMap, carry state between these steps. mHandler writes to views that
 * exist only after showTransFileDialog has run.
 */
package com.pelvivex.minifisher.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.api.CRC16;
import com.pelvivex.minifisher.service.FwParseXmlService;
import com.pelvivex.minifisher.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager {
	/* 下载保存路径 */
	private String mSavePath;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;

	private TextView firmupdata_text;
	private ProgressBar firmupdata_progress;

	private Context mContext;
	/**
	 * URL fetched by a type 1 download; it must be set before downloadImage(1).
	 */
	public static String urlAddress;
	/**
	 * Firmware file inside mSavePath, set by isUpdate or after the XML download; it is read by the
	 * streaming thread and by packet resends.
	 */
	public static File downloadfile;
	private String SDfilename = "firmwareVersion.xml";

	// 远程版本号
	private int remoteVersions = 0;
	// 本地版本号
	private int currentVersions = 0;

	private CRC16 crc16;

	/**
	 * CRC16 of the firmware, computed in sendHeadInfo and placed little-endian in header bytes 7
	 * and 8.
	 */
	public static int crcnum;

	private byte[] buffered;
	private byte[] buffsend;
	private FileInputStream fis;
	/**
	 * Frames are reused between sends: the head, check and success frames are 20 bytes, and
	 * dataInfo is a 3-byte packet header plus a 197-byte payload.
	 */
	private byte[] headInfo = new byte[20];
	private byte[] checkInfo = new byte[20];
	private byte[] dataInfo = new byte[200];
	private byte[] successInfo = new byte[20];

	private Sendfile sendfileThread;
	/**
	 * Packet count computed by sendHeadInfo; resend requests above it are refused.
	 */
	private int num;
	private String downloadversion;
	private String Appversion = "V2.0.8";
	HashMap<String, String> mHashMap;
	private CustomDialog mCustomDialog;

	private final String TAG = "UPDATAMANAGER_STEP";

	private final int filePacketLength = 197;
	/**
	 * Milliseconds between streamed packets and before follow-up commands.
	 */
	private final int DELAYTIME = 50;
	/**
	 * Expected firmware size from the XML "length" entry; a downloaded .part file is renamed only
	 * when its size matches.
	 */
	private int filelength;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Sets mSavePath as a side effect, and returns true only when the XML file exists and parsing
	 * does not throw.
	 */
	public boolean getXMLInfo() {
		File file;
		FileInputStream inStream;
		FwParseXmlService service;
		boolean isGetInfo = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.e("FirmUpdateActivity", "FirmUpdateActivity下载文件");
			String sdpath = Environment.getExternalStorageDirectory() + "/";
			mSavePath = sdpath + "downloadImage";
			file = new File(mSavePath, "firmwareVersion.xml");
			if (file.exists()) {
				service = new FwParseXmlService();
				try {
					inStream = new FileInputStream(file);
					mHashMap = service.fwparseXml(inStream);
					isGetInfo = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e("getXMLInfo", "XML文件不存在");
			}
		}
		return isGetInfo;
	}

	/* 判断是否为新版本 */
	public boolean isUpdate(String version) {
		boolean checkVersions = false;
		if (getXMLInfo()) {
			if (mHashMap != null) {
				String remoteVersion = mHashMap.get("version");
				String downloadfilename = mHashMap.get("name");
				// A missing name or one resolving outside the save directory returns false before
				// any version is compared.
				File target = resolveInSaveDir(downloadfilename);
				if (target == null) {
					Log.e("isUpdate", "invalid file name: " + downloadfilename);
					return false;
				}
				downloadfile = target;
				if (remoteVersion != null) {
					// The flattened integers are only logged; the decision below uses the segment
					// comparison instead.
					remoteVersions = cutStringToInt(remoteVersion, ".");
				}
				if (version != null) {
					currentVersions = cutStringToInt(version, ".");
				}
				Log.e("UpdateManger", "remoteVersions = " + remoteVersions
						+ " currentVersions= " + currentVersions);
				// Example: remote "1.0.1" against current "1.0" is newer, and the header is then
				// allowed to be sent.
				if (isNewer(remoteVersion, version)) {
					Log.e("发送文件", "发送文件");
					checkVersions = true;

				}
			}
		}
		return checkVersions;
	}

	/* 解析保存目录下的文件，超出目录则返回null */
	private File resolveInSaveDir(String name) {
		if (name == null) {
			return null;
		}
		try {
			// Both paths are canonicalized so that "." and ".." segments are resolved before the
			// prefix check.
			File target = new File(mSavePath, name);
			String base = new File(mSavePath).getCanonicalPath();
			// Adding the separator rejects the directory itself and siblings such as
			// "downloadImageX". Example: "../a.bin" resolves to the storage root and fails.
			if (target.getCanonicalPath().startsWith(base + File.separator)) {
				return target;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/* 按点分段逐段比较（去掉点后比较会把 1.0.0.10 当成比 1.0.1.0 新） */
	private boolean isNewer(String remote, String current) {
		if (remote == null) return false;
		// A null current version compares as all zeros.
		String[] r = remote.split("\\."), c = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(r.length, c.length); i++) {
			// Missing segments count as 0, so "1.0.0" against "1.0" gives false. A non-numeric
			// segment throws NumberFormatException to the caller.
			int d = (i < r.length ? Integer.parseInt(r[i]) : 0) - (i < c.length ? Integer.parseInt(c[i]) : 0);
			if (d != 0) return d > 0;
		}
		return false;
	}

	/* 去掉分隔符，将版本号转为整数 */
	public int cutStringToInt(String str, String cut) {
		int strVersion;
		// Example: "2.0.8" with cut "." becomes "208", which gives 208. Any character left that is
		// not a digit throws NumberFormatException.
		if (cut.equals("")) {
			strVersion = Integer.parseInt(str);
		} else {
			str = str.replace(cut, "");
			strVersion = Integer.parseInt(str);
		}
		return strVersion;
	}

	/* 下载固件 */
	public void downloadImage(int state) {
		// type =1 下载XML文件
		// type =2 下载固件
		new DownloadImageThread(state).start();
	}

	/* 发送文件头信息 */

	public void sendHeadInfo(File file, String strVersion, int crc) {
		// The crc argument is not read; the CRC is recomputed from the file into crcnum.
		int fileLen = (int) file.length();
		crc16 = new CRC16();
		crcnum = crc16.getCRC16(file);
		headInfo[0] = (byte) 0xCC;
		// 如果整除
		if (fileLen % filePacketLength == 0) {
			num = fileLen / filePacketLength;
		} else {
			num = (fileLen / filePacketLength) + 1;
		}

		// The packet count goes little-endian in bytes 1–2, and the file length little-endian in
		// bytes 3–6.
		headInfo[2] = (byte) ((num >> 8) & 0xFF);
		headInfo[1] = (byte) (num & 0xFF);
		headInfo[3] = (byte) ((fileLen) & 0xFF);
		headInfo[4] = (byte) ((fileLen >> 8) & 0xFF);
		headInfo[5] = (byte) ((fileLen >> 16) & 0xFF);
		headInfo[6] = (byte) ((fileLen >> 24) & 0xFF);
		headInfo[7] = (byte) ((crcnum) & 0xFF);
		headInfo[8] = (byte) ((crcnum) >> 8 & 0xFF);

		byte[] versionByte = strVersion.getBytes();
		Log.e("sendHeadInfo", "fileLen= " + fileLen + " versionLen= "
				+ versionByte.length + " CRC=  " + crcnum + " num " + num);
		// Bytes 9–19 hold the version text, cut at 11 bytes and padded with zeros.
		for (int i = 0; i < 11; i++) {
			if (i < versionByte.length) {
				headInfo[i + 9] = (byte) ((versionByte[i]) & 0xFF);
			} else {
				headInfo[i + 9] = 0x00;
			}
		}

		// A 0xCC reply from the device then starts the streaming through the listener.
		MainActivity.udpManager.sendData(headInfo, headInfo.length);

	}

	/* 发送确认指令 */
	private void sendCheckInfo() {
		Log.e("流程", "sendCheckInfo");
		// The check frame is 0xCD followed by 19 bytes of 0xFF.
		checkInfo[0] = (byte) 0xCD;
		for (int i = 1; i < 20; i++) {
			checkInfo[i] = (byte) 0xFF;
		}
		MainActivity.udpManager.sendData(checkInfo, checkInfo.length);

	}

	/* 发送指定包 */

	private void sendDesignatedInfo(int resendNum) {
		Log.e("sendDesignatedInfo", "sendDesignatedInfo " + resendNum + " num "
				+ num);
		// 如果重传的包超出了范围，退出
		if (resendNum <= num) {

			try {
				RandomAccessFile mRandomAccessFile = new RandomAccessFile(
						downloadfile, "r");
				// Packet i begins at byte i*197, matching the chunks streamed by Sendfile.
				mRandomAccessFile.seek(resendNum * filePacketLength);

				byte[] buffer = new byte[filePacketLength];

				int hasRead = mRandomAccessFile.read(buffer);
				dataInfo[0] = (byte) 0xDD;
				// The packet index goes little-endian in bytes 1–2, the same layout as streamed
				// packets.
				dataInfo[1] = (byte) ((resendNum) & 0xFF);
				dataInfo[2] = (byte) ((resendNum) >> 8 & 0xFF);
				// 判断是否读满一包，不满则补零
				if (hasRead == filePacketLength) {
					for (int i = 0; i < filePacketLength; i++) {
						dataInfo[i + 3] = buffer[i];
					}
					MainActivity.udpManager.sendData(dataInfo, dataInfo.length);
					// After the resent packet, the 0xCD check follows on a timer thread DELAYTIME
					// ms later.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							sendCheckInfo();
						}
					}, DELAYTIME);
				} else {
					// A short final read is padded with zeros to the full 197 bytes. A read past
					// the end returns -1, so the whole payload is zeros.
					for (int i = 0; i < filePacketLength; i++) {
						if (i < hasRead) {
							dataInfo[i + 3] = (byte) (buffer[i] & 0xFF);
						} else {
							dataInfo[i + 3] = 0x00;
						}
					}
					MainActivity.udpManager.sendData(dataInfo, dataInfo.length);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							sendCheckInfo();
						}
					}, DELAYTIME);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Log.e("the count>num", "error");
		}

	}

	/* 发送确认固件成功 */
	private void sendSuccessCheck() {

		Log.e("EE指令", "EE指令发送");
		// The success frame is 0xEE followed by 19 zero bytes.
		successInfo[0] = (byte) 0xEE;
		for (int i = 1; i < 20; i++) {
			successInfo[i] = 0x00;
		}
		MainActivity.udpManager.sendData(successInfo, successInfo.length);

	}

	/* 开始监听 */
	public void startListener() {

		MainActivity.udpManager.setDataChangeListener(new UdpManager.DataChangeListener() {
			@Override
			public void onDataChanged(int value, String command) {
				// Each device command maps to the next protocol step. Only the resend command uses
				// value, as the packet index.
				if (UdpManager.COMMAND_0XCC.equals(command)) {
					Log.e(TAG, "开始更新");
					mHandler.sendEmptyMessage(MSG_CLEARBUFF);
					startTransFile(downloadfile, UdpManager.ip, 8989);
				} else if (UdpManager.COMMAND_0XCD_RESEND.equals(command)) {
					Log.e(TAG, "重传开始");
					sendDesignatedInfo(value);

				} else if (UdpManager.COMMAND_0XCD_END.equals(command)) {
					Log.e(TAG, "重传完成");
					mHandler.sendEmptyMessage(MSG_CLEARSUCCESS);
					// The 0xEE success frame goes out DELAYTIME ms after the end-of-resend
					// command, on a timer thread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							sendSuccessCheck();
						}
					}, DELAYTIME);

				} else if (UdpManager.COMMAND_0XEE_END.equals(command)) {
					mHandler.sendEmptyMessage(MSG_DOWNLOADFINISH);
					Log.e(TAG, "更新完成");
				} else if (UdpManager.COMMAND_0XEE_FAIL.equals(command)) {
					mHandler.sendEmptyMessage(MSG_DOWNLOADFAIL);
					Log.e(TAG, "更新失败");
				}
			}
		});
	}

	/* 显示类型、传输文件对话框 */
	public void showTransFileDialog(Activity activity, View view) {

		Log.e("downloadfile", "downloadfile" + downloadfile);

		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setContentView(view);

		// 初始化提示信息
		firmupdata_text = (TextView) view.findViewById(R.id.firmupdata_text);
		firmupdata_text.setText("请求升级中。。。");

		// 初始化进度条
		firmupdata_progress = (ProgressBar) view
				.findViewById(R.id.firmupdata_progress);

		builder.setTitle(activity.getResources().getString(R.string.firmupdata));
		builder.setPositiveButton(
				activity.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				activity.getResources().getString(R.string.cancels),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mCustomDialog = builder.create();
		mCustomDialog.show();

		// 确定文件存在
		if (downloadfile.exists()) {
			mHandler.sendEmptyMessage(MSG_DOWNLOADSTART);
			sendHeadInfo(downloadfile, Appversion, crcnum);
		}
	}

	/* 开始传输文件 */
	public void startTransFile(File transfile, InetAddress ip, int port) {
		sendfileThread = new Sendfile(transfile, ip, port);
		sendfileThread.start();
	}

	private final int MSG_DOWNLOADSTART = 0x123;
	private final int MSG_CLEARBUFF = 0x124;
	private final int MSG_PROGRESS_ADD = 0x125;
	private final int MSG_CLEARSUCCESS = 0x126;
	private final int MSG_DOWNLOADFINISH = 0x127;
	private final int MSG_DOWNLOADFAIL = 0x128;

	/* 更新进度条 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Progress scale: 10 at start, 10 plus the percent sent (up to 110) while streaming,
			// and 120 at the end.
			if (msg.what == MSG_DOWNLOADSTART) {
				firmupdata_progress.setProgress(10);
			} else if (msg.what == MSG_CLEARBUFF) {
				firmupdata_text.setText("数据传输中。。。");
			} else if (msg.what == MSG_PROGRESS_ADD) {
				int addProgress = Integer.parseInt(msg.obj.toString());
				firmupdata_progress.setProgress(10 + addProgress);
			} else if (msg.what == MSG_CLEARSUCCESS) {
				firmupdata_text.setText("传输完成，程序升级中。。。");
			} else if (msg.what == MSG_DOWNLOADFINISH) {
				firmupdata_text.setText("更新完成！");
				firmupdata_progress.setProgress(120);
				// Success and failure both leave the result text on screen for one second before
				// dismissing.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCustomDialog.dismiss();

					}
				}, 1000);

			} else if (msg.what == MSG_DOWNLOADFAIL) {
				firmupdata_text.setText("更新失败！");
				firmupdata_progress.setProgress(120);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCustomDialog.dismiss();

					}
				}, 1000);

			}
		};
	};

	/**
	 * Type 1 saves urlAddress as firmwareVersion.xml. Type 2 saves the XML "path" URL as
	 * downloadfile, so the XML must be parsed first.
	 */
	private class DownloadImageThread extends Thread {
		int type;

		DownloadImageThread(int type) {
			this.type = type;
		}

		public void run() {
			try {
				InputStream is;
				// FirmUpdateActivity下载文件
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.e("FirmUpdateActivity", "FirmUpdateActivity下载文件");
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "downloadImage";
					URL url = new URL(type == 1 ? urlAddress : mHashMap.get("path"));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// type =1 XML文件
					// type =2 固件
					File firwareXmlFile = type == 1 ? new File(mSavePath, SDfilename) : downloadfile;
					// 先写入临时文件，下载完整后才改成正式文件名，中途断开不会留下残缺固件
					File partFile = new File(mSavePath, firwareXmlFile.getName() + ".part");
					FileOutputStream fos = new FileOutputStream(partFile);

					byte[] buf = new byte[1024];
					int num;
					Log.e("读取文件", "读取文件_step_1");
					while (((num = is.read(buf)) != -1)) {
						if (type == 1) {
							Log.e("读取文件", "读取文件_step_2");
							fos.write(buf, 0, num);
						} else if (type == 2) {
							fos.write(buf, 0, num);
							Log.e("读取文件", "读取文件_step_3");
						}
					}

					fos.close();
					is.close();
					// The XML is always renamed. Firmware is renamed only when its size equals
					// filelength; otherwise it stays as .part.
					if (type == 1 || partFile.length() == filelength) {
						partFile.renameTo(firwareXmlFile);
					}
					// XML下载完成之后，固件不存在则下载固件
					if (type == 1 && num == -1) {

						if (getXMLInfo()) {
							downloadversion = mHashMap.get("version");
							String downloadfilename = mHashMap.get("name");
							File target = resolveInSaveDir(downloadfilename);
							if (target == null) {
								Log.e("文件是否存在", "invalid file name: " + downloadfilename);
								return;
							}
							downloadfile = target;
							if (!downloadfile.exists()) {
								Log.e("文件是否存在", "文件不存在");
								filelength = Integer.parseInt(mHashMap
										.get("length"));
								downloadImage(2);
							} else {
								Log.e("文件是否存在", "文件已存在");
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An interrupt ends the sleep early and is otherwise ignored.
	 */
	private static void delay_ms(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {}
	}

	// 文件传输
	public class Sendfile extends Thread {
		private File file;

		private InetAddress ip;
		private int port;

		public Sendfile(File file, InetAddress ip, int port) {
			this.ip = ip;
			this.port = port;
			this.file = file;
		}

		public void run() {
			try {
				Log.e(TAG, "传输文件");
				// Streams the whole file once in order; gaps are filled later through resend
				// commands.
				fis = new FileInputStream(file);
				int readnum = 0;
				// 每次包的数据长度为197个字节
				buffered = new byte[filePacketLength];
				buffsend = new byte[200];
				int sumlength = (int) file.length();
				int tempLength = 0;
				int count = 0;
				// Example: with a 1000-byte file, the first packet reports 197*100/1000 = 19
				// percent. An empty file sends no data packets, so the division never runs.
				while ((readnum = fis.read(buffered)) != -1) {
					tempLength += readnum;
					buffsend[0] = (byte) 0xDD;
					// The packet index is kept little-endian in two bytes, matching the header's
					// packet count.
					buffsend[1] = (byte) ((count) & 0xFF);
					buffsend[2] = (byte) ((count) >> 8 & 0xFF);
					System.arraycopy(buffered, 0, buffsend, 3,
							buffered.length);
					// 发送线程是异步的，传副本，否则下一包会覆盖尚未发出的这一包
					MainActivity.udpManager.sendData(buffsend.clone(), buffsend.length);
					// 更新进度条进度,每次从文件中读取filepacketlength的长度
					Message message = new Message();
					message.what = MSG_PROGRESS_ADD;
					message.obj = tempLength * 100 / sumlength;
					mHandler.sendMessage(message);
					// The fixed pause paces the packets, because sendData is handed each packet
					// without waiting.
					delay_ms(DELAYTIME);
					count++;
				}
				if (readnum == -1) {

					// The 0xCD check follows the last data packet. Resend and end commands from
					// the device then go to the listener.
					sendCheckInfo();
				}

			} catch (Exception ex) {
				Log.e("Exception", "异常");
				ex.printStackTrace();
			}
		}
	}

}
