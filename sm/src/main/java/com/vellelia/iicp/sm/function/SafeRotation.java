/*
 * Supplies static helpers for safety-check documents. Each one reads the context's current
 * document, queries or updates tables through the context's IDBManager, and sometimes builds and
 * saves a new document with SaveData. CheckJb and CheckZGZT return 0/1 flags over the selected
 * SubDetailOfRect rows. addHiddenDangerCheckDtl links those rows to a HiddenDangerChecksHead and
 * writes ZGZT, RectNo and RectStatus back to PM_AQSCQRDetail, and the updateSql and updateZGZT
 * methods set the same columns from a linked bill's header. getBcTime and getCreateTime turn
 * BcTime shift rows into yyyyMMddHHmm windows and test the current time against them.
 * selectPM_AQSCQRWH, DeletePM_AQSCQRWH and saveDetailData fill, apply and copy the PM_AQSCQRWH
 * detail against HiddenTroubleView, and no state is kept between calls.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Every method is static and takes the DefaultContext first, and the class has no fields, so calls
 * share only what sits in the context's document and database.
 */
public class SafeRotation implements IStaticMethodByNameExtServiceWrapper {
	/**
	* 生成隐患通知单时判断隐患级别是否小于3级
	*/
	public static int CheckJb(DefaultContext context) throws Throwable {
		// Returns 0 when at least one row with IsSelect 1 has a JB below 3, and 1 otherwise,
		// including when nothing is selected. For example, selected JB values 3 and 2 give 0,
		// while 3 and 4 give 1. JB is parsed for every row, selected or not, so a null or
		// non-numeric JB throws NumberFormatException.
		int result = 0;
		//从context中获取Document
		Document document = context.getDocument();
		//获取从表的DataTable
		DataTable SubDetailOfRect = document.get("SubDetailOfRect");   
		List<String> list = new ArrayList<String>();
		// beforeFirst rewinds the cursor so next() starts at row 0 rather than wherever the table
		// was last positioned.
		SubDetailOfRect.beforeFirst();
		while (SubDetailOfRect.next()) { 
			Long isSelect = SubDetailOfRect.getLong("IsSelect");
			int JB=Integer.parseInt(SubDetailOfRect.getString("JB"));
			if(isSelect == 1 && JB < 3) {//是否勾选
				list.add(SubDetailOfRect.getLong("OID").toString());
			}
		}
		if(list.size() > 0) {
			result = 0;
		}else {
			result = 1;
		}
	   return result;
	}
	
