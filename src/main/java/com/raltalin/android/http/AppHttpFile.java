/*
 * Bundles an image bitmap with its URI, name and content type for sending as a request param.
 */
package com.raltalin.android.http;

import android.graphics.Bitmap;
import android.net.Uri;

public class AppHttpFile {
	public Bitmap bitmap;
	public String name;
	public String contentType;
	public Uri fileUri;

	public AppHttpFile(Bitmap bitmap, Uri fileUri, String name, String contentType) {
		this.fileUri = fileUri;
		this.name 		 = name;
		this.contentType = contentType;
		this.bitmap = bitmap;
	}
}
