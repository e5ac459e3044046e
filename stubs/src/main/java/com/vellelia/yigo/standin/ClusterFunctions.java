package com.vellelia.yigo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.mid.parser.BaseMidFunctionImpl;
import com.vellelia.yigo.parser.BaseFunImplCluster;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the platform: the functions of the function clusters the parts name in
 * META-INF/services/com.vellelia.yigo.parser.BaseFunImplCluster, as formulas by plain name. A
 * call runs like a by-name formula: a new context holding the posted document, the args as given.
 */
public class ClusterFunctions implements FunctionProvider {
	@Override
	public JSONObject call(String name, JSONObject body) throws Throwable {
		for (BaseFunImplCluster cluster : Platform.get().registered(BaseFunImplCluster.class)) {
			for (Object[] entry : cluster.getImplTable()) {
				if (!name.equals(entry[0])) continue;
				BaseMidFunctionImpl f = (BaseMidFunctionImpl) entry[1];
				JSONArray args = body == null || body.getJSONArray("args") == null ? new JSONArray() : body.getJSONArray("args");
				return Platform.get().runInContext(ctx -> {
					Document doc = Dispatcher.document(ctx, body == null ? null : body.getJSONObject("document"));
					Object result = f.evalImpl(name, ctx, args.toArray(), null);
					if (doc != null && body.getBooleanValue("save")) new SaveData(doc.getMetaDataObject(), null, doc).save(ctx);
					JSONObject answer = new JSONObject(true);
					answer.put("result", Dispatcher.json(result));
					if (doc != null) answer.put("document", Dispatcher.json(doc));
					return answer;
				});
			}
		}
		return null;
	}
}