	/**
	* 生成隐患通知单时判断整改状态是否不等于完成或已生成
	*/
	public static int CheckZGZT(DefaultContext context) throws Throwable {
		// Returns 1 only when exactly one selected row has a CheckNo longer than one character and
		// a HiddenDangerStatus other than 66. No match gives 0, and so do two or more matches.
		int result = 0;
		//从context中获取Document
		Document document = context.getDocument();
		//获取从表的DataTable
		DataTable SubDetailOfRect = document.get("SubDetailOfRect");   
		List<String> list = new ArrayList<String>();
		SubDetailOfRect.beforeFirst();
		while (SubDetailOfRect.next()) { 
			Long isSelect = SubDetailOfRect.getLong("IsSelect");
			String No = SubDetailOfRect.getString("CheckNo");
			int status = SubDetailOfRect.getInt("HiddenDangerStatus");
			// Because of the && order, CheckNo length and status matter only for rows whose
			// IsSelect is 1.
			if(isSelect == 1 && No.length() > 1 && status != 66) {
				list.add(SubDetailOfRect.getLong("OID").toString());
			}
		}
		if(list.size() == 1) {
			result = 1;
		}else {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Picks a HiddenDangerChecksHead for the selection. Then, for each selected row whose CheckNo
	 * is empty, it saves a new HiddenDangerChecks document holding one HiddenDangerCheckDtl row
	 * copied from that row, and marks the source PM_AQSCQRDetail row with ZGZT 1 and the head's No
	 * and Status. The head comes from the first selected row whose CheckNo is longer than one
	 * character, so the selection must contain such a row for list.get(0) to succeed.
	 */
	public static void addHiddenDangerCheckDtl(DefaultContext context) throws Throwable{
		//1.从context中获取参数和Document并定义常用参数变量
		Document document = context.getDocument();
		IDBManager db = context.getDBManager();   
		DataTable SubDetailOfRect = document.get("SubDetailOfRect");
		SubDetailOfRect.beforeFirst();
		// The list holds pairs in the order OID, CheckNo; only the first pair is read below, and
		// later pairs do not affect the lookup.
		List<String> list = new ArrayList<String>();
		while (SubDetailOfRect.next()) { 
			Long isSelect = SubDetailOfRect.getLong("IsSelect");
			String No = SubDetailOfRect.getString("CheckNo");
			if(isSelect == 1 && No.length() > 1) {
				list.add(SubDetailOfRect.getLong("OID").toString());
				list.add(SubDetailOfRect.getString("CheckNo"));
			}
		}
		//查询关联的隐患排查Head------------------------------------------------------------------------------
		int OID = Integer.parseInt(list.get(0));
		String checkNo = list.get(1);
		MidVE ve = context.getVE();   
		IMetaFactory metaFactory = ve.getMetaFactory();   
		MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerChecks");
		// Lookup order: by BillID (the first pair's OID parsed as int) together with No, then by
		// No alone, then through HiddenDangerCheckDtl.MXOID equal to that OID. Each fallback runs
		// only when the previous query returned nothing.
		String sql = "select * from HiddenDangerChecksHead where BillID = ? and No = ?";
		DataTable hiddenDangerCheck = db.execPrepareQuery(sql,new Object[]{OID, checkNo});
		if(hiddenDangerCheck.isEmpty() || hiddenDangerCheck.size() <= 0) {
			String sql1 = "select * from HiddenDangerChecksHead where No = ?";
			hiddenDangerCheck = db.execPrepareQuery(sql1,new Object[]{checkNo});
		}
		// These defaults stay when no head is found, so new detail rows then get SOID 0 and source
		// rows get an empty RectNo and RectStatus 0.
		Long hiddenDangerCheckOID = 0l;
		String danNo = "";
		int danStatus = 0;
		Integer isNowSolve = 0;
		if(hiddenDangerCheck.isEmpty() || hiddenDangerCheck.size() <= 0) {
			String sql1 = "select * from HiddenDangerChecksHead where OID = (select SOID from HiddenDangerCheckDtl where MXOID = ?)";
			DataTable hiddenDangerCheck1 = db.execPrepareQuery(sql1,new Object[]{OID});
			if(hiddenDangerCheck1.isEmpty() || hiddenDangerCheck1.size() <= 0) {
				//2.1该条隐患不存在关联隐患排查模板，到安全生产检查的手动添加模板时通知单重开的情况下直接按新增排查来使
			}else {
				hiddenDangerCheckOID = hiddenDangerCheck1.getLong("OID");
				danNo = hiddenDangerCheck1.getString("No");
				danStatus = hiddenDangerCheck1.getInt("Status");
				isNowSolve = hiddenDangerCheck1.getInt("IsNowSolve");
			}
		}else {
			hiddenDangerCheckOID = hiddenDangerCheck.getLong("OID");
			danNo = hiddenDangerCheck.getString("No");
			danStatus = hiddenDangerCheck.getInt("Status");
			isNowSolve = hiddenDangerCheck.getInt("IsNowSolve");
		}		
		// Second pass over the same table: only selected rows with an empty CheckNo get a new
		// detail row, and rows that already carry a CheckNo are left as they are.
		SubDetailOfRect.beforeFirst();
		while (SubDetailOfRect.next()) { 
			Long isSelect = SubDetailOfRect.getLong("IsSelect");
			String No = SubDetailOfRect.getString("CheckNo");
			int zgzt = SubDetailOfRect.getInt("ZGZT").intValue();
			if(isSelect == 1 && No.length() < 1) {
				//3.新增排查明细，往Dtl加行
				Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
				tgtDocument.setNew();
				DataTable hiddenDangerCheckDtl = tgtDocument.get("HiddenDangerCheckDtl"); 
				hiddenDangerCheckDtl.append();
				hiddenDangerCheckDtl.setLong("SOID",hiddenDangerCheckOID);
				hiddenDangerCheckDtl.setLong("MXOID",SubDetailOfRect.getLong("OID"));
				hiddenDangerCheckDtl.setString("JBMX",SubDetailOfRect.getString("JB"));
				hiddenDangerCheckDtl.setString("TypeMX",SubDetailOfRect.getString("Type"));
				hiddenDangerCheckDtl.setLong("GYMX",SubDetailOfRect.getLong("GY"));
				hiddenDangerCheckDtl.setLong("GXMX",SubDetailOfRect.getLong("GX"));
				hiddenDangerCheckDtl.setString("JCYSMX",SubDetailOfRect.getString("JCYS"));
				hiddenDangerCheckDtl.setString("JCNRMX",SubDetailOfRect.getString("JCNR"));
				hiddenDangerCheckDtl.setString("NOTEMX",SubDetailOfRect.getString("NOTE"));
				// Each qualifying row is saved as its own document through a child DefaultContext
				// built from the caller's context.
				DefaultContext tgtContext = new DefaultContext(context);     
				SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);    
				saveData.save(tgtContext); 
				Long DetailOID = SubDetailOfRect.getLong("OID");
				//找到源明细，将隐患通知单号和生成的整改后状态回填
				String update1 = "UPDATE PM_AQSCQRDetail set ZGZT = 1 , RectNo=? , RectStatus=?  where OID = ?";
				// danNo and danStatus are the head values found above, so every row written in
				// this loop gets the same RectNo and RectStatus.
				db.execPrepareUpdate(update1, new Object[] {danNo, danStatus, DetailOID});
			}
		}
	}
	
	/**
	 * Sets SFWC to 1 on the PM_AQSCQRWHHead row with the given oid; an oid matching no row updates
	 * nothing.
	 */
	public static void useSql(DefaultContext context, Long oid) throws Throwable{
		String sql = "update PM_AQSCQRWHHead set SFWC=1 where oid=?";
		IDBManager db = context.getDBManager();  
		db.execPrepareUpdate(sql,new Object[]{oid});
	}
	
	/**
	 * Rebuilds PM_AQSCQRWHDetail from HiddenTroubleView, filtering on the header's GY, GX, Type,
	 * JB, JCDepH, CPMCH and PostH, and returns the same document it was given.
	 */
	public static Document selectPM_AQSCQRWH(DefaultContext context) throws Throwable{
		//从context中获取Document
		Document document = context.getDocument();
		
		//获取从表和主表的DataTable
		DataTable PM_AQSCQRWH_H    = document.get("PM_AQSCQRWHHead");   
		DataTable PM_AQSCQRWH_DT    = document.get("PM_AQSCQRWHDetail");   
		
		//取查询条件值
		Long  GY = PM_AQSCQRWH_H.getLong("GY");//工艺
		Long  GX = PM_AQSCQRWH_H.getLong("GX");//工序
		int  Type =PM_AQSCQRWH_H.getInt("Type");
		int  JB = PM_AQSCQRWH_H.getInt("JB");
		Long  JCDep = PM_AQSCQRWH_H.getLong("JCDepH");
		Long  CPMC =PM_AQSCQRWH_H.getLong("CPMCH");
		Long  Post =PM_AQSCQRWH_H.getLong("PostH");
		//外点安全生产日常维护检查（排查项目）
		if(PM_AQSCQRWH_DT.size()>0) {
			// Existing detail rows are dropped first, so each call replaces the detail instead of
			// adding to it.
			PM_AQSCQRWH_DT.deleteAll();
		}
		//   1.2 拼SQL的where
		StringBuilder sql = new StringBuilder();
		// The where clause starts with 1=1 so every optional filter can be appended the same way
		// as " and ...".
		sql.append("SELECT ClassGroup,WorkShop,AssetsName,JCYS,JCNR,JCFF,CheckPCg as JCPC,Person as JCR,")
		   .append("CheckProject,sglx,JCDep,CPMC,Post,")
		   .append("oid as billid,2 as SFXZ ")
		   .append("from HiddenTroubleView where 1=1 ");	
		// A null or 0 id, or a Type or JB of 0 or less, adds no filter; e.g. GY 5 with JB 0 and
		// everything else empty adds only " and GY =5". All these values are Long or int and are
		// written into the text as numbers.
		if(GY!=null&&GY!=0){
			sql.append(" and GY =").append(GY);
		}
		if(JB>0){
			sql.append(" and JB =").append(JB);
		}
		if(GX!=null&&GX!=0){
			sql.append(" and GX =").append(GX);
		}
		if(Type>0){
			sql.append(" and Type =").append(Type);
		}
		if(JCDep!=null&&JCDep!=0){
			sql.append(" and JCDep =").append(JCDep);
		}
		if(CPMC!=null&&CPMC!=0){
			sql.append(" and CPMC =").append(CPMC);
		}
		if(Post!=null&&Post!=0){
			sql.append(" and Post =").append(Post);
		}
		//2.执行SQL并将结果填入明细
			
				IDBManager db = context.getDBManager();
				// No bind values are passed because every filter value is already part of the SQL
				// text.
				DataTable dataTable = db.execPrepareQuery(sql.toString(),new Object[]{});
				dataTable.beforeFirst();
				// i numbers the appended rows from 1 in query order and is stored as Sequence.
				int i = 0;
				while(dataTable.next()){
			        i++;
					// append returns the new row's index, which every setter below addresses
					// explicitly.
					int append = PM_AQSCQRWH_DT.append();
                	PM_AQSCQRWH_DT.setString(append, "AssetsName", dataTable.getString("AssetsName"));
                	PM_AQSCQRWH_DT.setLong(append, "ClassGroup", dataTable.getLong("ClassGroup"));
                	PM_AQSCQRWH_DT.setLong(append, "WorkShop", dataTable.getLong("WorkShop"));
                	PM_AQSCQRWH_DT.setString(append, "JCYS", dataTable.getString("JCYS"));
                	PM_AQSCQRWH_DT.setString(append, "JCNR", dataTable.getString("JCNR"));
                	PM_AQSCQRWH_DT.setString(append, "CheckProject", dataTable.getString("CheckProject"));
                	PM_AQSCQRWH_DT.setString(append, "sglx", dataTable.getString("sglx"));
                	// The view's JCFF column is stored in the detail's JCmethed column.
                	PM_AQSCQRWH_DT.setString(append, "JCmethed", dataTable.getString("JCFF"));
                	PM_AQSCQRWH_DT.setLong(append, "JCPC", dataTable.getLong("JCPC"));
                	PM_AQSCQRWH_DT.setLong(append, "JCR", dataTable.getLong("JCR"));
                	PM_AQSCQRWH_DT.setLong(append, "JCDep", dataTable.getLong("JCDep"));
                	PM_AQSCQRWH_DT.setLong(append, "CPMC", dataTable.getLong("CPMC"));
                	PM_AQSCQRWH_DT.setLong(append, "Post", dataTable.getLong("Post"));
                	PM_AQSCQRWH_DT.setInt(append, "billid", dataTable.getInt("billid"));
                	PM_AQSCQRWH_DT.setInt(append, "Sequence", i);
				}
		return document;
	}
	
	/**
	 * Applies the PM_AQSCQRWHDetail rows back to HiddenTroubleView and sets the header's Status to
	 * 2400. For each row: billid above 0 with SF 0 rewrites the linked view rows, billid above 0
	 * with SF 1 deletes them, and billid 0 inserts a new HiddenTroubleViewAll document. A negative
	 * billid, or a positive billid with SF other than 0 or 1, is skipped.
	 */
	public static void DeletePM_AQSCQRWH(DefaultContext context) throws Throwable{
		// Both statements key on SOID, which receives the detail row's billid.
		String update = "UPDATE HiddenTroubleView SET ClassGroup=?,WorkShop=?,AssetsName=?,CheckProject=?,JCYS=?,JCNR=?,sglx=?,JCFF=?,CheckPCg=?,JCDep=?,Person=?,CPMC=?,Post=?,ModifyTime=? WHERE SOID=?";
		String delete = "DELETE FROM HiddenTroubleView WHERE SOID=?";
		Document doc = context.getDocument();
		DataTable PM_AQSCQRWH = doc.get("PM_AQSCQRWHHead");
		IDBManager db = context.getDBManager();  
		DataTable PM_AQSCQRWHDetail = doc.get("PM_AQSCQRWHDetail");
		//处理完成后，主表生成完成状态
		String sql = "Update PM_AQSCQRWHHead set Status = 2400 where OID = ?";
		// first() positions the header on its first row; OID here, and the header fields copied
		// into new rows below, all come from that row.
		PM_AQSCQRWH.first();
		db.execPrepareUpdate(sql, new Object[] {PM_AQSCQRWH.getLong("OID")});
		MidVE ve = context.getVE();   
		IMetaFactory metaFactory = ve.getMetaFactory();   
		MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenTroubleViewAll");
		
		PM_AQSCQRWHDetail.beforeFirst();
		while(PM_AQSCQRWHDetail.next()){
			//如果隐患排查库有维护和明细关联行，修改隐患排查库对应行付值为安评库新的明细行值
			if(PM_AQSCQRWHDetail.getInt("billid")>0&&PM_AQSCQRWHDetail.getInt("SF")==0) {
				// Formatting to seconds and parsing back drops milliseconds, so ModifyTime is
				// stored in whole seconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = new Date(System.currentTimeMillis());
				Timestamp modifyTime = Timestamp.valueOf(sdf.format(d));
				// The argument order must follow the placeholders in update: JCPC fills CheckPCg,
				// JCDep comes before JCR (which fills Person), and billid comes last for SOID.
				db.execPrepareUpdate(update, new Object[] {PM_AQSCQRWHDetail.getLong("ClassGroup"),PM_AQSCQRWHDetail.getLong("WorkShop"),
						PM_AQSCQRWHDetail.getString("AssetsName"),PM_AQSCQRWHDetail.getString("CheckProject"),PM_AQSCQRWHDetail.getString("JCYS"),PM_AQSCQRWHDetail.getString("JCNR"),
						PM_AQSCQRWHDetail.getString("sglx"),PM_AQSCQRWHDetail.getString("JCmethed"),PM_AQSCQRWHDetail.getLong("JCPC"),PM_AQSCQRWHDetail.getLong("JCDep"),PM_AQSCQRWHDetail.getLong("JCR")
						,PM_AQSCQRWHDetail.getLong("CPMC"),PM_AQSCQRWHDetail.getLong("Post"),modifyTime,PM_AQSCQRWHDetail.getInt("billid")});
			}else if(PM_AQSCQRWHDetail.getInt("billid")>0&&PM_AQSCQRWHDetail.getInt("SF")==1){
				//如果隐患排查库有维护和明细关联行，勾选SF为1，则删除隐患排查库和明细关联行
				db.execPrepareUpdate(delete, new Object[] {PM_AQSCQRWHDetail.getInt("billid")});
	        }else if(PM_AQSCQRWHDetail.getInt("billid")==0){
	        	//如果维护明细行没有关联隐患排查库生成新的明细行，重新生成
	        	Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	        	tgtDocument.setNew(); 
	        	DataTable hiddenTroubleViewAll  = tgtDocument.get("HiddenTroubleView");
	        	// The OID is taken up front so the same value can be written back to the detail
	        	// row's billid after saving.
	        	Long HiddenOID = context.applyNewOID();
        		hiddenTroubleViewAll.setLong("OID", HiddenOID);
        		hiddenTroubleViewAll.setLong("WHOID", PM_AQSCQRWHDetail.getLong("OID"));
        		hiddenTroubleViewAll.setLong("GY", PM_AQSCQRWH.getLong("GY"));
        		hiddenTroubleViewAll.setLong("GX", PM_AQSCQRWH.getLong("GX"));
        		// Header DW goes into Department; below, detail JCmethed goes into JCFF, JCPC into
        		// CheckPCg and JCR into Person.
        		hiddenTroubleViewAll.setLong("Department", PM_AQSCQRWH.getLong("DW"));
        		hiddenTroubleViewAll.setInt("JB", PM_AQSCQRWH.getInt("JB"));
        		hiddenTroubleViewAll.setInt("Type", PM_AQSCQRWH.getInt("Type"));
                hiddenTroubleViewAll.setLong("ClassGroup", PM_AQSCQRWHDetail.getLong("ClassGroup"));
                hiddenTroubleViewAll.setLong("WorkShop", PM_AQSCQRWHDetail.getLong("WorkShop"));
                hiddenTroubleViewAll.setString("AssetsName", PM_AQSCQRWHDetail.getString("AssetsName"));
                hiddenTroubleViewAll.setString("CheckProject", PM_AQSCQRWHDetail.getString("CheckProject"));
                hiddenTroubleViewAll.setString("JCYS", PM_AQSCQRWHDetail.getString("JCYS"));
                hiddenTroubleViewAll.setString("JCNR", PM_AQSCQRWHDetail.getString("JCNR"));
                hiddenTroubleViewAll.setString("sglx", PM_AQSCQRWHDetail.getString("sglx"));
                hiddenTroubleViewAll.setString("JCFF", PM_AQSCQRWHDetail.getString("JCmethed"));
                hiddenTroubleViewAll.setLong("CheckPCg", PM_AQSCQRWHDetail.getLong("JCPC"));
                hiddenTroubleViewAll.setLong("JCDep", PM_AQSCQRWHDetail.getLong("JCDep"));
                hiddenTroubleViewAll.setLong("CPMC", PM_AQSCQRWHDetail.getLong("CPMC"));
                hiddenTroubleViewAll.setLong("Post", PM_AQSCQRWHDetail.getLong("Post"));
                hiddenTroubleViewAll.setLong("Person", PM_AQSCQRWHDetail.getLong("JCR"));
                hiddenTroubleViewAll.setString("CheckName", PM_AQSCQRWH.getString("CheckName"));
                hiddenTroubleViewAll.setDateTime("LastDate", PM_AQSCQRWH.getDateTime("LastDate"));
                hiddenTroubleViewAll.setLong("CheckRate", PM_AQSCQRWH.getLong("CheckRate"));
                
	        	DefaultContext tgtContext = new DefaultContext(context);     
	            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);    
	            saveData.save(tgtContext);  
	            String sqlUpBillOID = "update PM_AQSCQRWHDetail set billid=? where oid=?";
	            // This updates the database only; the in-memory PM_AQSCQRWHDetail row keeps billid 0.
	            db.execPrepareUpdate(sqlUpBillOID,new Object[]{HiddenOID,PM_AQSCQRWHDetail.getLong("OID")});  
	            // commit runs inside the loop after each inserted row, so it also makes the Status
	            // change and every earlier update and delete permanent before later rows are
	            // handled.
	            db.commit(); 
	        }
		}
	}
	
