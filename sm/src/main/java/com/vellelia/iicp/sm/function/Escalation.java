/*
 * Static server-side steps that move a hazard-check rectification through its follow-up documents.
 * Each method reads its input from the document held by the DefaultContext. When the rectification
 * mode ZGFS is "2", a create method copies header fields into a new F, G or checks document,
 * numbers it through SafetyProductionPlan.getNewNo and saves it through a derived context. It then
 * writes status codes by prepared SQL to the source header, to the notice rows in PM_AQSCQRDetail
 * and to LeadCheckFromNewDetail. UpdateBackFill is the shared closing step that marks a header
 * finished with today's GetNowDate value. The four query methods return detail rows of the newest
 * SafeLsHead with Status 2400 for a given LightType.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The class holds only public static methods and no fields. Every input comes from the
 * DefaultContext passed in, so nothing is carried from one call to the next.
 */
public class Escalation implements IStaticMethodByNameExtServiceWrapper {

	//给当前时间赋值
	 public static  Long GetNowDate(Boolean isYY) {
		  // The instant is taken once, so both format choices below render the same moment.
		  Date d = new Date();
			 // The two-digit-year pattern is the default, and only a false isYY replaces it. All
			 // callers in this class pass false, so the values they store have eight digits.
			 SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
			 if(!isYY) {
			  	  dateFormat = new SimpleDateFormat("yyyyMMdd");
			 }
		      String date = dateFormat.format(d);
             // The formatted digits are parsed as a number. With isYY false, yyyyMMdd gives an
             // 8-digit value; with isYY true, yyMMdd gives a 6-digit value. The current date comes
             // from the default time zone. A null isYY throws on unboxing.
             return Long.valueOf(date);
	 }
	 
  //回填,修改隐患排查的整改时间
	public static void UpdateBackFill(DefaultContext context,String tableName) throws Throwable {
		  // tableName serves both as the key into the context document and as the SQL table name.
		  // The document table and the database table must therefore carry the same name.
		  Document document = context.getDocument();
	      DataTable head = document.get(tableName);
	      // This eight-digit value is written to WCDate as the completion date.
	      Long nowDate = GetNowDate(false);
	      
	      // The OID and BillID are read from the first row of the header table, whatever row was
	      // current before.
	      head.first();
	      // The OID of that first row selects the single database row that is marked finished.
	      Long oid = head.getLong("OID");
	      
	      IDBManager db = context.getDBManager();
	      // tableName is concatenated into the SQL, so it must be a real table name that has
	      // IsNowSolve, SFWC and WCDate columns. Only OID and WCDate are bound as parameters.
	      String sql = "UPDATE "+tableName+" set IsNowSolve=2 , SFWC=2 , WCDate = ? where OID = ?";
	      // The create methods below start new documents with SFWC and IsNowSolve at 1. Writing 2
	      // to both here is what marks the source header as finished, and WCDate records the day
	      // it happened.
	      db.execPrepareUpdate(sql, new Object[] { nowDate ,oid});
	   // BillID（安全监督-安全问题通知单）的IsNowSolve也要改成2
	      head.first();
	      // first() is called again before BillID is read, so BillID also comes from the first row
	      // and not from whatever row is current.
	      Integer billID = head.getInt("BillID");
	      // A null or non-positive BillID skips the notice update, so a header with no source
	      // notice still completes.
	      if (billID != null && billID > 0) {
	    	  // The header's BillID is used as the OID of a PM_AQSCQRDetail row. This is the
	    	  // notice row the rectification came from.
	    	  String sql1 = "UPDATE PM_AQSCQRDetail set IsNowSolve=2 where oid = ?";
		      db.execPrepareUpdate(sql1, new Object[] { billID});
	      }
	     
	}
	
