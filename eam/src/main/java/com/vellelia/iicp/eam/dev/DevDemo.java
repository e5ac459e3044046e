/*
 * Offers a static method, callable by name through the extension wrapper, that parses JSON text
 * and returns its "No" field as a string.
 */
package com.vellelia.iicp.eam.dev;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;

public class DevDemo implements IStaticMethodByNameExtServiceWrapper {
     public static String sendJson(DefaultContext context,String str) {
          JSONObject jsonObj = JSONObject.parseObject(str);
          return jsonObj.getString("No");
     }
}