	/**
	 * Returns 1 when the current time lies inside any shift window built from the BcTime rows, or
	 * when there are no rows; otherwise it returns 0. Each window bound is DateLong followed by a
	 * four-digit HHmm time. The comparison with now (yyyyMMddHHmm) only lines up when DateLong is
	 * an eight-digit yyyyMMdd number.
	 */
	public static int getBcTime(DefaultContext context,String JB,Long DateLong,Long ClassGroup) throws Throwable{
		
		String starttimees = "";
		String endtimees = "";
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT starttime,endtime,KQTY from BcTime where 1=1 ");	
		// ClassGroup 0 leaves out the soid filter so every BcTime row is used; otherwise the value
		// is appended as a number.
		if(ClassGroup !=0){
			sql.append(" and soid =").append(ClassGroup);
		}
		//2.执行SQL并将班次时间换算为完整日期时间
			
		IDBManager db = context.getDBManager();
		DataTable dataTable = db.execPrepareQuery(sql.toString(),new Object[]{});
		dataTable.beforeFirst();
		// n is fixed before the loop, so rows appended for cross-day shifts are not expanded
		// again; setPos(r) moves to row r on each pass.
		for(int r = 0, n = dataTable.size(); r < n; r++){ dataTable.setPos(r);
			// Times are HHmm integers: a three-digit value such as 830 gets a leading 0, giving
			// DateLong then 0830, while four digits such as 1400 are appended as they are.
			int starttimesize = dataTable.getInt("starttime").toString().length();
			int endtimesize = dataTable.getInt("endtime").toString().length();
			int KQTY = dataTable.getInt("KQTY");
			if(starttimesize == 3 ) {
				if(KQTY == 0 ) {
					// Column index 0 is starttime and index 1 is endtime, in the order of the
					// select list.
					String starttime = DateLong+"0"+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}else {
					//跨天班次
					starttimees = "" + dataTable.getInt("starttime");
					endtimees = "" + dataTable.getInt("endtime");
					String starttime = DateLong-KQTY+"0"+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}
			}else {
				if(KQTY == 0 ) {
					String starttime = DateLong+""+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}else {
					//跨天班次
					starttimees = "" + dataTable.getInt("starttime");
					endtimees = "" + dataTable.getInt("endtime");
					String starttime = DateLong-KQTY+""+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}
			}
			if(endtimesize == 3) {
				if(KQTY == 0) {
					String endtime = DateLong+"0"+dataTable.getInt("endtime");
					long endtime1 = Long.parseLong(endtime);
					dataTable.setLong(1, endtime1);
				}else {
					//跨天班次
					String starttime = "";
					String endtime = "";
					// Cross-day example with DateLong D, start 2200, end 600 and KQTY 1: this row
					// becomes (D-1)2200 up to D0600, and a new row D2200 up to (D+1)0600 is
					// appended. Together they cover the shift ending on D and the shift starting
					// on D.
					String endtime1 = DateLong+"0"+dataTable.getInt("endtime");
					long endtime2 = Long.parseLong(endtime1);
					dataTable.setLong(1, endtime2);
					int starttimeessize = starttimees.length();
					int endtimeessize = endtimees.length();
					if(starttimeessize == 3) {
						starttime = DateLong +"0" +starttimees;
					}else {
						starttime = DateLong +""+starttimees;
					}
					if(endtimeessize == 3) {
						endtime = (DateLong+KQTY) + "0"+ endtimees;
					}else {
						endtime = (DateLong+KQTY) + "" + endtimees;
					}
					long starttime1 = Long.parseLong(starttime);
					long endtime3 = Long.parseLong(endtime);
					// The two setLong calls after append fill the appended row's starttime and
					// endtime.
					dataTable.append();
					dataTable.setLong(0, starttime1);
					dataTable.setLong(1, endtime3);
				}
			}else {
				if(KQTY == 0) {
					String endtime = DateLong+""+dataTable.getInt("endtime");
					long endtime1 = Long.parseLong(endtime);
					dataTable.setLong(1, endtime1);
				}else {
					//跨天班次
					String starttime = "";
					String endtime = "";
					String endtime1 = DateLong+""+dataTable.getInt("endtime");
					long endtime2 = Long.parseLong(endtime1);
					dataTable.setLong(1, endtime2);
					int starttimeessize = starttimees.length();
					int endtimeessize = endtimees.length();
					if(starttimeessize == 3) {
						starttime = DateLong +"0" +starttimees;
					}else {
						starttime = DateLong +""+starttimees;
					}
					if(endtimeessize == 3) {
						endtime = (DateLong+KQTY) + "0"+ endtimees;
					}else {
						endtime = (DateLong+KQTY) + "" + endtimees;
					}
					long starttime1 = Long.parseLong(starttime);
					long endtime3 = Long.parseLong(endtime);
					dataTable.append();
					dataTable.setLong(0, starttime1);
					dataTable.setLong(1, endtime3);
				}
			}
		}
		// Rewind after expansion so the check below walks original and appended rows from the
		// start.
		dataTable.beforeFirst();
		//获取当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	    Date datenow = new Date(System.currentTimeMillis());
	    String date = dateFormat.format(datenow).toString();
	    // now is the current local time as a yyyyMMddHHmm number, e.g. 14:05 on day D gives D
	    // followed by 1405.
	    long now = Long.parseLong(date);
		//当前时间落在某个班次时间范围内标记为1，否则为0。0为不能生成排查，1为可生成排查  
		int result = 1;
		while(dataTable.next()){ 
			if(dataTable.getLong("starttime") <= now && dataTable.getLong("endtime") > now){  
				result = 1;
				break;
			}else{
				result = 0;
			}
		}
		return result;
	}
		
