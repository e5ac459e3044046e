package com.vellelia.yigo.standin;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.dict.IExtFilter;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the platform's dictionary lookup: {@code GET /yigo/dict/{dataObject}?filter=&args=a,b}
 * answers the rows of the dictionary's head table, limited by the named dictionary filter (one
 * registered in META-INF/services/com.vellelia.yigo.mid.dict.IExtFilter, by class name or simple
 * name): its condition, in parentheses, with its values. Numeric args are passed as Long.
 */
@RestController
public class DictController {
	@GetMapping("/yigo/dict/{dataObject}")
	public ResponseEntity<String> dict(@PathVariable("dataObject") String dataObject, @RequestParam(value = "filter", required = false) String filter,
			@RequestParam(value = "args", required = false) String args) throws Throwable {
		MetaDataObject mdo = Platform.get().getMetaFactory().getDataObject(dataObject);
		if (mdo == null) throw new IllegalArgumentException("no data object " + dataObject);
		IExtFilter f = null;
		if (filter != null && !filter.isEmpty()) {
			for (IExtFilter x : Platform.get().registered(IExtFilter.class)) {
				if (x.getClass().getName().equals(filter) || x.getClass().getSimpleName().equals(filter)) f = x;
			}
			if (f == null) throw new IllegalArgumentException("no dictionary filter " + filter);
		}
		List<Object> a = new ArrayList<>();
		if (args != null && !args.isEmpty()) {
			for (String s : args.split(",", -1)) a.add(s.trim().matches("-?\\d+") ? (Object) Long.valueOf(s.trim()) : s);
		}
		IExtFilter ext = f;
		DataTable rows = Platform.get().runInContext(ctx -> {
			String sql = "SELECT * FROM " + mdo.getMainTable().getBindingDBTableName();
			List<Object> values = new ArrayList<>();
			if (ext != null) {
				synchronized (ext) {
					String cond = ext.getFilterSQL(ctx, a.toArray());
					if (cond != null && !cond.trim().isEmpty()) {
						sql += " WHERE (" + cond + ")";
						if (ext.getFilterValue() != null) values.addAll(ext.getFilterValue());
					}
				}
			}
			return ctx.getDBManager().execPrepareQuery(sql + " ORDER BY OID", values.toArray());
		});
		JSONObject answer = new JSONObject(true);
		answer.put("result", Dispatcher.json(rows));
		return HostController.ok(answer);
	}

	@ExceptionHandler(Throwable.class)
	public ResponseEntity<String> error(Throwable e) {
		return new HostController().error(e);
	}
}
