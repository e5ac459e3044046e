/*
 * Hooks for document actions, each working through the context's DBManager. Two of them void a
 * record by setting Status to -1. One removes a deleted record's BPM_Log and PMidtableHead
 * entries. One registers a saved record in PMidtableHead once per form key and header ID.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.document.Document;

import java.util.Date;

public class CommonFunction implements IStaticMethodByNameExtServiceWrapper
{
	public static void  Zfafter(DefaultContext context,Long OID)throws Throwable{
		Document doc =  context.getDocument();
		// The table comes from the current form's main table key, so any form whose main table has
		// Status and OID columns works here.
		String table= doc.getMetaDataObject().getMainTableKey();
		IDBManager dbManager =context.getDBManager();
		String sql="update "+table+" set Status=-1 where oid=?";
		dbManager.execPrepareUpdate(sql,OID);
	}
	public static void  ZfafterF(DefaultContext context,Long OID)throws Throwable{
		IDBManager dbManager =context.getDBManager();
		String sql="update  WasteofDestructionHead set Status=-1 where oid=?";
		dbManager.execPrepareUpdate(sql,OID);
	}
	public static void  Deleteafter(DefaultContext context,Long HOID)throws Throwable{
		IDBManager dbManager =context.getDBManager();
		//删除流程
		String sql="DELETE from BPM_Log where oid=?";
		// Scoped by form key as well as HOID, so rows of other forms with the same HOID stay
		// untouched.
		String sql1="DELETE from PMidtableHead where formkey =? and HOID =?";
		String formkey = context.getDocument().getMetaDataObject().getKey();//获取formkey
		dbManager.execPrepareUpdate(sql,HOID);
		dbManager.execPrepareUpdate(sql1,formkey,HOID);
	}

	public static void SaveafterAq(DefaultContext context,String TableKey)throws Throwable{
		Document doc =  context.getDocument();
		IDBManager dbManager = context.getDBManager();//操作数据库实例

		// ZGBH is stored as DocumentNo in the inserted row.
		String EMPNO = doc.get(TableKey).getString("ZGBH");//新增人员编号
		Long HOID = doc.get(TableKey).getLong("OID");//主键
		Long creator = doc.get(TableKey).getLong("Creator");//操作人Id
		Date CreateTime = doc.get(TableKey).getDateTime("CreateTime");

		String formkey = context.getDocument().getMetaDataObject().getKey();//获取formkey
		String idmtablekey = context.getDocument().getMetaDataObject().getKey();//获取表单key
		StringBuilder sqlCount = new StringBuilder();
		sqlCount.append("select count(*) as qty from PMidtableHead ");
		sqlCount.append(" where formkey ='").append(formkey).append("'");
		sqlCount.append(" and HOID =").append(HOID);	//使用主表key
		// Inserts only when no row for this form key and HOID exists, so repeated saves keep a
		// single entry.
		if(dbManager.execPrepareQuery(sqlCount.toString()).getInt("qty") == 0){
			dbManager.execPrepareUpdate("insert into PMidtableHead (HOID,DocumentNo,Creator,CreateTime,formkey) values(?,?,?,?,?)", HOID, EMPNO, creator, CreateTime, formkey);
		}
	}

}
