/*
 * Drives MyTask on a Timer every two seconds, starting immediately, until stopped.
 */
package com.pelvivex.minifisher;

import android.util.Log;

import com.pelvivex.minifisher.task.MyTask;

import java.util.Timer;

public class AutoConnect {

	Timer timer;			// 计时器
	MyTask myTask;			// 运行自动连接程序
	
	public AutoConnect() {
		timer = new Timer();
		// The task receives whatever MainActivity.instance holds when this object is built.
		myTask = new MyTask(MainActivity.instance);
	}

	public void startAutoConnect() {
		Log.e("AutoConnect", "startAutoConnect() ");

		timer.schedule(myTask, 0, 2000);	// 每2s执行一次
	}

	public void stopAutoConnect() {
		// A cancelled Timer cannot schedule again, so restarting needs a new AutoConnect.
		timer.cancel();
		myTask.cancel();
		Log.e("AutoConnect", "stopAutoConnect() ");

	}

	
}
