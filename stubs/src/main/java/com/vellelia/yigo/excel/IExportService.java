package com.vellelia.yigo.excel;

import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;

/** Stand-in for the platform: a form's export service, registered in META-INF/services. */
public interface IExportService {
	FileData exportData(DefaultContext context, Document doc, FilterMap filterMap, ConditionParas condParas, String structStr,
			String gridGroup, boolean reportView, String fileName, boolean clientMode) throws Throwable;
}