	//AQSCQR中使用记录生成字段Createtime和生成时间
	public static int getCreateTime(DefaultContext context,String JB,Long DateLong,Long oid,Long ClassGroup) throws Throwable{	
		// Builds the same shift windows as getBcTime and keeps only those containing the current
		// time. It returns 1 if the CreateTime read from PM_AQSCQRHead also falls in a kept
		// window, and 0 otherwise, including when no window holds the current time.
		String starttimees = "";
		String endtimees = "";
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("SELECT starttime,endtime,KQTY from BcTime where 1=1 ");	
		if(ClassGroup !=0){
			sqlString.append(" and soid =").append(ClassGroup);
		}
		IDBManager db = context.getDBManager();
		DataTable dataTable = db.execPrepareQuery(sqlString.toString(),new Object[]{});
		dataTable.beforeFirst();
		// This expansion repeats getBcTime step for step, so both methods need the same change to
		// keep building identical windows.
		for(int r = 0, n = dataTable.size(); r < n; r++){ dataTable.setPos(r);
			int starttimesize = dataTable.getInt("starttime").toString().length();
			int endtimesize = dataTable.getInt("endtime").toString().length();
			int KQTY = dataTable.getInt("KQTY");
			if(starttimesize == 3 ) {
				if(KQTY == 0 ) {
					String starttime = DateLong+"0"+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}else {
					//跨天班次
					starttimees = "" + dataTable.getInt("starttime");
					endtimees = "" + dataTable.getInt("endtime");
					String starttime = DateLong-KQTY+"0"+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}
			}else {
				if(KQTY == 0 ) {
					String starttime = DateLong+""+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}else {
					//跨天班次
					starttimees = "" + dataTable.getInt("starttime");
					endtimees = "" + dataTable.getInt("endtime");
					String starttime = DateLong-KQTY+""+dataTable.getInt("starttime");
					long starttime1 = Long.parseLong(starttime);
					dataTable.setLong(0, starttime1);
				}
			}
			if(endtimesize == 3) {
				if(KQTY == 0) {
					String endtime = DateLong+"0"+dataTable.getInt("endtime");
					long endtime1 = Long.parseLong(endtime);
					dataTable.setLong(1, endtime1);
				}else {
					//跨天班次
					String starttime = "";
					String endtime = "";
					String endtime1 = DateLong+"0"+dataTable.getInt("endtime");
					long endtime2 = Long.parseLong(endtime1);
					dataTable.setLong(1, endtime2);
					int starttimeessize = starttimees.length();
					int endtimeessize = endtimees.length();
					if(starttimeessize == 3) {
						starttime = DateLong +"0" +starttimees;
					}else {
						starttime = DateLong +""+starttimees;
					}
					if(endtimeessize == 3) {
						endtime = (DateLong+KQTY) + "0"+ endtimees;
					}else {
						endtime = (DateLong+KQTY) + "" + endtimees;
					}
					long starttime1 = Long.parseLong(starttime);
					long endtime3 = Long.parseLong(endtime);
					dataTable.append();
					dataTable.setLong(0, starttime1);
					dataTable.setLong(1, endtime3);
				}
			}else {
				if(KQTY == 0) {
					String endtime = DateLong+""+dataTable.getInt("endtime");
					long endtime1 = Long.parseLong(endtime);
					dataTable.setLong(1, endtime1);
				}else {
					//跨天班次
					String starttime = "";
					String endtime = "";
					String endtime1 = DateLong+""+dataTable.getInt("endtime");
					long endtime2 = Long.parseLong(endtime1);
					dataTable.setLong(1, endtime2);
					int starttimeessize = starttimees.length();
					int endtimeessize = endtimees.length();
					if(starttimeessize == 3) {
						starttime = DateLong +"0" +starttimees;
					}else {
						starttime = DateLong +""+starttimees;
					}
					if(endtimeessize == 3) {
						endtime = (DateLong+KQTY) + "0"+ endtimees;
					}else {
						endtime = (DateLong+KQTY) + "" + endtimees;
					}
					long starttime1 = Long.parseLong(starttime);
					long endtime3 = Long.parseLong(endtime);
					dataTable.append();
					dataTable.setLong(0, starttime1);
					dataTable.setLong(1, endtime3);
				}
			}
		}
		dataTable.beforeFirst(); 
		//获取当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	    Date datenow = new Date(System.currentTimeMillis());
	    String date2 = dateFormat.format(datenow).toString();
	    long now = Long.parseLong(date2);
	    
	    
	    //当前时间落在班次时间范围内则保留该班次，否则删除该班次  
	    while(dataTable.next()){ 
	     	// delete removes the current row and previous steps back, so the next call to next()
	     	// lands on the row that moved into its place instead of skipping it.
	     	if (dataTable.getLong("starttime") <= now && (dataTable.getLong("endtime")) > now){
				//保留该班次
	    		continue;
			}else{
				//删除该班次
	    		dataTable.delete();
	    		dataTable.previous();
	    	} 
	    }
	    //获取生成时间
	    StringBuilder sqlsj = new StringBuilder();
		// oid 0 leaves out the where clause, so the query is then not limited to one header.
		sqlsj.append("select CreateTime as date  from PM_AQSCQRHead");
		if(oid !=0){
			sqlsj.append(" where oid =").append(oid);
		}
		DataTable createTimeTable = db.execPrepareQuery(sqlsj.toString(),new Object[]{});
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmm");
	    // CreateTime is formatted like now, e.g. 09:30 on day D gives D followed by 0930, so it
	    // compares directly with the window bounds.
	    String date = dateFormat1.format(createTimeTable.getDateTime("date")).toString();
	    long createTime = Long.parseLong(date);
	    // Starts at 0, unlike getBcTime, so an empty list of kept windows returns 0.
	    int result = 0;
	    dataTable.beforeFirst();  
	    while(dataTable.next()){ 
	    	if (dataTable.getLong("starttime") <= createTime && (dataTable.getLong("endtime")) > createTime){
				//存在时间范围内，存在时可以生成安全排查
	    		result = 1;
	    		break;
	    	}else{
				//不存在时间范围内，查询下一个班次
	    		result = 0;
	    	}
	    }
	    return result;
	}
	