	// 创建安全履职F
	public static void HiddenDangerCheckFNew(DefaultContext context) throws Throwable {
		  // The EHiddenDanger header is read at its current row, with no first() call. That row
		  // supplies every field copied into F.
		  Document document = context.getDocument();
	      DataTable dataTable = document.get("EHiddenDanger");
	      IDBManager db = context.getDBManager();
	      MidVE ve = context.getVE();
	      IMetaFactory metaFactory = ve.getMetaFactory();
	      // 新建一个单据，监督管理员长期整改方式的单据，新增F表的单据
	      MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerCheckF"); // 新增的F的单据
	      // The new document is built from the HiddenDangerCheckF metadata. setNew marks it as an
	      // insert, so saving it creates rows and does not update existing ones.
	      Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	      tgtDocument.setNew();
	      DataTable tgtDataTable = tgtDocument.get("HiddenDangerCheckFHead");
	    
	      // Today's eight-digit date becomes the BillDate of the F document.
	      Long nowDate = GetNowDate(false);

      	  // The number is requested before the ZGFS check, so it is fetched even when no F
      	  // document is created.
      	  String newNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerCheckFHead","FCZG");
	      // 整改闭环模式：判断是否选择模式2
	      if (dataTable.getString("ZGFS").equals("2")) {
	    	  		// Only a ZGFS of exactly "2" reaches this block, and a null ZGFS throws from
	    	  		// equals before the branch. Any other value skips creating F, but the
	    	  		// back-fill and detail updates below still run.
	    	  		tgtDataTable.setString("No", newNo);
			        // ZGBH keeps the source number, so F can be traced back to the hazard check by
			        // its No as well as by BZBILLID.
			        tgtDataTable.setString("ZGBH", dataTable.getString("No"));
		            tgtDataTable.setLong("BillDate", nowDate);
		            tgtDataTable.setLong("Number", dataTable.getLong("Number"));
		            tgtDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
		            tgtDataTable.setLong("dep", dataTable.getLong("dep"));
		            tgtDataTable.setString("Type", dataTable.getString("Type"));
		            tgtDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
		            tgtDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
		            // BillID is carried over so that a later UpdateBackFill on the F header clears
		            // the same notice row that this source points to.
		            tgtDataTable.setInt("BillID", dataTable.getInt("BillID"));
		            // The long OID is narrowed to int, so it must fit in an int or the stored link
		            // will not match the source row.
		            tgtDataTable.setInt("BZBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
		            tgtDataTable.setString("JCYS", dataTable.getString("JCYS"));
		            tgtDataTable.setString("JCNR", dataTable.getString("JCNR"));
		            tgtDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
		            tgtDataTable.setString("Problems", dataTable.getString("Problems"));
		            tgtDataTable.setString("Rectification", dataTable.getString("Rectification"));
		            // F fills RectificationGL from the source Rectification column, while G and
		            // the checks document copy RectificationGL itself.
		            tgtDataTable.setString("RectificationGL", dataTable.getString("Rectification")); // 改为赋值需原因为
		            tgtDataTable.setString("Remark", dataTable.getString("Remark"));
		            tgtDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
		            tgtDataTable.setLong("GY", dataTable.getLong("GY"));
		            
		            // The new F starts unfinished, with SFWC and IsNowSolve at 1. UpdateBackFill
		            // later turns both to 2 when F itself is processed.
		            tgtDataTable.setInt("SFWC", Integer.valueOf(1)); // 是否完成打勾
		            tgtDataTable.setInt("IsNowSolve", Integer.valueOf(1)); // 是否完成勾
		            tgtDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2)); // 监督管理员处理
		            // LY records which kind of document produced this one. F from a hazard check
		            // gets 2.
		            tgtDataTable.setInt("LY", Integer.valueOf(2)); // 隐患排查
		            
		            // The target document is saved through a context derived from the caller's, so
		            // the caller's own document stays on context.
		            DefaultContext tgtContext = new DefaultContext(context);
		            // SaveData takes the target metadata and the new document, with null as its
		            // middle argument. The save runs inside tgtContext.
		            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
		            saveData.save(tgtContext);
	      }// 安全履职模式中，整改方式确定为模式2才创建F
	      
