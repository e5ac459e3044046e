/*
 * Prepares the current document's team settings table for saving, with the table name passed in as
 * an argument. New rows with no team ID get a fresh object ID written to both OID and TeamID. Row
 * codes are checked for duplicates, which aborts the save. The same table object is returned.
 */
package com.vellelia.iicp.bd.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;

public class DepartmentFunctions implements IStaticMethodByNameExtServiceWrapper {

	public static DataTable SaveTeamFunction(DefaultContext _context, Object TeamSetting) throws Throwable {

		Document _doc = _context.getDocument(); // 获取当前Document
		String teamTable = TypeConvertor.toString(TeamSetting);
		// Null when the document has no table under that name; the checks are then skipped and
		// null is returned.
		DataTable _dt = _doc.get(teamTable);

		ArrayList<String> codes = new ArrayList<String>();
		if (_dt != null && _dt.size() > 0) {
			for (int i = 0; i < _dt.size(); i++) {
				Integer state = _dt.getState(i);
				// 状态 1 为新增行
				boolean newrow = (state.intValue() == 1);
				Long teamId = _dt.getLong(i, "TeamID");
				// A missing or non-positive TeamID counts as unassigned, so a new row with TeamID
				// 0 gets an ID, while one with TeamID 5 keeps it.
				boolean unassigned = (teamId == null || teamId <= 0L);
				if (newrow && unassigned) {
					// 新增行，未产生ID
					Long id = _context.applyNewOID();// 生成新ID
					_dt.setLong(i, "OID", id);
					_dt.setLong(i, "TeamID", id);
				}
				// 判断编码有没有重复，如果重复，提示用户不允许重复

				if (codes.contains(_dt.getString(i, "Code"))) {
					throw new RuntimeException("班组代码不可以重复，请修改");
				}
				codes.add(_dt.getString(i, "Code"));

			}
		}

		return _dt;
	}

	

}
