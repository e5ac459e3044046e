package com.vellelia.oa.util;

import com.alibaba.fastjson.JSONObject;

/** Stand-in for the platform: common helpers. */
public class CommonUtil {
	public static String toJsonString(JSONObject json) {
		return json.toJSONString();
	}
}
