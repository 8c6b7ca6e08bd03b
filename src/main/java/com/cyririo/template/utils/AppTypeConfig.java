/*
 * Holds the offline web page cache path, built once from the external storage root when the class
 * loads.
 */
package com.cyririo.template.utils;

import android.os.Environment;

public class AppTypeConfig {
	// 离线网页缓存目录(与 temp_data、temp_images 同在 FgoWiki 目录下)
	public static final String webviewCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FgoWiki/webview_cache/";
}
