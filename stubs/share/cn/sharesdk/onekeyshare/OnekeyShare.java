package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the share SDK's one-key share panel, with only the members that the app calls.
 * show() hands on to Android's own share sheet; the web addresses, site and comment that the
 * network service would use go nowhere, since nothing goes to the network.
 */
public class OnekeyShare {

	private String title;
	private String text;
	private String imagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		context.startActivity(Intent.createChooser(send, title));
	}
}