	/*
	 * 根据明细OID查询关联单据的OID，无关联时返回0
	 */
	public static long Query1(DefaultContext context,long oid) throws Throwable {
		// Searches EHiddenDanger rows with LY 1 together with HiddenDangerCheckDtl rows, whose
		// SOID is exposed as oid and MXOID as BILLID, with LY fixed to 1. It returns the OID of
		// the first row whose BILLID equals oid, 1 if that OID is null, and 0 if nothing matches.
		IDBManager db = context.getDBManager();
		String sql = "SELECT * from (SELECT oid,BILLID,LY from EHiddenDanger union all SELECT soid as oid,mxoid as BILLID,1 as LY from HiddenDangerCheckDtl) a where LY=1 and BILLID=?";
		DataTable dataTable = db.execPrepareQuery(sql,new Object[]{oid});
		// Starts at 1 so a matching row with a null OID still returns a non-zero value.
		long linkedOID = 1;
		dataTable.beforeFirst();  
	    if(dataTable.next()){ 
	    	if(dataTable.getLong("OID")!=null) {
	    		linkedOID = dataTable.getLong("OID");
	    	}
	    	return linkedOID;
	    }else {
	    	linkedOID =0;
	    	return linkedOID;
	    }
	}
	
	/**
	 * Same contract as Query1 against HiddenDangerCheckFHead rows with LY 1: the first match's
	 * OID, 1 if it is null, 0 if none.
	 */
	public static long Query2(DefaultContext context,long oid) throws Throwable {
		IDBManager db = context.getDBManager();
		String sql = "SELECT * from HiddenDangerCheckFHead where LY=1 and BILLID=?";
		DataTable dataTable = db.execPrepareQuery(sql,new Object[]{oid});
		long linkedOID = 1;
		dataTable.beforeFirst();  
	    if(dataTable.next()){ 
	    	if(dataTable.getLong("OID")!=null) {
	    		linkedOID = dataTable.getLong("OID");
	    	}
	    	return linkedOID;
	    }else {
	    	linkedOID =0;
	    	return linkedOID;
	    }
	}
	
