/*
 * Base for serializable screen state carried in a Bundle under one fixed key; toBundle writes this
 * object there and fromBundle reads it back, giving null when absent.
 */
package com.lanbelix.common.core;

import android.os.Bundle;

import java.io.Serializable;

public abstract class AppActivityContext implements Serializable {

	public static AppActivityContext fromBundle(Bundle bundle) {
		return (AppActivityContext) bundle.getSerializable("com.talvetor.xhafe.earthquakepro.INTENT_KEY");
	}

	public Bundle toBundle() {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("com.talvetor.xhafe.earthquakepro.INTENT_KEY", this);
		return bundle;
	}

}
