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

public class Escalation implements IStaticMethodByNameExtServiceWrapper {

	//给当前时间赋值
	 public static  Long GetNowDate(Boolean isYY) {
		  Date d = new Date();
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
		  Document document = context.getDocument();
	      DataTable head = document.get(tableName);
	      Long nowDate = GetNowDate(false);
	      
	      // The OID and BillID are read from the first row of the header table, whatever row was
	      // current before.
	      head.first();
	      Long oid = head.getLong("OID");
	      
	      IDBManager db = context.getDBManager();
	      // tableName is concatenated into the SQL, so it must be a real table name that has
	      // IsNowSolve, SFWC and WCDate columns. Only OID and WCDate are bound as parameters.
	      String sql = "UPDATE "+tableName+" set IsNowSolve=2 , SFWC=2 , WCDate = ? where OID = ?";
	      db.execPrepareUpdate(sql, new Object[] { nowDate ,oid});
	   // BillID（安全监督-安全问题通知单）的IsNowSolve也要改成2
	      head.first();
	      Integer billID = head.getInt("BillID");
	      // A null or non-positive BillID skips the notice update, so a header with no source
	      // notice still completes.
	      if (billID != null && billID > 0) {
	    	  String sql1 = "UPDATE PM_AQSCQRDetail set IsNowSolve=2 where oid = ?";
		      db.execPrepareUpdate(sql1, new Object[] { billID});
	      }
	     
	}
	
	// 创建安全履职F
	public static void HiddenDangerCheckFNew(DefaultContext context) throws Throwable {
		  Document document = context.getDocument();
	      DataTable dataTable = document.get("EHiddenDanger");
	      IDBManager db = context.getDBManager();
	      MidVE ve = context.getVE();
	      IMetaFactory metaFactory = ve.getMetaFactory();
	      // 新建一个单据，监督管理员长期整改方式的单据，新增F表的单据
	      MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerCheckF"); // 新增的F的单据
	      Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	      tgtDocument.setNew();
	      DataTable srcDataTable = tgtDocument.get("HiddenDangerCheckFHead");
	    
	      Long nowDate = GetNowDate(false);

      	  // The number is requested before the ZGFS check, so it is fetched even when no F
      	  // document is created.
      	  String newNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerCheckFHead","FCZG");
	      // 整改闭环模式：判断是否选择模式2
	      if (dataTable.getString("ZGFS").equals("2")) {
	    	  		srcDataTable.setString("No", newNo);
			        srcDataTable.setString("ZGBH", dataTable.getString("No"));
		            srcDataTable.setLong("BillDate", nowDate);
		            srcDataTable.setLong("Number", dataTable.getLong("Number"));
		            srcDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
		            srcDataTable.setLong("dep", dataTable.getLong("dep"));
		            srcDataTable.setString("Type", dataTable.getString("Type"));
		            srcDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
		            srcDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
		            srcDataTable.setInt("BillID", dataTable.getInt("BillID"));
		            // The long OID is narrowed to int, so it must fit in an int or the stored link
		            // will not match the source row.
		            srcDataTable.setInt("BZBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
		            srcDataTable.setString("JCYS", dataTable.getString("JCYS"));
		            srcDataTable.setString("JCNR", dataTable.getString("JCNR"));
		            srcDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
		            srcDataTable.setString("Problems", dataTable.getString("Problems"));
		            srcDataTable.setString("Rectification", dataTable.getString("Rectification"));
		            // F fills RectificationGL from the source Rectification column, while G and
		            // the checks document copy RectificationGL itself.
		            srcDataTable.setString("RectificationGL", dataTable.getString("Rectification")); // 改为赋值需原因为
		            srcDataTable.setString("Remark", dataTable.getString("Remark"));
		            srcDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
		            srcDataTable.setLong("GY", dataTable.getLong("GY"));
		            
		            srcDataTable.setInt("SFWC", Integer.valueOf(1)); // 是否完成打勾
		            srcDataTable.setInt("IsNowSolve", Integer.valueOf(1)); // 是否完成勾
		            srcDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2)); // 监督管理员处理
		            srcDataTable.setInt("LY", Integer.valueOf(2)); // 隐患排查
		            
		            // The target document is saved through a context derived from the caller's, so
		            // the caller's own document stays on context.
		            DefaultContext tgtContext = new DefaultContext(context);
		            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
		            saveData.save(tgtContext);
	      }// 安全履职模式中，整改方式确定为模式2才创建F
	      
