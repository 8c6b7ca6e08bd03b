/*
 * Reads the top-level erron, msg and token strings from a JSON response using fastjson.
 */
package com.cyririo.template.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 取接口返回json的公共字段
 */
public class CommonJsonUtil {

	/**
	 * A missing key gives null. The text is parsed again on every call, so reading three fields
	 * parses it three times.
	 */
	public static String getErron(String json) {
		return JSONObject.parseObject(json).getString("erron");
	}

	public static String getMsg(String json) {
		return JSONObject.parseObject(json).getString("msg");
	}

	public static String getToken(String json) {
		return JSONObject.parseObject(json).getString("token");
	}
}
