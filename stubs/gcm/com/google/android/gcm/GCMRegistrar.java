/*
 * Stand-in for Google's old push registration client (GCM), which can't be had here: register
 * reaches no push service, so no device is ever registered and getRegistrationId answers "".
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}
}