	/**
	 * Same contract against HiddenDangerCheckGHead rows with LY 1.
	 */
	public static long Query3(DefaultContext context,long oid) throws Throwable {
		IDBManager db = context.getDBManager();
		String sql = "SELECT * from HiddenDangerCheckGHead where LY=1 and BILLID=?";
		DataTable dataTable = db.execPrepareQuery(sql,new Object[]{oid});
		long linkedOID = 1;
		dataTable.beforeFirst();  
	    if(dataTable.next()){ 
	    	if(dataTable.getLong("OID")!=null) {
	    		linkedOID = dataTable.getLong("OID");
	    	}
	    	return linkedOID;
	    }else {
	    	linkedOID =0;
	    	return linkedOID;
	    }
	}
	//外点安全生产维护关联安评库
	public static DataTable selectAQSCQR(DefaultContext context, Long GY, Long GX, String Type, String JB, Long Department, Long WorkShop,
			Long ClassGroup, Long JCDep, Long CPMC, Long Post) throws Throwable{
		 	//从context中获取Document
			Document document = context.getDocument();   
			//获取从表的DataTable
			DataTable PM_AQSCQRDetail_DT    = document.get("PM_AQSCQRDetail");
			//外点安全生产日常维护检查（排查项目）
			if(PM_AQSCQRDetail_DT.size()>0) {
				// Existing rows are cleared, so the returned PM_AQSCQRDetail of the context's
				// document holds only this query's rows.
				PM_AQSCQRDetail_DT.deleteAll();
			}
			//   1.2 拼SQL的where，字符串条件使用参数绑定
			List<Object> params = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT AssetsName,JCYS,JCNR,JCFF,CheckPCg as JCPC,Person as JCR,")
			   .append("CheckProject,sglx,JCDep,CPMC,Post,")
			   .append("WorkShop,ClassGroup,oid as billid,2 as SFXZ ")
			   .append("from HiddenTroubleView where 1=1  ");
			if(GY!=null&&GY!=0){
				sql.append(" and GY =").append(GY);
			}
			if(GX!=null&&GX!=0){
				sql.append(" and GX =").append(GX);
			}
			// Type is skipped when null or empty, but JB is skipped only when null, so an empty JB
			// still adds " and JB =?" bound to the empty string.
			if(Type!=null && !Type.isEmpty()){
				sql.append(" and Type =?");
				params.add(Type);
			}
			if(Department!=null&&Department!=0){
				sql.append(" and Department =").append(Department);
			}
			if(JB!=null){
				sql.append(" and JB =?");
				params.add(JB);
			}
			if(WorkShop!=null&&WorkShop!=0){
				sql.append(" and WorkShop =").append(WorkShop);
			}
			if(ClassGroup!=null&&ClassGroup!=0){
				sql.append(" and ClassGroup =").append(ClassGroup);
			}
			if(JCDep!=null&&JCDep!=0){
				sql.append(" and JCDep =").append(JCDep);
			}
			if(CPMC!=null&&CPMC!=0){
				sql.append(" and CPMC =").append(CPMC);
			}
			if(Post!=null&&Post!=0){
				sql.append(" and Post =").append(Post);
			}
			//2.执行SQL并将结果填入明细
			
			IDBManager db = context.getDBManager();
			// params holds Type then JB, matching the order in which their placeholders were
			// appended.
			DataTable dataTable = db.execPrepareQuery(sql.toString(),params.toArray());
			dataTable.beforeFirst();
			int i = 0;
			while(dataTable.next()){

                	i++;
					int append = PM_AQSCQRDetail_DT.append();
					PM_AQSCQRDetail_DT.setString(append, "AssetsName", dataTable.getString("AssetsName"));
					PM_AQSCQRDetail_DT.setString(append, "JCYS", dataTable.getString("JCYS"));
					PM_AQSCQRDetail_DT.setString(append, "JCNR", dataTable.getString("JCNR"));
					PM_AQSCQRDetail_DT.setString(append, "CheckProject", dataTable.getString("CheckProject"));
					PM_AQSCQRDetail_DT.setString(append, "sglx", dataTable.getString("sglx"));
					PM_AQSCQRDetail_DT.setString(append, "JCmethed", dataTable.getString("JCFF"));
					PM_AQSCQRDetail_DT.setLong(append, "JCPC", dataTable.getLong("JCPC"));
					// ClassGroup, WorkShop, CPMC and Post land in the AffTeam, AffWorkShop,
					// AffProduct and AffPost columns.
					PM_AQSCQRDetail_DT.setLong(append, "AffTeam", dataTable.getLong("ClassGroup"));
					PM_AQSCQRDetail_DT.setLong(append, "AffWorkShop", dataTable.getLong("WorkShop"));
					PM_AQSCQRDetail_DT.setLong(append, "AffProduct", dataTable.getLong("CPMC"));
					PM_AQSCQRDetail_DT.setLong(append, "AffPost", dataTable.getLong("Post"));
					PM_AQSCQRDetail_DT.setLong(append, "JCR", dataTable.getLong("JCR"));
					PM_AQSCQRDetail_DT.setLong(append, "JCDep", dataTable.getLong("JCDep"));
					PM_AQSCQRDetail_DT.setInt(append, "billid", dataTable.getInt("billid"));
					PM_AQSCQRDetail_DT.setInt(append, "SFXZ", dataTable.getInt("SFXZ"));
					PM_AQSCQRDetail_DT.setInt(append, "Sequence", i);
					// Every row gets SFHG 2, and SFXZ is the constant 2 from the select list.
					PM_AQSCQRDetail_DT.setInt(append, "SFHG", 2);
			}
			return PM_AQSCQRDetail_DT;
	}
	//判断排查项目所使用是是否有手动维护，有为0没有为1
		public static int AQSCQR(DefaultContext context,String JCmethed) throws Throwable{
			
			
			// Multiplies the Type values of the JCmethed rows whose oid appears in the
			// comma-separated JCmethed argument; an empty string applies no filter and multiplies
			// over all rows. The product starts at 1, so no matching row gives 1 and any Type of 0
			// gives 0; e.g. Types 1, 1, 0 give 0.
			StringBuilder sql = new StringBuilder();
			List<Object> params = new ArrayList<Object>();
			sql.append("SELECT Type from JCmethed where 1=1 ");	
			if(!"".equals(JCmethed)){
				// null becomes a single null bind value, giving oid in (null), which SQL matches
				// to no row, so null returns 1.
				String[] ids = JCmethed == null ? new String[]{null} : JCmethed.split(",");
				sql.append(" and oid  in (");
				for(int k = 0; k < ids.length; k++){
					if(k > 0){
						sql.append(",");
					}
					sql.append("?");
					// Each id is trimmed and parsed with Long.valueOf, so "3, 5" works, but an
					// empty piece such as the middle of "3,,5" throws NumberFormatException.
					params.add(ids[k] == null ? null : Long.valueOf(ids[k].trim()));
				}
				sql.append(")");
			}
			//2.执行SQL并累乘各检查方法的Type
				
			IDBManager db = context.getDBManager();
			DataTable dataTable = db.execPrepareQuery(sql.toString(),params.toArray());
			dataTable.beforeFirst();
			int i = 1;
			while(dataTable.next()){
				int Type = dataTable.getInt("Type");
				i = Type*i;
			}
			    return i;
		
		}
	
