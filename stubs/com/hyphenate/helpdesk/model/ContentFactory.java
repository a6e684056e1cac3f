// Stand-in for the Hyphenate helpdesk SDK's ContentFactory: builds the visitor card sent to the
// customer-service desk.
package com.hyphenate.helpdesk.model;

import android.os.Bundle;

public class ContentFactory {

	public static VisitorInfo createVisitorInfo(VisitorInfo base) {
		return base != null ? base : new VisitorInfo();
	}

	public static class VisitorInfo {

		public final Bundle fields = new Bundle();

		public VisitorInfo companyName(String value) {
			fields.putString("companyName", value);
			return this;
		}

		public VisitorInfo email(String value) {
			fields.putString("email", value);
			return this;
		}

		public VisitorInfo qq(String value) {
			fields.putString("qq", value);
			return this;
		}

		public VisitorInfo name(String value) {
			fields.putString("name", value);
			return this;
		}

		public VisitorInfo nickName(String value) {
			fields.putString("nickName", value);
			return this;
		}
	}
}
