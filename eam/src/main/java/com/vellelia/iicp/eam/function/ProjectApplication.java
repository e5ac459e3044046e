/*
 * Creates or updates a project ledger from a project application. newProject looks for a ledger
 * whose ApplicationNo equals the application's No. If one is found, it loads it, overwrites the
 * header through head and budget row 0 through detail, saves it and returns an empty string.
 * Otherwise it assigns the application a new No, builds a new ledger with one appended budget row,
 * fills it through the same helpers, saves it and returns that No. feedBackNo works the other way:
 * it writes the application's No onto the ledger whose ProjNo equals ProjectLedgerNO.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProjectApplication implements IStaticMethodByNameExtServiceWrapper {
	
	public static String newProject (DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("EAM_ProjectApplication_H");
		IDBManager dbManager = context.getDBManager();
		
		// 1. 判断项目台账中是否存在 Application 中的项目编号 
			// 若存在, 则更新该台账
		String existSql = "select oid from EAM_ProjectLedger_H where ApplicationNo=?";
		DataTable existing = dbManager.execPrepareQuery(existSql, head.getString("No"));
	
		// When several ledgers match, only the OID of the first row is loaded.
		if(existing.size() > 0) {
			DefaultContext newContext = new DefaultContext(context);
			LoadData loadData = new LoadData("EAM_ProjectLedger",existing.getLong("OID"));
			Document srcDoc = loadData.load(newContext, null);
			srcDoc.setModified();
	        DataTable PLHead = srcDoc.get("EAM_ProjectLedger_H");	        
	        head(head, PLHead, dbManager);
	        
	        DataTable PLDetails = srcDoc.get("EAM_ProjectLedger_Budget");			
		    detail(head, PLDetails, dbManager);
			SaveData saveData=new SaveData("EAM_ProjectLedger",null,srcDoc); 
			saveData.save(newContext); 
			return "";			
		}
		
		// 不存在; 新建
			// 1. head
		MidVE   ve = context.getVE();
	    IMetaFactory metaFactory = ve.getMetaFactory();
	    
	    MetaDataObject newMetaDataObject = metaFactory.getDataObject("EAM_ProjectLedger");
	    Document newDocument = DocumentUtil.newDocument(newMetaDataObject);
	    newDocument.setNew();		
	    
		String no = "";			
		// max over no rows still yields one row holding null, which sends the first application of
		// the day to the else branch.
		String sql = "select max(no) from EAM_ProjectApplication_H where billdate=CURDATE()";
		
		DataTable dt = dbManager.execPrepareQuery(sql);
		if (dt.getString(0) != null) {
	    	Date date = Calendar.getInstance().getTime();
	    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
	    	simpleDateFormat.format(date);
			no = dt.getString(0);
			// Keeps the first four characters and adds one to the rest read as a number. For
			// example, LXSQ123456009 becomes LXSQ123456010.
			no = no.substring(0,4) + TypeConvertor.toString(TypeConvertor.toLong(no.substring(4)) + 1);
			head.setString("No", no);
		}else {
			Date date = Calendar.getInstance().getTime();
	    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
	    	String time = simpleDateFormat.format(date);
			// The No is LXSQ, then today's date as yyMMdd, then 001 for the day's first
			// application.
			no = "LXSQ" + time +"001";
			head.setString("No", no);
		}
		
        DataTable PLHead = newDocument.get("EAM_ProjectLedger_H");
        DataTable PLDetails = newDocument.get("EAM_ProjectLedger_Budget");
        
        // head copies the application's No into ApplicationNo, so it must run after the numbering
        // step above has written the new No.
        head(head, PLHead, dbManager);
        
        // 2. detail
        PLDetails.append();
		detail(head, PLDetails, dbManager);
        DefaultContext newContext = new DefaultContext(context);
        // The new ledger is saved from its data object metadata in a derived context.
        SaveData save = new SaveData(newMetaDataObject, null, newDocument);
        save.save(newContext);
        
		return no;
	}
	
	public static void feedBackNo(DefaultContext context) throws Throwable{
		Document document = context.getDocument();
		DataTable head = document.get("EAM_ProjectApplication_H");
		String projectLedgerNO = head.getString("ProjectLedgerNO");
		String no = head.getString("No");
		String sql = "select oid from EAM_ProjectLedger_H where ProjNo=?";
		IDBManager dbManager = context.getDBManager();
		DataTable dt = dbManager.execPrepareQuery(sql, projectLedgerNO);
		
		DefaultContext newContext = new DefaultContext(context);
		// Only the first ledger with the given ProjNo is loaded and updated.
		LoadData loadData = new LoadData("EAM_ProjectLedger",dt.getLong("oid"));
		Document srcDoc = loadData.load(newContext, null);
		
		DataTable proHead = srcDoc.get("EAM_ProjectLedger_H");
		proHead.setString("ApplicationNo", no);
		
		SaveData saveData=new SaveData("EAM_ProjectLedger",null,srcDoc); 
		saveData.save(newContext);
	}
	
	/**
	 * Copies application header fields onto the ledger header. Status is always set to 100 and
	 * Building to 0, whatever the application holds.
	 */
	private static void head(DataTable head, DataTable PLHead, IDBManager dbManager) throws Throwable {
		PLHead.setString("ProjNo", head.getString("ProjectLedgerNO"));
		PLHead.setDateTime("BillDate", head.getDateTime("BillDate"));
		PLHead.setInt("Status", 100);
		PLHead.setLong("ProjectTypeID", head.getLong("ProjectTypeID"));
		PLHead.setString("OneLedgerNO", head.getString("OneLedgerNO"));
		PLHead.setString("ApplicationNo", head.getString("No"));
		PLHead.setString("Name", head.getString("Name"));
		PLHead.setLong("DepartmentID", head.getLong("DepartmentID"));
		PLHead.setLong("EmployeeID", head.getLong("EmployeeID"));
		PLHead.setLong("CentralizedDepartmentID", head.getLong("CentralizedDepartmentID"));
		PLHead.setLong("Preparer", head.getLong("Preparer"));
		PLHead.setString("PreparerPhone", head.getString("PreparerPhone"));
		PLHead.setDateTime("BeginDate", head.getDateTime("BeginDate"));
		PLHead.setDateTime("EndDate", head.getDateTime("EndDate"));
		PLHead.setNumeric("Period", head.getNumeric("Period"));
		PLHead.setString("PreparerPhone", head.getString("PreparerPhone"));
		PLHead.setLong("SupplierID", head.getLong("SupplierID"));
		PLHead.setString("WorkOrder", head.getString("WorkOrder"));
		PLHead.setLong("PositionID", head.getLong("PositionID"));
        PLHead.setNumeric("TotalAmount", head.getNumeric("TotalAmount"));
        PLHead.setLong("SecretLevelID", head.getLong("SecretLevelID"));
        PLHead.setDateTime("LeadTime", head.getDateTime("LeadTime"));
        PLHead.setInt("Building", 0);
        PLHead.setString("Necessity", head.getString("Necessity"));
        PLHead.setString("Content", head.getString("Content"));
	}
	
	private static void detail(DataTable head, DataTable PLDetails, IDBManager dbManager) throws Throwable {
        //Annual
		Calendar calendar=Calendar.getInstance();
		// Annual is the current calendar year as text, taken when the method runs.
		PLDetails.setString(0, "Annual", String.valueOf(calendar.get(Calendar.YEAR)));
		PLDetails.setString(0, "OneLedgerNO", head.getString("OneLedgerNO"));
		String sql = "select Amount from EAM_OneLedger_H where NO=?";
		DataTable amounts = dbManager.execPrepareQuery(sql, head.getString("OneLedgerNO"));
		// getNumeric(0) reads the first column of the current row, which is the Amount of the
		// one-ledger whose NO matches.
		BigDecimal amount = amounts.getNumeric(0);
		PLDetails.setNumeric(0, "Amount", amount);		
		PLDetails.setNumeric(0, "ProjectAmount", head.getNumeric("TotalAmount"));
		
	}
	
 }
