/*
 * Builds combo-box data from a caller-named table. Rows are limited to one ProductPositionID and
 * to the given PositionID or any of its descendants in EAM_Position_H, and rows whose
 * EquipStatusID is the status coded 30 are left out. GetValues, GetName and GetNo return "a,b;"
 * strings, and GetNoValues returns the raw table. checkTableKey screens the table name that is
 * spliced into the SQL. appendDescendants collects the position subtree recursively.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

public class GetDictBackwordValuesFunctions implements IStaticMethodByNameExtServiceWrapper {
	/**
	 * 获取指定表里按工厂或车间维度过滤的自定义字典值
	 * 
	 * @param _context   上下文对象
	 * @param tableKey   存取数据的表名
	 * @param PositionID 查询对比的自定义位置id
	 */
	
	public static String GetValues(DefaultContext _context, Object tableKey, Object PositionID,
			Object ProductPositionID) throws Throwable {
		// 参数转换
		String thisTableKey = checkTableKey(TypeConvertor.toString(tableKey));
		Long thisProductPositionID = TypeConvertor.toLong(ProductPositionID);
		Long thisPositionID = TypeConvertor.toLong(PositionID);

		// 判断PostionID是否有下级
		String positionIDList = thisPositionID.toString();
		positionIDList = appendDescendants(_context, "EAM_Position_H", thisPositionID, positionIDList);
		
		//过滤报废设备
		String SQL4ScrapStatus = "select OID from EAM_EquipStatus_H where Code=?";
		DataTable scrapStatusQuery = _context.getDBManager().execPrepareQuery(SQL4ScrapStatus,"30");
		// 获取数据
		String SQL = "select CONCAT(No,' ',Name) Name,No,EquipStatusID from " + thisTableKey
				+ " where ProductPositionID in(?) and PositionID in (" + positionIDList + ") and EquipStatusID<>?";
		// ProductPositionID is bound as a single parameter, so in(?) matches one ID. Each row
		// yields "No,Name;", where Name is No, a space and the real name. For example, No P1 with
		// name Pump gives "P1,P1 Pump;". An empty result gives "".
		DataTable comboxList = _context.getDBManager().execPrepareQuery(SQL, thisProductPositionID,scrapStatusQuery.getLong("OID"));
		// 编写返回值
		StringBuffer sBuffer = new StringBuffer("");
		for (int i = 0; i < comboxList.size(); i++) {
			sBuffer.append(comboxList.getString(i, "No"));
			sBuffer.append(",");
			sBuffer.append(comboxList.getString(i, "Name"));
			sBuffer.append(";");
		}
		return sBuffer.toString();
	}

	/**
	 * 获取指定表的零件数据
	 * 
	 * @param _context   上下文
	 * @param tableKey   表名称
	 * @param PositionID 位置id
	 */
	public static String GetName(DefaultContext _context, Object tableKey, Object PositionID,
			Object ProductPositionID) throws Throwable {
		// 参数转换
		String thisTableKey = checkTableKey(TypeConvertor.toString(tableKey));
		Long thisProductPositionID = TypeConvertor.toLong(ProductPositionID);
		Long thisPositionID = TypeConvertor.toLong(PositionID);

		// 判断PostionID是否有下级
		String positionIDList = thisPositionID.toString();
		positionIDList = appendDescendants(_context, "EAM_Position_H", thisPositionID, positionIDList);
		
		//过滤报废设备
		String SQL4ScrapStatus = "select OID from EAM_EquipStatus_H where Code=?";
		DataTable scrapStatusQuery = _context.getDBManager().execPrepareQuery(SQL4ScrapStatus,"30");
		// 查询数据表
		String SQL = "select CONCAT(No,' ',Name) No,Name from " + thisTableKey
				+ " where ProductPositionID in(?) and PositionID in (" + positionIDList + ") and EquipStatusID<>?";
		DataTable comboxList = _context.getDBManager().execPrepareQuery(SQL, thisProductPositionID,scrapStatusQuery.getLong("OID"));

		// 编写返回值
		StringBuffer sBuffer = new StringBuffer("");
		for (int i = 0; i < comboxList.size(); i++) {
			sBuffer.append(comboxList.getString(i, "Name"));
			sBuffer.append(",");
			sBuffer.append(comboxList.getString(i, "No"));
			sBuffer.append(";");
		}
		return sBuffer.toString();
	}

	public static String GetNo(DefaultContext _context, Object tableKey, Object PositionID,
			Object ProductPositionID) throws Throwable {
		// 参数转换
		String thisTableKey = checkTableKey(TypeConvertor.toString(tableKey));
		Long thisProductPositionID = TypeConvertor.toLong(ProductPositionID);
		Long thisPositionID = TypeConvertor.toLong(PositionID);

		// 判断PostionID是否有下级
		String positionIDList = thisPositionID.toString();
		positionIDList = appendDescendants(_context, "EAM_Position_H", thisPositionID, positionIDList);
		
		//过滤报废设备
		String SQL4ScrapStatus = "select OID from EAM_EquipStatus_H where Code=?";
		DataTable scrapStatusQuery = _context.getDBManager().execPrepareQuery(SQL4ScrapStatus,"30");
		// 查询数据表
		String SQL = "select CONCAT(No,' ',Name) Name,No from " + thisTableKey
				+ " where ProductPositionID in(?) and PositionID in (" + positionIDList + ") and EquipStatusID<>?";
		DataTable comboxList = _context.getDBManager().execPrepareQuery(SQL, thisProductPositionID,scrapStatusQuery.getLong("OID"));

		// 编写返回值
		StringBuffer sBuffer = new StringBuffer("");
		for (int i = 0; i < comboxList.size(); i++) {
			sBuffer.append(comboxList.getString(i, "No"));
			sBuffer.append(",");
			sBuffer.append(comboxList.getString(i, "Name"));
			sBuffer.append(";");
		}
		return sBuffer.toString();
	}
	
	public static DataTable GetNoValues(DefaultContext _context, Object tableKey, Object PositionID,
			Object ProductPositionID) throws Throwable {
		// 参数转换
		String thisTableKey = checkTableKey(TypeConvertor.toString(tableKey));
		Long thisProductPositionID = TypeConvertor.toLong(ProductPositionID);
		Long thisPositionID = TypeConvertor.toLong(PositionID);

		// 判断PostionID是否有下级
		String positionIDList = thisPositionID.toString();
		positionIDList = appendDescendants(_context, "EAM_Position_H", thisPositionID, positionIDList);
		
		//过滤报废设备
		String SQL4ScrapStatus = "select OID from EAM_EquipStatus_H where Code=?";
		DataTable scrapStatusQuery = _context.getDBManager().execPrepareQuery(SQL4ScrapStatus,"30");
		// 获取数据
		String SQL = "select No from " + thisTableKey
				+ " where ProductPositionID in(?) and PositionID in ("+positionIDList+")  and EquipStatusID<>?";
		DataTable comboxList = _context.getDBManager().execPrepareQuery(SQL, thisProductPositionID,scrapStatusQuery.getLong("OID"));
		// 编写返回值
		
		return comboxList;
	}

	// 表名直接拼入SQL, 只允许字母、数字、下划线和点
	private static String checkTableKey(String tableKey) {
		// Null or empty input is returned unchanged. Anything else must consist of letters,
		// digits, underscores and dots; for example, EAM_Equip_H passes and "a;b" throws.
		if (tableKey != null && !tableKey.isEmpty() && !tableKey.matches("[A-Za-z0-9_.]+")) {
			throw new IllegalArgumentException("Invalid table key: " + tableKey);
		}
		return tableKey;
	}

	/**
	 * 递归检查位置的下级位置
	 * 
	 * @param _context
	 * @param tableName      表名称
	 * @param ParentID       父级id
	 * @param positionIDList 位置列表
	 */
	private static String appendDescendants(DefaultContext _context, String tableName, Long ParentID, String positionIDList)
			throws Throwable {
		// 查询sql
		String SQL = "SELECT OID FROM " + tableName + " WHERE ParentID = ?";
		// The list grows depth first. If 5 has children 7 and 9 and 7 has child 11, starting from
		// "5" gives "5,7,11,9".
		DataTable childQuery = _context.getDBManager().execPrepareQuery(SQL, ParentID);
		// 判断是否有下级结构
		if (null != childQuery && childQuery.size() > 0) {

			// 添加id到集合和父级
			childQuery.beforeFirst();
			while (childQuery.next()) {
				Long thisOID = childQuery.getLong("OID");
				positionIDList = positionIDList + "," + thisOID.toString();
				// 检查是否有下级
				String SQL4Son = "SELECT OID FROM " + tableName + " WHERE ParentID = ?";
				DataTable hasSonQuery = _context.getDBManager().execPrepareQuery(SQL4Son, thisOID);
				// Recurses only when the child has children of its own; otherwise the child's OID
				// is the last one added for that branch.
				if (null != hasSonQuery & hasSonQuery.size() > 0) {
					positionIDList = appendDescendants(_context, tableName, thisOID, positionIDList);
				}
			}
			return positionIDList;
		} else {
			return positionIDList;
		}
	}

}
