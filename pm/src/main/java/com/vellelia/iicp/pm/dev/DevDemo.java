/*
 * Exposes one static method that parses a JSON text with fastjson and returns the string under key
 * No, or null when that key is absent.
 */
package com.vellelia.iicp.pm.dev;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;

public class DevDemo implements IStaticMethodByNameExtServiceWrapper {

    /**
     * 解析JSON并返回其中的单据编号
     * @return NO
     */
    public static String sendJson(DefaultContext  context, String jsonStr){
        JSONObject json = JSONObject.parseObject(jsonStr);
        return json.getString("No");
    }
}
