package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK, which no registry serves: only the member that the app calls.
 * There is no social network service behind it, so there is nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
