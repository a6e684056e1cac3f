// Stand-in for the Hyphenate helpdesk SDK's IntentBuilder: the intent for the customer-service
// chat screen (ui.ChatActivity), carrying the service number and visitor card.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.model.ContentFactory;

public class IntentBuilder {

	private final Intent intent;

	public IntentBuilder(Context context) {
		intent = new Intent(context, com.hyphenate.helpdesk.easeui.ui.ChatActivity.class);
	}

	public IntentBuilder setServiceIMNumber(String number) {
		intent.putExtra("serviceIMNumber", number);
		return this;
	}

	public IntentBuilder setVisitorInfo(ContentFactory.VisitorInfo info) {
		intent.putExtra("visitorInfo", info.fields);
		return this;
	}

	public Intent build() {
		return intent;
	}
}
