// Stand-in for the Hyphenate helpdesk SDK's chat screen: shows the service it talks to and the
// signed-in visitor; each message sent is added to the conversation on screen (no agent answers).
package com.hyphenate.helpdesk.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle visitor = getIntent().getBundleExtra("visitorInfo");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("serviceIMNumber") + " / "
				+ ChatClient.getInstance().getCurrentUserName()
				+ (visitor != null ? " (" + visitor.getString("nickName") + ")" : ""));
		final TextView conversation = new TextView(this);
		final EditText input = new EditText(this);
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (input.getText().length() > 0) {
					conversation.append(ChatClient.getInstance().getCurrentUserName() + ": " + input.getText() + "\n");
					input.setText("");
				}
			}
		});
		layout.addView(title);
		layout.addView(conversation);
		layout.addView(input);
		layout.addView(send);
		setContentView(layout);
	}
}