	//隐患通知单明细生成的隐患排查审批通过，沟通状态修改
	public static void updateSql1(DefaultContext context,Long oid) throws Throwable{
		// Sets YJZT to 2 on the HiddenDangerCheckGHead row with the given oid; updateSql2 below
		// sets the same column to 1.
		String sql ="UPDATE HiddenDangerCheckGHead set YJZT=2 where oid = ?";
		IDBManager db = context.getDBManager();  
		db.execPrepareUpdate(sql,new Object[]{oid});
	}
	//隐患通知单明细生成的隐患排查终止，沟通状态修改
	public static void updateSql2(DefaultContext context,Long oid) throws Throwable{
		String sql ="UPDATE HiddenDangerCheckGHead set YJZT=1 where oid = ?";
		IDBManager db = context.getDBManager();  
		db.execPrepareUpdate(sql,new Object[]{oid});
	}
	//隐患通知单生成后整改状态的修改
	//隐患通知单
	public static void updateSql3(DefaultContext context) throws Throwable{
		// Reads BillID from the first EHiddenDanger row and, when it is above 0, sets ZGZT 1 on
		// the PM_AQSCQRDetail row with that oid; a null or non-positive BillID changes nothing.
		// updateSql4 and updateSql5 do the same from HiddenDangerCheckFHead and
		// HiddenDangerCheckGHead.
		Document document = context.getDocument();   
		DataTable dataTable    = document.get("EHiddenDanger");  
		// first() positions the table so getInt reads the header's first row.
		dataTable.first();
		Integer billID = dataTable.getInt("BillID");
		if(billID != null && billID > 0 ) {
			String sql ="UPDATE PM_AQSCQRDetail set ZGZT=1 where oid = ?";
			IDBManager db = context.getDBManager();  
			db.execPrepareUpdate(sql,new Object[]{billID});
		}
	}
	//安全检查排查
	public static void updateSql4(DefaultContext context) throws Throwable{
		Document document = context.getDocument();   
		DataTable dataTable    = document.get("HiddenDangerCheckFHead");
		dataTable.first();
		Integer billID = dataTable.getInt("BillID");
		if(billID != null && billID > 0 ) {
			String sql ="UPDATE PM_AQSCQRDetail set ZGZT=1 where oid = ?";
			IDBManager db = context.getDBManager();  
			db.execPrepareUpdate(sql,new Object[]{billID});
		}
	}
	//安全生产日常维护和安评库生成的安全排查
	public static void updateSql5(DefaultContext context) throws Throwable{
		Document document = context.getDocument();   
		DataTable dataTable    = document.get("HiddenDangerCheckGHead");  
		dataTable.first();
		Integer billID = dataTable.getInt("BillID");
		if(billID != null && billID > 0 ) {
			String sql ="UPDATE PM_AQSCQRDetail set ZGZT=1 where oid = ?";
			IDBManager db = context.getDBManager();  
			db.execPrepareUpdate(sql,new Object[]{billID});
		}
	}
	//隐患排查
	public static void updateZGZT(DefaultContext context) throws Throwable{
		// Works like updateSql3 but from HiddenDangerChecksHead. It also copies that header's
		// Status into RectStatus and its No into RectNo of the same PM_AQSCQRDetail row, using
		// three separate updates.
		Document document = context.getDocument();   
		DataTable dataTable    = document.get("HiddenDangerChecksHead");  
		dataTable.first();
		Integer billID = dataTable.getInt("BillID");
		if(billID != null && billID > 0 ) {
			String sql ="UPDATE PM_AQSCQRDetail set ZGZT=1 where oid = ?";
			IDBManager db = context.getDBManager();  
			db.execPrepareUpdate(sql,new Object[]{billID});
			//获取隐患排查的状态和单号回填到PM_AQSCQRDetail明细
			Long oid = dataTable.getLong("OID");
			//隐患排查的状态
			Integer status = dataTable.getInt("Status");
			
			String sql1 ="UPDATE PM_AQSCQRDetail set RectStatus=? where oid = ?";
			context.getDBManager().execPrepareUpdate(sql1,new Object[]{status,billID});
			
			String documentNumber = dataTable.getString("No");
			String updateSql = "UPDATE PM_AQSCQRDetail set RectNo=? where oid = ?";
			context.getDBManager().execPrepareUpdate(updateSql,new Object[]{documentNumber,billID});
		}
	}
	public static void updateSql6(DefaultContext context) throws Throwable{
		// Reads BILLID and NO from the first EEmergencyPlan row. For a BILLID above 0, it sets
		// YJZT 2 and DocumentNumberGK to NO on the HiddenDangerChecksHead row with that oid.
		Document document = context.getDocument();   
		DataTable dataTable    = document.get("EEmergencyPlan");  
		dataTable.first();
		Integer billID = dataTable.getInt("BILLID");
		String no = dataTable.getString("NO");
		if(billID != null && billID > 0 ) {
			String sql ="UPDATE HiddenDangerChecksHead set YJZT=2 , DocumentNumberGK=? where oid = ?";
			IDBManager db = context.getDBManager();  
			db.execPrepareUpdate(sql,new Object[]{no, billID});
		}
	}
	//工序维护更新班组标签对照班组
	public static void updateTeam(DefaultContext context) throws Throwable {
		// Syncs SM_PersonDetail for team ClassGroupH with the OPT values of
		// PM_WorkprocedureDetail. When the team's GXD already equals the header's GX, only OPT
		// values missing for that team are inserted. Otherwise GXD is set to GX, and the team's
		// person rows are deleted and rebuilt from the detail.
		Document document = context.getDocument();
		IDBManager db = context.getDBManager();  
		DataTable PM_WorkprocedureH    = document.get("PM_WorkprocedureHead");  
		DataTable PM_WorkprocedureDt    = document.get("PM_WorkprocedureDetail");  
		Long ClassGroup = PM_WorkprocedureH.getLong("ClassGroupH");
		Long GX = PM_WorkprocedureH.getLong("GX");
		String sqls = "select OID,GXD from SM_Team_H where oid=?";
		DataTable data = db.execPrepareQuery(sqls, new Object[] {ClassGroup});
		// Objects.equals treats two nulls as equal, so a null GXD with a null GX counts as a
		// match; an unknown ClassGroup gives an empty table and takes the else branch.
		if(data.size() > 0 && Objects.equals(data.getLong("GXD"), GX)) {
			PM_WorkprocedureDt.beforeFirst();
			while(PM_WorkprocedureDt.next()) {
				Long OPT = PM_WorkprocedureDt.getLong("OPT");
				String sqlSM = "select * from SM_PersonDetail where NameP = ? and soid= ?";
				// Each OPT is checked before inserting, so running again with the same detail
				// inserts nothing new.
				DataTable dataSM = db.execPrepareQuery(sqlSM, new Object[] {OPT,ClassGroup});
				if(dataSM.size() > 0) {
					continue;
				}else {
					// Each inserted row gets a fresh OID from context.applyNewOID.
					Long oid = context.applyNewOID();	
					Long soid = data.getLong("OID");
					Long opt = PM_WorkprocedureDt.getLong("OPT");
					String sql = "insert into SM_PersonDetail (OID,SOID,NameP) values (?,?,?)";
					db.execPrepareUpdate(sql, new Object[] {oid,soid,opt});
				}
			}
		}else {
			String sqlSet = "update SM_Team_H set GXD=? where oid=?";
			db.execPrepareUpdate(sqlSet, new Object[] {GX,ClassGroup});
			// The delete runs before the inserts so the team keeps only rows from this detail; a
			// repeated OPT here is inserted once per occurrence, since this branch does no
			// existence check.
			String sqlDlt = "delete from SM_PersonDetail where soid=?";
			db.execPrepareUpdate(sqlDlt, new Object[] {ClassGroup});
			PM_WorkprocedureDt.beforeFirst();
			while(PM_WorkprocedureDt.next()) {
				Long oid = context.applyNewOID();	
				Long soid = data.getLong("OID");
				Long opt = PM_WorkprocedureDt.getLong("OPT");
				String sql = "insert into SM_PersonDetail (OID,SOID,NameP) values (?,?,?)";
				db.execPrepareUpdate(sql, new Object[] {oid,soid,opt});
			}
		}
	}
	
