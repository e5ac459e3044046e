/*
 * Raises supervision bills on a schedule for hidden-danger checks that are still open past their
 * rectification date. The job opens a context with no user session and queries
 * HiddenDangerChecksHead twice, once for level 3 rows and once for level 2 rows. For each match it
 * builds and saves a new SuperviseHandleForm document, numbered through
 * SafetyProductionPlan.getNewNo. After each save it flags the source row IsSuperviseHandle = 1,
 * which keeps later runs from raising a second bill for it, and at the end it logs how many bills
 * were made.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.oa.util.CommonSessionUtils;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class SMBackgroundTasks implements IStaticMethodByNameExtServiceWrapper {

	private static final Logger logger = LoggerFactory.getLogger(SMBackgroundTasks.class);

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	/**
	 * The schedule comes from the iicp.sm.backgroundTasks.scheduled.cron property, so it is
	 * changed in configuration rather than in this code.
	 */
	@Scheduled(cron = "${iicp.sm.backgroundTasks.scheduled.cron}")
	public static void cronExecution() throws Throwable {
		logger.info("后台任务JOB开始执行 :" + DATE_FORMAT.format(new Date()));
		
		// All queries, saves and updates below go through the context passed to this callback,
		// which runs without a user session.
		CommonSessionUtils.runWithContextNoSession(null, (context) -> {
			int count = 0;
			MidVE ve = context.getVE();
			IMetaFactory metaFactory = ve.getMetaFactory();
			MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("SuperviseHandleForm");
			
			IDBManager db = context.getDBManager();
			Date date=new Date();
			// Dates are handled as yyyyMMdd numbers, so comparing them as numbers gives the same
			// order as comparing the days.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
			// new Date()为获取当前系统时间
			Long nowDate=Long.valueOf(df.format(new Date()));  
			// Three days is 259,200,000 ms, which still fits in an int, so the product does not
			// overflow; only checks whose ZgDate is strictly before the day three days back are
			// picked up.
			Long superviseDate=Long.valueOf(df.format(new Date(date.getTime()-3*24*60*60*1000)));
			
			
			// 公司级别
			String getNotSupervise = "select * from HiddenDangerChecksHead where IsSuperviseHandle !=1 and Status=55 and level=3  and ZgDate < ?";
			// 获得逾期的需要督办的业务单	
			DataTable factoryHead = db.execPrepareQuery(getNotSupervise,new Object[] {superviseDate});
			// Level 3 checks raise a bill with Level 2 and CheckLevel 1 and also copy Pdep into
			// Department; the level 2 loop below uses Level 1 and CheckLevel 2 and sets no
			// Department.
			factoryHead.beforeFirst();
			while(factoryHead.next()) {
				// 生成督办单及单号
				Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
				tgtDocument.setNew();
				DataTable newSuperviseBill = tgtDocument.get("SuperviseHandleFormHead");
				String No = SafetyProductionPlan.getNewNo(context, "SuperviseHandleFormHead", "DBDH");
				
				newSuperviseBill.setString("No", No);
				newSuperviseBill.setLong("CheckOid", factoryHead.getLong("OID"));	
				newSuperviseBill.setLong("BillDate",factoryHead.getLong("BillDate"));
				// TimeLimit is today's yyyyMMdd value, while RectifiTime keeps the overdue ZgDate
				// taken from the check.
				newSuperviseBill.setLong("TimeLimit", nowDate);
				newSuperviseBill.setLong("Person", factoryHead.getLong("FCFZR"));
				newSuperviseBill.setLong("SuperviseHandleDep", factoryHead.getLong("dep"));
				newSuperviseBill.setLong("Department", factoryHead.getLong("Pdep"));
				newSuperviseBill.setString("HiddenDocumentNum", factoryHead.getString("No"));
				newSuperviseBill.setInt("Level", 2);
				newSuperviseBill.setLong("SubUnit", factoryHead.getLong("SSDW"));
				newSuperviseBill.setLong("SubPost", factoryHead.getLong("Post"));
				newSuperviseBill.setLong("ClassGroup", factoryHead.getLong("SSBZ"));
				newSuperviseBill.setString("CheckItem", factoryHead.getString("CheckProject"));
				newSuperviseBill.setString("Problem", factoryHead.getString("NOTE"));
				newSuperviseBill.setString("Remark", factoryHead.getString("beizhu"));
				newSuperviseBill.setInt("CheckLevel", 1);
				newSuperviseBill.setString("CheckType", factoryHead.getString("JCJB"));
				
				newSuperviseBill.setLong("RectifiTime", factoryHead.getLong("ZgDate"));
				newSuperviseBill.setLong("BranchFacPerson", factoryHead.getLong("FCFZR"));
				newSuperviseBill.setString("Reason", "逾期三天未整改");
				
				
				DefaultContext tgtContext = new DefaultContext(context);
				
				// The save comes before the source update, so if the save throws, the update line
				// is not reached and the check stays unflagged for the next run.
				SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
				saveData.save(tgtContext);
				// 修改源单
				String update = "UPDATE HiddenDangerChecksHead set IsSuperviseHandle = 1 where OID = ?";
				// The IsSuperviseHandle != 1 filter in both queries relies on this flag to stop a
				// duplicate bill on the next run.
				db.execPrepareUpdate(update, new Object[] {factoryHead.getLong("OID")});
				++count;
			}
			
			String getNotSuperviseF = "select * from HiddenDangerChecksHead where IsSuperviseHandle !=1 and Status=55 and level=2 and ZgDate < ?";
			// Uses the same three-day cutoff as the company-level query above.
			DataTable branchHead = db.execPrepareQuery(getNotSuperviseF,new Object[] {superviseDate});
			branchHead.beforeFirst();
			while(branchHead.next()) {
				
				// 生成督办单及单号
				Document tgtDocument = DocumentUtil.newDocument(tgtMetaDataObject);
				tgtDocument.setNew();
				DataTable newSuperviseBill = tgtDocument.get("SuperviseHandleFormHead");
				String No = SafetyProductionPlan.getNewNo(context, "SuperviseHandleFormHead", "DBDH");
				
				newSuperviseBill.setString("No", No);
				newSuperviseBill.setLong("CheckOid", branchHead.getLong("OID"));
				newSuperviseBill.setLong("BillDate", branchHead.getLong("BillDate"));
				newSuperviseBill.setLong("TimeLimit", nowDate);	
				newSuperviseBill.setLong("Person", branchHead.getLong("FCFZR"));
				newSuperviseBill.setLong("SuperviseHandleDep", branchHead.getLong("dep"));
				newSuperviseBill.setString("HiddenDocumentNum", branchHead.getString("No"));
				newSuperviseBill.setInt("Level", 1);
				newSuperviseBill.setLong("SubUnit", branchHead.getLong("SSDW"));
				newSuperviseBill.setLong("SubPost", branchHead.getLong("Post"));
				newSuperviseBill.setLong("ClassGroup", branchHead.getLong("SSBZ"));	
				newSuperviseBill.setString("CheckItem", branchHead.getString("CheckProject"));
				newSuperviseBill.setString("Problem", branchHead.getString("NOTE"));
				newSuperviseBill.setString("Remark", branchHead.getString("beizhu"));
				newSuperviseBill.setInt("CheckLevel", 2);
				newSuperviseBill.setString("CheckType", branchHead.getString("JCJB"));
				newSuperviseBill.setLong("RectifiTime", branchHead.getLong("ZgDate"));
				newSuperviseBill.setLong("BranchFacPerson", branchHead.getLong("FCFZR"));
				newSuperviseBill.setString("Reason", "逾期三天未整改");
				
				
				
				DefaultContext tgtContext = new DefaultContext(context);
				
				
				
				SaveData saveData = new SaveData(tgtMetaDataObject, null, tgtDocument);
				saveData.save(tgtContext);
				
				// 修改源单
				String update = "UPDATE HiddenDangerChecksHead set IsSuperviseHandle = 1 where OID = ?";
				db.execPrepareUpdate(update, new Object[] {branchHead.getLong("OID")});
				++count;
			}
			
			
		
			// The count covers the bills from both loops.
			logger.info("本次督办单共生成了: " + " " + count + " 条");
			
			return count;
		});
		logger.info("后台任务JOB执行完成 :" + DATE_FORMAT.format(new Date()));
	}
	
}