	      //回填,修改隐患排查的整改时间/修改EHD照片子表的安全问题清单
	      UpdateBackFill(context,"EHiddenDanger"); 
	      DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
		    // beforeFirst is called only when there are rows. On an empty table next() returns
		    // false, and nothing is updated.
		    if ((!detail.isEmpty()) && (detail.size() > 0)) {
		      detail.beforeFirst();
		    }
		  while (detail.next()) {
			      // Each MXOID names a PM_AQSCQRDetail row that is marked solved individually.
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2 where OID = ?";
			      db.execPrepareUpdate(update, new Object[] {safeOID});
		  }
		  
	}
	
	// 创建安全履职G
		public static void HiddenDangerCheckGNew(DefaultContext context) throws Throwable {
	
		  Document document = context.getDocument();
	      DataTable dataTable = document.get("HiddenDangerCheckFHead");//隐患排查的整改方式选择模式2时，才创建F和G单据
	      MidVE ve = context.getVE();
	      IMetaFactory metaFactory = ve.getMetaFactory();
	      // 新建一个单据，监督管理员选择模式2的单据，新增G表的单据
	      MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerCheckG"); // 新增的G的单据
	      Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	      tgtDocument.setNew();
	      DataTable srcDataTable = tgtDocument.get("HiddenDangerCheckGHead");
	    
	      Long nowDate = GetNowDate(false);

	      	String newNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerCheckGHead","GCZG");
	      	
	      // 整改闭环模式：判断是否选择模式2
	      if (dataTable.getString("ZGFS").equals("2")) {
	    	  			srcDataTable.setString("No", newNo);

			            srcDataTable.setLong("BillDate", nowDate);
			            srcDataTable.setInt("SFWC", Integer.valueOf(1)); // 是否完成打勾
			            srcDataTable.setInt("IsNowSolve", Integer.valueOf(1)); // 是否完成勾
			            srcDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2)); // 监督管理员处理
		            
			            srcDataTable.setString("ZGBH", dataTable.getString("No"));
			            srcDataTable.setLong("Number", dataTable.getLong("Number"));
			            srcDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
			            srcDataTable.setLong("dep", dataTable.getLong("dep"));
			            srcDataTable.setString("Type", dataTable.getString("Type"));
			            srcDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
			            srcDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
			            srcDataTable.setInt("BillID", dataTable.getInt("BillID"));
			            // FCBILLID links G to the F header's OID, and BZBILLID is carried over
			            // from F, so G points back to both earlier documents.
			            srcDataTable.setInt("FCBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
			            srcDataTable.setInt("BZBILLID", dataTable.getInt("BZBILLID"));
			            srcDataTable.setString("JCYS", dataTable.getString("JCYS"));
			            srcDataTable.setString("JCNR", dataTable.getString("JCNR"));
			            srcDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
			            srcDataTable.setString("Problems", dataTable.getString("Problems"));
			            srcDataTable.setString("Rectification", dataTable.getString("Rectification"));
			            srcDataTable.setString("RectificationGL", dataTable.getString("RectificationGL")); // 改为赋值需原因为
			            srcDataTable.setString("CausesAnalysis", dataTable.getString("CausesAnalysis")); // 事故根本原因分析
			            srcDataTable.setString("CausesAnalysisGL", dataTable.getString("CausesAnalysisGL")); // 赋值需原因为
			            srcDataTable.setString("Remark", dataTable.getString("Remark"));
			            srcDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
			            srcDataTable.setLong("GY", dataTable.getLong("GY"));
			          
			            srcDataTable.setInt("LY", Integer.valueOf(2)); // 安全监督-安全问题隐患排查，发起生成G单据
			            
			            DefaultContext tgtContext = new DefaultContext(context);
			            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
			            saveData.save(tgtContext);
  }// 安全履职模式中，整改方式确定为模式2才创建G
	      
		 //回填,修改隐患排查的整改时间/修改EHD照片子表的安全问题清单
		  UpdateBackFill(context,"HiddenDangerCheckFHead"); 

		  	
	}
	
	
	// 回填安全履职G，并将其单据状态改为已关闭
	public static void UpdateHiddenDangerCheckG(DefaultContext context) throws Throwable {
		
             //回填,修改隐患排查的整改时间/修改EHD照片子表的=安全问题清单
		UpdateBackFill(context,"HiddenDangerCheckGHead");
		
	    Document document = context.getDocument();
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
		
		Document document = context.getDocument();
		 DefaultContext newContext = new DefaultContext(context);
	     // The new OID is taken up front, even when no document ends up being created. It becomes
	     // both OID and SOID, so the new header is its own source row.
	     Long newOID = null;
	     newOID = newContext.applyNewOID();
		  DataTable dataTable = document.get("HiddenDangerChecksHead");
		  Long oid = dataTable.getLong("OID");
		  Integer billID = dataTable.getInt("BillID");
		  String level = dataTable.getString("Level");
		  Long SafeCheckRecordOID = dataTable.getLong("SafeCheckRecordDtlOID");
		  
		  IDBManager db = context.getDBManager();
		  MidVE ve = context.getVE();
		  IMetaFactory metaFactory = ve.getMetaFactory();
		  // 整改方式是模式2时，生成的安全管理员单据
	      MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerChecks");//新增的安全管理员单据
	      Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
	      tgtDocument.setNew();
	      DataTable srcDataTable = tgtDocument.get("HiddenDangerChecksHead");
	      Long nowDate = GetNowDate(false);
	      
	      // All three numbers are requested on every call, before the ZGFS and Level branches.
	      // Only one of the first two is used, and the third result is discarded.
	      String newNo = SafetyProductionPlan.getNewNo(context,"HiddenDangerChecksHead","FCZG");
	      String newNo1 = SafetyProductionPlan.getNewNo(context,"HiddenDangerChecksHead","GCZG");
	      SafetyProductionPlan.getNewNo(context,"HiddenDangerChecksHead","BZZG");
	      
	    //根据整改方式的不同，修改单据状态
	      if (dataTable.getString("ZGFS").equals("2")) {
	    	  		//===根据整改级别，确定修改指定单据的OID====	         
			    if (level.equals("1")) { //整改级别1，班组长验收，创建安全管理员单据
			    			
			    	 srcDataTable.setLong("OID", newOID);
				     srcDataTable.setLong("SOID", newOID); 
							
				     srcDataTable.setString("No", newNo);  
					 srcDataTable.setString("ZGBH", dataTable.getString("No"));
					 
					 srcDataTable.setLong("BillDate", nowDate);
					 srcDataTable.setLong("Number", dataTable.getLong("Number"));
					 srcDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
				     srcDataTable.setLong("dep", dataTable.getLong("dep"));
				     srcDataTable.setString("Type", dataTable.getString("Type"));
				       
				     srcDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
				     srcDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
	       
		            
				     srcDataTable.setInt("BZBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
		            
				     srcDataTable.setString("JCYS", dataTable.getString("JCYS"));
				     srcDataTable.setString("JCNR", dataTable.getString("JCNR"));
				     srcDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
		              
				     srcDataTable.setString("Problems", dataTable.getString("Problems"));
				     srcDataTable.setString("Rectification", dataTable.getString("Rectification"));
		           
				     srcDataTable.setString("RectificationGL", dataTable.getString("RectificationGL")); // 改为赋值需原因为
				     srcDataTable.setString("Remark", dataTable.getString("Remark"));
				     srcDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
				     
				     srcDataTable.setLong("GY", dataTable.getLong("GY"));
				     srcDataTable.setLong("GLGL", dataTable.getLong("GLGL"));
				     srcDataTable.setLong("ZgDate", dataTable.getLong("ZgDate"));
				     srcDataTable.setLong("ClassTeamLeader", dataTable.getLong("ClassTeamLeader"));
				     srcDataTable.setLong("ConfirmPeople", dataTable.getLong("ConfirmPeople"));
				        
				       srcDataTable.setString("JCName", dataTable.getString("JCName"));
				       srcDataTable.setString("JCJB","2");//级别2：安全管理员发起
				     
				       srcDataTable.setLong("CPMC", dataTable.getLong("CPMC"));
				       srcDataTable.setString("CheckProject", dataTable.getString("CheckProject"));
				       srcDataTable.setString("NOTE", dataTable.getString("NOTE"));
				       srcDataTable.setString("beizhu", dataTable.getString("beizhu"));
				       srcDataTable.setString("RectificationBZ", dataTable.getString("RectificationBZ"));
				       srcDataTable.setLong("GX", dataTable.getLong("GX"));
				       srcDataTable.setLong("WCDate", dataTable.getLong("WCDate"));
				       
				       srcDataTable.setLong("SSDW", dataTable.getLong("SSDW"));
				       srcDataTable.setLong("Post", dataTable.getLong("Post"));
				       srcDataTable.setLong("SSBZ", dataTable.getLong("SSBZ"));
				       srcDataTable.setLong("BZ", dataTable.getLong("BZ"));
				       srcDataTable.setLong("FCFZR", dataTable.getLong("FCFZR"));
				       srcDataTable.setLong("SJJCR", dataTable.getLong("SJJCR"));
				       
				       srcDataTable.setString("CausesAnalysis", dataTable.getString("CausesAnalysis")); // 事故根本原因分析
				       srcDataTable.setString("CausesAnalysisGL", dataTable.getString("CausesAnalysisGL")); // 赋值需原因为
				                
		                srcDataTable.setInt("YJZT", Integer.valueOf(1)); 
		                srcDataTable.setInt("SFWC", Integer.valueOf(1)); 
		                srcDataTable.setInt("IsNowSolve", Integer.valueOf(1));
		                srcDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2));
		                srcDataTable.setInt("LY", Integer.valueOf(3));
		                srcDataTable.setInt("Level", Integer.valueOf(2)); //级别2：安全管理员发起
		                
		                // Both branches start the new document at Status 2300, while the current
		                // header moves to 88 below.
		                srcDataTable.setInt("Status", Integer.valueOf(2300)); 

			            DefaultContext tgtContext = new DefaultContext(context);
			            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
			            saveData.save(tgtContext);
			    		
			    }else if (level.equals("2")) {   //整改级别2，安全管理员验收，创建监督管理员单据
			    	
			    	srcDataTable.setLong("OID", newOID);
				    srcDataTable.setLong("SOID", newOID); 
							
				    srcDataTable.setString("No", newNo1);  
					srcDataTable.setString("ZGBH", dataTable.getString("No"));
				      
					srcDataTable.setLong("BillDate", nowDate);
					srcDataTable.setLong("Number", dataTable.getLong("Number"));
					srcDataTable.setLong("AskPeople", dataTable.getLong("AskPeople"));
				    srcDataTable.setLong("dep", dataTable.getLong("dep"));
				    srcDataTable.setString("Type", dataTable.getString("Type"));
				       
				    srcDataTable.setLong("JCDate", dataTable.getLong("JCDate"));
				    srcDataTable.setString("ClassificationDanger", dataTable.getString("ClassificationDanger"));
	               
				    srcDataTable.setInt("BZBILLID", Integer.valueOf(dataTable.getLong("OID").intValue()));
			            
				    srcDataTable.setString("JCYS", dataTable.getString("JCYS"));
				    srcDataTable.setString("JCNR", dataTable.getString("JCNR"));
				    srcDataTable.setLong("SJJCR", dataTable.getLong("SJJCR"));
				              
				    srcDataTable.setString("DocumentNumberJ", dataTable.getString("DocumentNumberJ"));
	              
				    srcDataTable.setString("Problems", dataTable.getString("Problems"));
				    srcDataTable.setString("Rectification", dataTable.getString("Rectification"));
			           
				    srcDataTable.setString("RectificationGL", dataTable.getString("RectificationGL")); // 改为赋值需原因为
				    srcDataTable.setString("Remark", dataTable.getString("Remark"));
				    srcDataTable.setString("ZGQX", dataTable.getString("ZGQX"));
				     
				    srcDataTable.setLong("GY", dataTable.getLong("GY"));
				    srcDataTable.setLong("GLGL", dataTable.getLong("GLGL"));
				    srcDataTable.setLong("ZgDate", dataTable.getLong("ZgDate"));
				    srcDataTable.setLong("ClassTeamLeader", dataTable.getLong("ClassTeamLeader"));
				    srcDataTable.setLong("ConfirmPeople", dataTable.getLong("ConfirmPeople"));
				        
				       srcDataTable.setString("JCName", dataTable.getString("JCName"));
				       srcDataTable.setString("JCJB","1");	
				       
				       srcDataTable.setLong("CPMC", dataTable.getLong("CPMC"));
				       srcDataTable.setString("CheckProject", dataTable.getString("CheckProject"));
				       srcDataTable.setString("NOTE", dataTable.getString("NOTE"));
				       srcDataTable.setString("beizhu", dataTable.getString("beizhu"));
				       srcDataTable.setString("RectificationBZ", dataTable.getString("RectificationBZ"));
				       srcDataTable.setLong("GX", dataTable.getLong("GX"));
				       srcDataTable.setLong("WCDate", dataTable.getLong("WCDate"));
				       
				       srcDataTable.setLong("SSDW", dataTable.getLong("SSDW"));
				       srcDataTable.setLong("Post", dataTable.getLong("Post"));
				       srcDataTable.setLong("SSBZ", dataTable.getLong("SSBZ"));
				       srcDataTable.setLong("BZ", dataTable.getLong("BZ"));
				       srcDataTable.setLong("FCFZR", dataTable.getLong("FCFZR"));
				       
				       srcDataTable.setString("CausesAnalysis", dataTable.getString("CausesAnalysis")); // 事故根本原因分析
				       srcDataTable.setString("CausesAnalysisGL", dataTable.getString("CausesAnalysisGL")); // 赋值需原因为
		                  
		                srcDataTable.setInt("YJZT", Integer.valueOf(1)); 
		                srcDataTable.setInt("SFWC", Integer.valueOf(1)); 
		                srcDataTable.setInt("IsNowSolve", Integer.valueOf(1));
		                srcDataTable.setInt("IsSuperviseHandle", Integer.valueOf(2));
		                srcDataTable.setInt("LY", Integer.valueOf(2));
		                srcDataTable.setInt("Level", Integer.valueOf(3)); //级别3：监督管理员发起
		                srcDataTable.setInt("Status", Integer.valueOf(2300));

			            DefaultContext tgtContext = new DefaultContext(context);
			            SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
			            saveData.save(tgtContext);
			    }
			    
			    DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
			    if ((!detail.isEmpty()) && (detail.size() > 0)) {
			      detail.beforeFirst();
			    }
			    while (detail.next()) {
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=88 where OID = ?";
			      db.execPrepareUpdate(update, new Object[] { safeOID});
			    }
	    		
	    	    //更新安全管理员单据对应的整改流程状态
	    	    String sql = "update HiddenDangerChecksHead set Status = 88 where OID = ?";
	     		context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
	     		
	     		 // 把安全问题通知单的整改状态修改为安全管理员单据的整改状态
	     		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=88 where oid = ?";
	     		context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	     		
	     		// 监督管理员 发起安全履职时，整改状态改变
	     		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=88 where OID = ?";
	     			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
	     		
	      }else if (dataTable.getString("ZGFS").equals("1")) {     //整改方式模式1.1直接验收+不需要闭环
	    	    //更新安全管理员单据对应的整改流程状态
	    	    String sql = "update HiddenDangerChecksHead set Status = 66 where OID = ?";
	     		context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
	     		
	     		 // 把安全问题通知单的整改状态修改为直接验收的状态
	     		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=66 where oid = ?";
	     		context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	     		
	     		// 监督管理员 发起安全履职时，整改状态改变
	     		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=66 where OID = ?";
	     			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
	     		
	     		//更新隐患排查依据子表的是否完成和单据状态
			    DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
			    if ((!detail.isEmpty()) && (detail.size() > 0)) {
			      detail.beforeFirst();
			    }
			    while (detail.next()) {
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=66 where OID = ?";
			      db.execPrepareUpdate(update, new Object[] { safeOID});
			    }
	     		
	      }else if (dataTable.getString("ZGFS").equals("3")) {        //整改方式模式1.2整改完成+不需要闭环
	    	    //更新安全管理员单据对应的整改流程状态
	    	    String sql = "update HiddenDangerChecksHead set Status = 44 where OID = ?";
	     		context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
	     		
	     		 // 把安全问题通知单的整改状态修改为整改完成的状态
	     		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=44 where oid = ?";
	     		context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	    		
	     		// 监督管理员 发起安全履职时，整改状态改变
	     		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=44 where OID = ?";
	     			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
	     		
	     		//更新隐患排查依据子表的是否完成和单据状态
			    DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
			    if ((!detail.isEmpty()) && (detail.size() > 0)) {
			      detail.beforeFirst();
			    }
			    while (detail.next()) {
			      Long safeOID = detail.getLong("MXOID");
			      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=44 where OID = ?";
			      db.execPrepareUpdate(update, new Object[] { safeOID});
			    }

	      }
	      //回填,修改隐患排查的整改时间/修改EHD照片子表的=安全问题清单
		UpdateBackFill(context,"HiddenDangerChecksHead");
	}

	//发起安全隐患排查时，改变单据状态
	//已发起
	public static void UpdateHiddenDangerStatus(DefaultContext context) throws Throwable {
		 Document document = context.getDocument();
		 DataTable dataTable = document.get("HiddenDangerChecksHead");
		  Long oid = dataTable.getLong("OID");
		  Integer billID = dataTable.getInt("BillID");
		  
		  // Status 55 marks the check as launched. The same code goes to the notice row, the
		  // LeadCheckFromNewDetail row and every MXOID detail row.
		  String sql = "update HiddenDangerChecksHead set Status = 55 where OID = ?";
		  context.getDBManager().execPrepareUpdate(sql, new Object[] { oid});
		  
		  // 把安全问题通知单的整改状态修改为安全管理员单据的整改状态
 		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=55 where oid = ?";
 		      context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
 		      
		  Long SafeCheckRecordOID = dataTable.getLong("SafeCheckRecordDtlOID");
 		// 监督管理员 发起安全履职时，整改状态改变
 		String sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=55 where OID = ?";
 			      context.getDBManager().execPrepareUpdate(sqlLead, new Object[] { SafeCheckRecordOID});
 			      
 		 DataTable detail = document.get("HiddenDangerCheckDtl"); // 安全监督-历史问题
		    if ((!detail.isEmpty()) && (detail.size() > 0)) {
		      detail.beforeFirst();
		    }
		    while (detail.next()) {
		      Long safeOID = detail.getLong("MXOID");
		      String update = "UPDATE PM_AQSCQRDetail set IsNowSolve=2,RectStatus=55 where OID = ?";
		      context.getDBManager().execPrepareUpdate(update, new Object[] { safeOID});
		    }
	
	}
	
	// 删除安全隐患排查时，改变安全问题清单单据状态
	public static void deleteAQSCQR(DefaultContext context) throws Throwable {
			 Document document = context.getDocument();
			 DataTable dataTable = document.get("HiddenDangerChecksHead");
			 dataTable.getLong("OID");
			 Integer billID = dataTable.getInt("BillID");
			  
			  // 把安全问题通知单的整改状态修改为空（去掉整改流程单号）
	 		String sql1 = "UPDATE PM_AQSCQRDetail set RectStatus=NULL,RectNo=NULL where oid = ?";
	 		      context.getDBManager().execPrepareUpdate(sql1, new Object[] { billID});
	}
	
	
	// 获取危险元素，重大危险源
	public static DataTable getDangerElement(DefaultContext context) throws Throwable {
		context.getDocument();
		// The subquery picks the newest header, by highest oid, with LightType 1 and Status 2400,
		// so all returned rows come from that single header. If none match, the result is empty.
		String SQL4AssetsType = "select DangerElement from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==1 and Status==2400 order by oid desc limit 1)";
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, new Object[0]);
		return assetsTypeQuery;
	}

	// 获取三大现场安全管理措施
	public static DataTable getsafeMeasure(DefaultContext context) throws Throwable {
		context.getDocument();
		String SQL4AssetsType = "select safeMeasure from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==1 and Status==2400 order by oid desc limit 1)";
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, new Object[0]);
		return assetsTypeQuery;
	}

	// 获取危险元素，五大现场安全管理措施
	public static DataTable getDangerElement2(DefaultContext context) throws Throwable {
		context.getDocument();
		// This is the same as getDangerElement but for LightType 2 headers.
		String SQL4AssetsType = "select DangerElement from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==2 and Status==2400 order by oid desc limit 1)";
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, new Object[0]);
		return assetsTypeQuery;
	}

	// 获取三大现场安全管理措施
	public static DataTable getsafeMeasure2(DefaultContext context) throws Throwable {
		context.getDocument();
		// This is the same as getsafeMeasure but for LightType 2 headers.
		String SQL4AssetsType = "select safeMeasure from SafeLsDetail where soid = (select oid from SafeLsHead where LightType==2 and Status==2400 order by oid desc limit 1)";
		DataTable assetsTypeQuery = context.getDBManager().execPrepareQuery(SQL4AssetsType, new Object[0]);
		return assetsTypeQuery;
	}

}