	/**
	 * Loads the PM_AQSCQRWH bill with OID billeoid in a child context and resets its header SFWC
	 * and Status to 0. It then replaces the bill's detail with a copy of the current document's
	 * PM_AQSCQRWHDetail rows and saves it.
	 */
	public static void saveDetailData(DefaultContext context,Long billeoid) throws Throwable {
		LoadData load = new LoadData("PM_AQSCQRWH", billeoid);
		DefaultContext contextNew = new DefaultContext(context);
		
		Document PM_AQSCQRWHDoc = load.load(contextNew,null);
		DataTable PM_AQSCQRWHDocDetail = PM_AQSCQRWHDoc.get("PM_AQSCQRWHDetail");
		DataTable PM_AQSCQRWHDocHead = PM_AQSCQRWHDoc.get("PM_AQSCQRWHHead");
		PM_AQSCQRWHDocHead.setInt("SFWC", 0);
		PM_AQSCQRWHDocHead.setInt("Status", 0);
		DataTable PM_AQSCQRWHDetail = context.getDocument().get("PM_AQSCQRWHDetail");
		
		// deleteAll clears the loaded detail so appended rows take indices 0 upward, which the
		// index-based setters rely on: source row i is copied to target row i.
		PM_AQSCQRWHDocDetail.deleteAll();
		PM_AQSCQRWHDocDetail.beforeFirst();
		// Only the listed columns are copied; e.g. a source of three rows gives three target rows,
		// in the same order, with the same AssetsName, billid, SF and other listed fields.
		for(int i=0;i<PM_AQSCQRWHDetail.size();i++) {
			PM_AQSCQRWHDocDetail.append();
			PM_AQSCQRWHDocDetail.setString(i, "AssetsName", PM_AQSCQRWHDetail.getString(i, "AssetsName"));
			PM_AQSCQRWHDocDetail.setString(i, "JCYS", PM_AQSCQRWHDetail.getString(i, "JCYS"));
			PM_AQSCQRWHDocDetail.setString(i, "JCNR", PM_AQSCQRWHDetail.getString(i, "JCNR"));
			PM_AQSCQRWHDocDetail.setString(i, "JCmethed", PM_AQSCQRWHDetail.getString(i, "JCmethed"));
			PM_AQSCQRWHDocDetail.setLong(i, "JCPC", PM_AQSCQRWHDetail.getLong(i, "JCPC"));
			PM_AQSCQRWHDocDetail.setLong(i, "JCR", PM_AQSCQRWHDetail.getLong(i, "JCR"));
			PM_AQSCQRWHDocDetail.setString(i, "NOTE", PM_AQSCQRWHDetail.getString(i, "NOTE"));
			PM_AQSCQRWHDocDetail.setString(i, "Path", PM_AQSCQRWHDetail.getString(i, "Path"));
			PM_AQSCQRWHDocDetail.setString(i, "Name", PM_AQSCQRWHDetail.getString(i, "Name"));
			PM_AQSCQRWHDocDetail.setInt(i, "billid", PM_AQSCQRWHDetail.getInt(i, "billid"));
			PM_AQSCQRWHDocDetail.setString(i, "CheckProject", PM_AQSCQRWHDetail.getString(i, "CheckProject"));
			PM_AQSCQRWHDocDetail.setString(i, "sglx", PM_AQSCQRWHDetail.getString(i, "sglx"));
			PM_AQSCQRWHDocDetail.setLong(i, "JCDep", PM_AQSCQRWHDetail.getLong(i, "JCDep"));
			PM_AQSCQRWHDocDetail.setLong(i, "ClassGroup", PM_AQSCQRWHDetail.getLong(i, "ClassGroup"));
			PM_AQSCQRWHDocDetail.setLong(i, "WorkShop", PM_AQSCQRWHDetail.getLong(i, "WorkShop"));
			PM_AQSCQRWHDocDetail.setInt(i, "SF", PM_AQSCQRWHDetail.getInt(i, "SF"));
			PM_AQSCQRWHDocDetail.setLong(i, "CPMC", PM_AQSCQRWHDetail.getLong(i, "CPMC"));
			PM_AQSCQRWHDocDetail.setLong(i, "Post", PM_AQSCQRWHDetail.getLong(i, "Post"));
			PM_AQSCQRWHDocDetail.setString(i, "CheckName", PM_AQSCQRWHDetail.getString(i, "CheckName"));
			
		}
		
		// Saving through the child context built above writes the header reset and the replaced
		// detail of the loaded bill.
		SaveData save = new SaveData("PM_AQSCQRWH", null, PM_AQSCQRWHDoc);
		save.save(contextNew); 
	}
}
