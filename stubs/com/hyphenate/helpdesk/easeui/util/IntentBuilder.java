// Stand-in for the Hyphenate helpdesk SDK's IntentBuilder: the intent for the customer-service
// chat screen, carrying the service number and visitor card (the stand-in ChatClient never signs
// in, so it is not started).
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.model.ContentFactory;

public class IntentBuilder {

	private final Intent intent = new Intent();

	public IntentBuilder(Context context) {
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
