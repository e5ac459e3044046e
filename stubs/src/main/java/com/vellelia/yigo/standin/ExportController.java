package com.vellelia.yigo.standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.excel.IExportService;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;

/**
 * Stand-in for the platform's form export: {@code POST /yigo/export/{formKey}} with
 * {@code {"document": {"dataObject", "oid", "tables"}, "structStr": "head,detail…", "fileName": …}}
 * runs the registered export service (META-INF/services/com.vellelia.yigo.excel.IExportService) on
 * the posted document of that form and answers the file. The document's data object defaults to
 * the form key, structStr to the data object's tables in order.
 */
@RestController
public class ExportController {
	@PostMapping("/yigo/export/{formKey}")
	public ResponseEntity<byte[]> export(@PathVariable("formKey") String formKey, @RequestBody(required = false) String body) throws Throwable {
		JSONObject b = body == null || !body.trim().startsWith("{") ? new JSONObject() : JSON.parseObject(body);
		List<IExportService> services = Platform.get().registered(IExportService.class);
		if (services.isEmpty()) throw new IllegalStateException("no export service");
		JSONObject d = b.getJSONObject("document") == null ? new JSONObject() : b.getJSONObject("document");
		if (d.getString("dataObject") == null) d.put("dataObject", formKey);
		FileData fd = Platform.get().runInContext(ctx -> {
			Document doc = Dispatcher.document(ctx, d);
			ctx.setFormKey(formKey);
			String structStr = b.getString("structStr");
			if (structStr == null) {
				StringBuilder s = new StringBuilder();
				for (MetaTable t : doc.getMetaDataObject().getTableCollection()) s.append(s.length() == 0 ? "" : ",").append(t.getKey());
				structStr = s.toString();
			}
			String fileName = b.getString("fileName") == null ? formKey + ".xlsx" : b.getString("fileName");
			return services.get(0).exportData(ctx, doc, new FilterMap(), new ConditionParas(), structStr, "", false, fileName, false);
		});
		return ResponseEntity.ok()
				.header("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
				.header("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(fd.getFileName(), StandardCharsets.UTF_8).replace("+", "%20"))
				.body(fd.getData());
	}

	@ExceptionHandler(Throwable.class)
	public ResponseEntity<String> error(Throwable e) {
		return new HostController().error(e);
	}
}
