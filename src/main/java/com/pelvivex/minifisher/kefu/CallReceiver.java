/*
 * Handles broadcasts sent by the chat SDK. After checking that the client has logged in, it reads
 * the intended recipient and writes a debug log when that recipient is the current user.
 */
package com.pelvivex.minifisher.kefu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.util.EMLog;

/**
 * 接收SDK发送的广播，发给当前用户时记录日志
 */

public class CallReceiver extends BroadcastReceiver{
	
    @Override
	public void onReceive(Context context, Intent intent) {
	    if (!ChatClient.getInstance().isLoggedInBefore()) {
            //如果用户尚未登录SDK则退出此广播接收者
            return;
        }

        intent.getStringExtra("from");
        intent.getStringExtra("type");
        String toUserName = intent.getStringExtra("to");

        // A match only writes the log; intents addressed to other users are dropped.
        if (toUserName.equals(ChatClient.getInstance().getCurrentUserName())) {
            EMLog.d("callreceiver", "app receiver");
        }

    }

	
}