	      //回填,修改隐患排查的整改时间/修改EHD照片子表的安全问题清单
	      UpdateBackFill(context,"EHiddenDanger"); 
	      // The back-fill on EHiddenDanger runs after the F save and whatever ZGFS holds. The
	      // history detail rows are read from the caller's document, not from F.
	      DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
		    // beforeFirst is called only when there are rows. On an empty table next() returns
		    // false, and nothing is updated.
		    if ((!detail.isEmpty()) && (detail.size() > 0)) {
		      detail.beforeFirst();
		    }
		  // Each detail row triggers its own UPDATE. For example, three rows mean three
		  // statements.
		  while (detail.next()) {
			      // Each MXOID names a PM_AQSCQRDetail row that is marked solved individually.
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2 where OID = ?";
			      db.execPrepareUpdate(update, new Object[] {safeOID});
		  }
		  
	}
	
	// 创建安全履职G
		public static void HiddenDangerCheckGNew(DefaultContext context) throws Throwable {
	
		  // This step runs on an F document. Its header is the source, and the new G mirrors F's
		  // fields.
		  Document document = context.getDocument();
	      // The F header is read at its current row, and that row supplies OID, BZBILLID, BillID
	      // and the copied texts.
	      DataTable dataTable = document.get("HiddenDangerCheckFHead");//隐患排查的整改方式选择模式2时，才创建F和G单据
	      MidVE ve = context.getVE();
	      IMetaFactory metaFactory = ve.getMetaFactory();
	      // 新建一个单据，监督管理员选择模式2的单据，新增G表的单据
	      MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerCheckG"); // 新增的G的单据
	      Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	      tgtDocument.setNew();
	      DataTable tgtDataTable = tgtDocument.get("HiddenDangerCheckGHead");
	    
	      // Today's date becomes the BillDate of G.
	      Long nowDate = GetNowDate(false);

	      	// The G number uses the GCZG prefix argument and is requested before the ZGFS test.
	      	// Like in F creation, a number is fetched even when G is not created.
	      	String newNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerCheckGHead","GCZG");
	      	
	      // 整改闭环模式：判断是否选择模式2
	      if (dataTable.getString("ZGFS").equals("2")) {
	    	  			// The same ZGFS "2" gate as in F creation applies here, and a null ZGFS
	    	  			// throws. On any other value G is skipped, but F is still back-filled.
	    	  			tgtDataTable.setString("No", newNo);

			            tgtDataTable.setLong("BillDate", nowDate);
			            // G also starts with SFWC and IsNowSolve at 1 and IsSuperviseHandle at 2.
			            // UpdateHiddenDangerCheckG later flips these.
			            tgtDataTable.setInt("SFWC", Integer.valueOf(1)); // 是否完成打勾
			            tgtDataTable.setInt("IsNowSolve", Integer.valueOf(1)); // 是否完成勾
			            tgtDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2)); // 监督管理员处理
		            
			            tgtDataTable.setString("ZGBH", dataTable.getString("No"));
			            tgtDataTable.setLong("Number", dataTable.getLong("Number"));
			            tgtDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
			            tgtDataTable.setLong("dep", dataTable.getLong("dep"));
			            tgtDataTable.setString("Type", dataTable.getString("Type"));
			            tgtDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
			            tgtDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
			            // BillID passes unchanged from the source, through F, into G. A final
			            // back-fill on G can then still reach the original notice row.
			            tgtDataTable.setInt("BillID", dataTable.getInt("BillID"));
			            // FCBILLID links G to the F header's OID, and BZBILLID is carried over
			            // from F, so G points back to both earlier documents.
			            tgtDataTable.setInt("FCBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
			            tgtDataTable.setInt("BZBILLID", dataTable.getInt("BZBILLID"));
			            tgtDataTable.setString("JCYS", dataTable.getString("JCYS"));
			            tgtDataTable.setString("JCNR", dataTable.getString("JCNR"));
			            tgtDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
			            tgtDataTable.setString("Problems", dataTable.getString("Problems"));
			            tgtDataTable.setString("Rectification", dataTable.getString("Rectification"));
			            // Unlike in F creation, G copies RectificationGL from RectificationGL, and
			            // it also brings over the two cause-analysis texts.
			            tgtDataTable.setString("RectificationGL", dataTable.getString("RectificationGL")); // 改为赋值需原因为
			            tgtDataTable.setString("CausesAnalysis", dataTable.getString("CausesAnalysis")); // 事故根本原因分析
			            tgtDataTable.setString("CausesAnalysisGL", dataTable.getString("CausesAnalysisGL")); // 赋值需原因为
			            tgtDataTable.setString("Remark", dataTable.getString("Remark"));
			            tgtDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
			            tgtDataTable.setLong("GY", dataTable.getLong("GY"));
			          
			            // G gets LY 2, the same source code as F.
			            tgtDataTable.setInt("LY", Integer.valueOf(2)); // 安全监督-安全问题隐患排查，发起生成G单据
			            
			            DefaultContext tgtContext = new DefaultContext(context);
			            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
			            // After the save, the F header is back-filled as finished. G creation does
			            // not touch the history detail rows, which the F step already updated.
			            saveData.save(tgtContext);
  }// 安全履职模式中，整改方式确定为模式2才创建G
	      
		 //回填,修改隐患排查的整改时间/修改EHD照片子表的安全问题清单
		  UpdateBackFill(context,"HiddenDangerCheckFHead"); 

		  	
	}
	
	
	// 回填安全履职G，并将其单据状态改为已关闭
	public static void UpdateHiddenDangerCheckG(DefaultContext context) throws Throwable {
		
             //回填,修改隐患排查的整改时间/修改EHD照片子表的=安全问题清单
		UpdateBackFill(context,"HiddenDangerCheckGHead");
		
	    // UpdateBackFill has already written to this table's first-row OID. The status update
	    // below then targets a row by the OID read next, in a separate statement.
	    Document document = context.getDocument();
		// This reads the same HiddenDangerCheckGHead table that the back-fill used.
		DataTable head = document.get("HiddenDangerCheckGHead");
		
		  //G保存修改枚举：单据状态为已关闭
	      Long oid = head.getLong("OID");
		      // Status 10 marks the G document as closed.
		      String sql = "update HiddenDangerCheckGHead set Status = 10 where OID = ?";
		      context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
			
	}
	
	
	//如果选择'完成闭环',转台为：已完成
	//如果选择‘不需要闭环’，转台为：不需要闭环
	public static void UpdateHiddenDangerChecks(DefaultContext context) throws Throwable {
		
		// This method closes a checks document according to its ZGFS mode. With ZGFS "2" it
		// escalates by creating a new checks document one level higher. With ZGFS "1" or "3" it
		// only writes status codes.
		Document document = context.getDocument();
		 // newContext serves only to hand out the new OID. The save itself goes through a separate
		 // tgtContext in each branch.
		 DefaultContext newContext = new DefaultContext(context);
	     // The new OID is taken up front, even when no document ends up being created. It becomes
	     // both OID and SOID, so the new header is its own source row.
	     Long newOID = null;
	     newOID = newContext.applyNewOID();
		  DataTable dataTable = document.get("HiddenDangerChecksHead");
		  Long oid = dataTable.getLong("OID");
		  // billID selects the notice row in PM_AQSCQRDetail whose RectStatus is set in every
		  // branch.
		  Integer billID = dataTable.getInt("BillID");
		  // Level is compared as a string only inside the ZGFS "2" branch, and a null Level throws
		  // there.
		  String level = dataTable.getString("Level");
		  // This OID selects the LeadCheckFromNewDetail row whose DangerCheckSrcStatus follows the
		  // same code as the header.
		  Long SafeCheckRecordOID = dataTable.getLong("SafeCheckRecordDtlOID");
		  
		  IDBManager db = context.getDBManager();
		  MidVE ve = context.getVE();
		  IMetaFactory metaFactory = ve.getMetaFactory();
		  // 整改方式是模式2时，生成的安全管理员单据
	      MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerChecks");//新增的安全管理员单据
	      Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	      tgtDocument.setNew();
	      DataTable tgtDataTable = tgtDocument.get("HiddenDangerChecksHead");
	      // Today's date becomes the BillDate of the escalated document.
	      Long nowDate = GetNowDate(false);
	      
	      // All three numbers are requested on every call, before the ZGFS and Level branches.
	      // Only one of the first two is used, and the third result is discarded.
	      String newFNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerChecksHead","FCZG");
	      String newGNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerChecksHead","GCZG");
	      SafetyProductionPlan.getNewNo(context,"HiddenDangerChecksHead","BZZG");
	      
	    //根据整改方式的不同，修改单据状态
	      if (dataTable.getString("ZGFS").equals("2")) {
	    	  		//===根据整改级别，确定修改指定单据的OID====	         
			    if (level.equals("1")) { //整改级别1，班组长验收，创建安全管理员单据
			    			
			    	 // Setting OID and SOID to the pre-allocated id fixes the new document's
			    	 // identity before it is saved.
			    	 tgtDataTable.setLong("OID", newOID);
				     tgtDataTable.setLong("SOID", newOID); 
							
				     // Level "1" takes the FCZG number and level "2" takes the GCZG number. The
				     // number the branch does not take is left unused.
				     tgtDataTable.setString("No", newFNo);  
					 tgtDataTable.setString("ZGBH", dataTable.getString("No"));
					 
					 tgtDataTable.setLong("BillDate", nowDate);
					 tgtDataTable.setLong("Number", dataTable.getLong("Number"));
					 tgtDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
				     tgtDataTable.setLong("dep", dataTable.getLong("dep"));
				     tgtDataTable.setString("Type", dataTable.getString("Type"));
				       
				     tgtDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
				     tgtDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
	       
		            
				     // BZBILLID stores the source checks OID narrowed to int. The escalated
				     // document therefore links back only while that OID fits in an int.
				     tgtDataTable.setInt("BZBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
		            
				     tgtDataTable.setString("JCYS", dataTable.getString("JCYS"));
				     tgtDataTable.setString("JCNR", dataTable.getString("JCNR"));
				     tgtDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
		              
				     tgtDataTable.setString("Problems", dataTable.getString("Problems"));
				     tgtDataTable.setString("Rectification", dataTable.getString("Rectification"));
		           
				     tgtDataTable.setString("RectificationGL", dataTable.getString("RectificationGL")); // 改为赋值需原因为
				     tgtDataTable.setString("Remark", dataTable.getString("Remark"));
				     tgtDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
				     
				     tgtDataTable.setLong("GY", dataTable.getLong("GY"));
				     tgtDataTable.setLong("GLGL", dataTable.getLong("GLGL"));
				     tgtDataTable.setLong("ZgDate", dataTable.getLong("ZgDate"));
				     tgtDataTable.setLong("ClassTeamLeader", dataTable.getLong("ClassTeamLeader"));
				     tgtDataTable.setLong("ConfirmPeople", dataTable.getLong("ConfirmPeople"));
				        
				       tgtDataTable.setString("JCName", dataTable.getString("JCName"));
				       // Escalation raises the level by one. A source at Level "1" yields JCJB "2"
				       // and Level 2 with LY 3, and a source at Level "2" yields JCJB "1" and
				       // Level 3 with LY 2.
				       tgtDataTable.setString("JCJB","2");//级别2：安全管理员发起
				     
				       tgtDataTable.setLong("CPMC", dataTable.getLong("CPMC"));
				       tgtDataTable.setString("CheckProject", dataTable.getString("CheckProject"));
				       tgtDataTable.setString("NOTE", dataTable.getString("NOTE"));
				       tgtDataTable.setString("beizhu", dataTable.getString("beizhu"));
				       tgtDataTable.setString("RectificationBZ", dataTable.getString("RectificationBZ"));
				       tgtDataTable.setLong("GX", dataTable.getLong("GX"));
				       tgtDataTable.setLong("WCDate", dataTable.getLong("WCDate"));
				       
				       tgtDataTable.setLong("SSDW", dataTable.getLong("SSDW"));
				       tgtDataTable.setLong("Post", dataTable.getLong("Post"));
				       tgtDataTable.setLong("SSBZ", dataTable.getLong("SSBZ"));
				       tgtDataTable.setLong("BZ", dataTable.getLong("BZ"));
				       tgtDataTable.setLong("FCFZR", dataTable.getLong("FCFZR"));
				       tgtDataTable.setLong("SJJCR", dataTable.getLong("SJJCR"));
				       
				       tgtDataTable.setString("CausesAnalysis", dataTable.getString("CausesAnalysis")); // 事故根本原因分析
				       tgtDataTable.setString("CausesAnalysisGL", dataTable.getString("CausesAnalysisGL")); // 赋值需原因为
				                
		                // YJZT, SFWC and IsNowSolve start at 1, so the escalated document opens
		                // unfinished.
		                tgtDataTable.setInt("YJZT", Integer.valueOf(1)); 
		                tgtDataTable.setInt("SFWC", Integer.valueOf(1)); 
		                tgtDataTable.setInt("IsNowSolve", Integer.valueOf(1));
		                tgtDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2));
		                // LY 3 marks a document raised from level 1. The level-2 branch uses LY 2
		                // instead.
		                tgtDataTable.setInt("LY", Integer.valueOf(3));
		                tgtDataTable.setInt("Level", Integer.valueOf(2)); //级别2：安全管理员发起
		                
		                // Both branches start the new document at Status 2300, while the current
		                // header moves to 88 below.
		                tgtDataTable.setInt("Status", Integer.valueOf(2300)); 

			            DefaultContext tgtContext = new DefaultContext(context);
			            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
			            saveData.save(tgtContext);
			    		
			    }else if (level.equals("2")) {   //整改级别2，安全管理员验收，创建监督管理员单据
			    	
			    	// In the level "2" branch, the escalated document gets the same pre-allocated
			    	// OID as its SOID.
			    	tgtDataTable.setLong("OID", newOID);
				    tgtDataTable.setLong("SOID", newOID); 
							
				    // The level-2 escalation uses the GCZG number requested above.
				    tgtDataTable.setString("No", newGNo);  
					tgtDataTable.setString("ZGBH", dataTable.getString("No"));
				      
					tgtDataTable.setLong("BillDate", nowDate);
					tgtDataTable.setLong("Number", dataTable.getLong("Number"));
					tgtDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
				    tgtDataTable.setLong("dep", dataTable.getLong("dep"));
				    tgtDataTable.setString("Type", dataTable.getString("Type"));
				       
				    tgtDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
				    tgtDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
	               
				    tgtDataTable.setInt("BZBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
			            
				    tgtDataTable.setString("JCYS", dataTable.getString("JCYS"));
				    tgtDataTable.setString("JCNR", dataTable.getString("JCNR"));
				    tgtDataTable.setLong("SJJCR", dataTable.getLong("SJJCR"));
				              
				    tgtDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
	              
				    tgtDataTable.setString("Problems", dataTable.getString("Problems"));
				    tgtDataTable.setString("Rectification", dataTable.getString("Rectification"));
			           
				    tgtDataTable.setString("RectificationGL", dataTable.getString("RectificationGL")); // 改为赋值需原因为
				    tgtDataTable.setString("Remark", dataTable.getString("Remark"));
				    tgtDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
				     
				    tgtDataTable.setLong("GY", dataTable.getLong("GY"));
				    tgtDataTable.setLong("GLGL", dataTable.getLong("GLGL"));
				    tgtDataTable.setLong("ZgDate", dataTable.getLong("ZgDate"));
				    tgtDataTable.setLong("ClassTeamLeader", dataTable.getLong("ClassTeamLeader"));
				    tgtDataTable.setLong("ConfirmPeople", dataTable.getLong("ConfirmPeople"));
				        
				       tgtDataTable.setString("JCName", dataTable.getString("JCName"));
				       // JCJB "1" here goes with Level 3 below, the reverse of the level-1
				       // branch's JCJB "2" with Level 2.
				       tgtDataTable.setString("JCJB","1");	
				       
				       tgtDataTable.setLong("CPMC", dataTable.getLong("CPMC"));
				       tgtDataTable.setString("CheckProject", dataTable.getString("CheckProject"));
				       tgtDataTable.setString("NOTE", dataTable.getString("NOTE"));
				       tgtDataTable.setString("beizhu", dataTable.getString("beizhu"));
				       tgtDataTable.setString("RectificationBZ", dataTable.getString("RectificationBZ"));
				       tgtDataTable.setLong("GX", dataTable.getLong("GX"));
				       tgtDataTable.setLong("WCDate", dataTable.getLong("WCDate"));
				       
				       tgtDataTable.setLong("SSDW", dataTable.getLong("SSDW"));
				       tgtDataTable.setLong("Post", dataTable.getLong("Post"));
				       tgtDataTable.setLong("SSBZ", dataTable.getLong("SSBZ"));
				       tgtDataTable.setLong("BZ", dataTable.getLong("BZ"));
				       tgtDataTable.setLong("FCFZR", dataTable.getLong("FCFZR"));
				       
				       tgtDataTable.setString("CausesAnalysis", dataTable.getString("CausesAnalysis")); // 事故根本原因分析
				       tgtDataTable.setString("CausesAnalysisGL", dataTable.getString("CausesAnalysisGL")); // 赋值需原因为
		                  
		                tgtDataTable.setInt("YJZT", Integer.valueOf(1)); 
		                tgtDataTable.setInt("SFWC", Integer.valueOf(1)); 
		                tgtDataTable.setInt("IsNowSolve", Integer.valueOf(1));
		                tgtDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2));
		                // In this branch LY is 2, while the level-1 branch used 3.
		                tgtDataTable.setInt("LY", Integer.valueOf(2));
		                tgtDataTable.setInt("Level", Integer.valueOf(3)); //级别3：监督管理员发起
		                tgtDataTable.setInt("Status", Integer.valueOf(2300));

			            DefaultContext tgtContext = new DefaultContext(context);
			            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
			            saveData.save(tgtContext);
			    }
			    
			    // With any Level other than "1" or "2", nothing is created, yet the detail,
			    // header, notice and lead updates below still apply code 88.
			    DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
			    if ((!detail.isEmpty()) && (detail.size() > 0)) {
			      detail.beforeFirst();
			    }
			    while (detail.next()) {
			      Long safeOID = detail.getLong("MXOID");
			      // Each history detail row gets both IsNowSolve 2 and the same RectStatus code as
			      // the header, 88 in this branch.
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=88 where OID = ?";
			      db.execPrepareUpdate(update, new Object[] { safeOID});
			    }
	    		
	    	    //更新安全管理员单据对应的整改流程状态
	    	    String sql = "update HiddenDangerChecksHead set Status = 88 where OID = ?";
	     		// 88 is the closing code for ZGFS "2", whether or not a new document was created.
	     		context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
	     		
	     		 // 把安全问题通知单的整改状态修改为安全管理员单据的整改状态
	     		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=88 where oid = ?";
	     		// The notice row takes the same code as the header, so the two stay in step.
	     		context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	     		
	     		// 监督管理员 发起安全履职时，整改状态改变
	     		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=88 where OID = ?";
	     			      // The lead-check row also takes 88, so the three status fields match
	     			      // after this branch.
	     			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
	     		
	      }else if (dataTable.getString("ZGFS").equals("1")) {     //整改方式模式1.1直接验收+不需要闭环
	    	    //更新安全管理员单据对应的整改流程状态
	    	    String sql = "update HiddenDangerChecksHead set Status = 66 where OID = ?";
	     		// Each ZGFS mode maps to one code, written alike to the header, the notice row,
	     		// the lead row and every detail row. "2" gives 88, "1" gives 66 and "3" gives 44.
	     		// Any other value writes no status at all.
	     		context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
	     		
	     		 // 把安全问题通知单的整改状态修改为直接验收的状态
	     		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=66 where oid = ?";
	     		// The notice row takes 66, the code for direct acceptance.
	     		context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	     		
	     		// 监督管理员 发起安全履职时，整改状态改变
	     		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=66 where OID = ?";
	     			      // The lead-check row takes the same 66 as the header.
	     			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
	     		
	     		//更新隐患排查依据子表的是否完成和单据状态
			    DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
			    if ((!detail.isEmpty()) && (detail.size() > 0)) {
			      detail.beforeFirst();
			    }
			    while (detail.next()) {
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=66 where OID = ?";
			      // In mode "1", each detail row is set to IsNowSolve 2 and RectStatus 66.
			      db.execPrepareUpdate(update, new Object[] { safeOID});
			    }
	     		
	      }else if (dataTable.getString("ZGFS").equals("3")) {        //整改方式模式1.2整改完成+不需要闭环
	    	    //更新安全管理员单据对应的整改流程状态
	    	    String sql = "update HiddenDangerChecksHead set Status = 44 where OID = ?";
	     		// Mode "3" writes 44 to the header.
	     		context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
	     		
	     		 // 把安全问题通知单的整改状态修改为整改完成的状态
	     		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=44 where oid = ?";
	     		// The notice row takes 44, matching the header.
	     		context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	    		
	     		// 监督管理员 发起安全履职时，整改状态改变
	     		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=44 where OID = ?";
	     			      // The lead-check row takes 44.
	     			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
	     		
	     		//更新隐患排查依据子表的是否完成和单据状态
			    DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
			    if ((!detail.isEmpty()) && (detail.size() > 0)) {
			      detail.beforeFirst();
			    }
			    while (detail.next()) {
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=44 where OID = ?";
			      // After the branches, UpdateBackFill runs for every ZGFS value, even one that
			      // matched no branch. It stamps the header finished and sets IsNowSolve 2 on the
			      // BillID notice row.
			      db.execPrepareUpdate(update, new Object[] { safeOID});
			    }

	      }
	      //回填,修改隐患排查的整改时间/修改EHD照片子表的=安全问题清单
		UpdateBackFill(context,"HiddenDangerChecksHead");
	}

	//发起安全隐患排查时，改变单据状态
	//已发起
	public static void UpdateHiddenDangerStatus(DefaultContext context) throws Throwable {
		 // This runs when a check is launched. It writes the same status to four places and does
		 // not back-fill the header.
		 Document document = context.getDocument();
		 DataTable dataTable = document.get("HiddenDangerChecksHead");
		  // The OID is read at the table's current row, with no first() call.
		  Long oid = dataTable.getLong("OID");
		  // BillID selects the notice row that receives RectStatus 55.
		  Integer billID = dataTable.getInt("BillID");
		  
		  // Status 55 marks the check as launched. The same code goes to the notice row, the
		  // LeadCheckFromNewDetail row and every MXOID detail row.
		  String sql = "update HiddenDangerChecksHead set Status = 55 where OID = ?";
		  context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
		  
		  // 把安全问题通知单的整改状态修改为安全管理员单据的整改状态
 		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=55 where oid = ?";
 		      context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
 		      
		  // This OID selects the LeadCheckFromNewDetail row that receives code 55.
		  Long SafeCheckRecordOID = dataTable.getLong("SafeCheckRecordDtlOID");
 		// 监督管理员 发起安全履职时，整改状态改变
 		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=55 where OID = ?";
 			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
 			      
 		 // The history detail rows are iterated the same way as in the other methods.
 		 DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
		    if ((!detail.isEmpty()) && (detail.size() > 0)) {
		      detail.beforeFirst();
		    }
		    while (detail.next()) {
		      Long safeOID = detail.getLong("MXOID");
		      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=55 where OID = ?";
		      // Each MXOID row is set to IsNowSolve 2 and RectStatus 55 in its own statement.
		      context.getDBManager().execPrepareUpdate(update, new Object[] { safeOID});
		    }
	
	}
	
	// 删除安全隐患排查时，改变安全问题清单单据状态
	public static void deleteAQSCQR(DefaultContext context) throws Throwable {
			 // This runs when a check is deleted. Only the notice row is touched, and the header
			 // and detail rows are left alone.
			 Document document = context.getDocument();
			 DataTable dataTable = document.get("HiddenDangerChecksHead");
			 dataTable.getLong("OID");
			 // BillID is the only value the update uses.
			 Integer billID = dataTable.getInt("BillID");
			  
			  // 把安全问题通知单的整改状态修改为空（去掉整改流程单号）
	 		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=NULL,RectNo=NULL where oid = ?";
	 		      // Nulling both RectStatus and RectNo detaches the notice row from the deleted
	 		      // rectification flow.
	 		      context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	}
	
	
	// 获取危险元素，重大危险源
	public static DataTable getDangerElement(DefaultContext context) throws Throwable {
		// The result is fetched from the shared detail table, keyed by one header chosen in SQL.
		context.getDocument();
		// The subquery picks the newest header, by highest oid, with LightType 1 and Status 2400,
		// so all returned rows come from that single header. If none match, the result is empty.
		String sql = "select DangerElement from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==1 and Status==2400 order by oid desc limit 1)";
		// The query has no placeholders, so it takes an empty argument array.
		return context.getDBManager().execPrepareQuery(sql, new Object[0]);
	}

	// 获取三大现场安全管理措施
	public static DataTable getsafeMeasure(DefaultContext context) throws Throwable {
		// This method differs from getDangerElement only in returning the safeMeasure column.
		context.getDocument();
		String sql = "select safeMeasure from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==1 and Status==2400 order by oid desc limit 1)";
		// The query takes no parameters and returns one column from the newest LightType 1 header.
		return context.getDBManager().execPrepareQuery(sql, new Object[0]);
	}

	// 获取危险元素，五大现场安全管理措施
	public static DataTable getDangerElement2(DefaultContext context) throws Throwable {
		// This is the LightType 2 counterpart of getDangerElement.
		context.getDocument();
		// This is the same as getDangerElement but for LightType 2 headers.
		String sql = "select DangerElement from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==2 and Status==2400 order by oid desc limit 1)";
		return context.getDBManager().execPrepareQuery(sql, new Object[0]);
	}

	// 获取三大现场安全管理措施
	public static DataTable getsafeMeasure2(DefaultContext context) throws Throwable {
		// This is the LightType 2 counterpart of getsafeMeasure.
		context.getDocument();
		// This is the same as getsafeMeasure but for LightType 2 headers.
		String sql = "select safeMeasure from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==2 and Status==2400 order by oid desc limit 1)";
		return context.getDBManager().execPrepareQuery(sql, new Object[0]);
	}

}
