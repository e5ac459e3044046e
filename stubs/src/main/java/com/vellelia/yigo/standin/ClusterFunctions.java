package com.vellelia.yigo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.mid.parser.BaseMidFunctionImpl;
import com.vellelia.yigo.parser.BaseFunImplCluster;

/**
 * Stand-in for the platform: the functions of the function clusters the parts name in
 * META-INF/services/com.vellelia.yigo.parser.BaseFunImplCluster, as formulas by plain name. A
 * call runs like a by-name formula (Dispatcher.run), the args as given.
 */
public class ClusterFunctions implements FunctionProvider {
	@Override
	public JSONObject call(String name, JSONObject body) throws Throwable {
		for (BaseFunImplCluster cluster : Platform.get().registered(BaseFunImplCluster.class)) {
			for (Object[] entry : cluster.getImplTable()) {
				if (!name.equals(entry[0])) continue;
				BaseMidFunctionImpl f = (BaseMidFunctionImpl) entry[1];
				JSONArray args = Dispatcher.args(body);
				return Dispatcher.run(body, ctx -> f.evalImpl(name, ctx, args.toArray(), null));
			}
		}
		return null;
	}
}
