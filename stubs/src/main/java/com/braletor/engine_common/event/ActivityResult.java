// Stand-in for the billing framework's activity-result payload (event -9).
package com.braletor.engine_common.event;

import android.content.Intent;

public class ActivityResult {
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public ActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
