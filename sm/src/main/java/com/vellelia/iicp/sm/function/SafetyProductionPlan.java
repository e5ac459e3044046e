/*
 * Static methods exposed through IStaticMethodByNameExtServiceWrapper for safety planning and
 * inspection, which read and write through the caller's DefaultContext, its Document and its
 * IDBManager. CreateExecution turns plan lines into new SafetyPlanExecution documents numbered by
 * getNewNo. justSubmit later sets such a row's Status to 10, and PlanExecution summarises
 * executions per responsible unit into the PlanExecutionView table, counting Status 10 as
 * concluded. LeadChecktoHiddenDangerG creates hidden-danger documents from flagged inspection
 * detail rows and writes their keys back to those rows. Dates are mostly carried as yyyyMMdd
 * numbers held in Long values.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SafetyProductionPlan implements IStaticMethodByNameExtServiceWrapper {
    /**
     *查询某个值
     */
   public static Object dbQueryValue(DefaultContext context, String sql ,String param ) throws Throwable {
       IDBManager dbManager = context.getDBManager();
       DataTable dataTable = null;
       // An empty param runs the SQL with no bind values. Otherwise param is split on commas and
       // each piece binds, as a String, to the next placeholder, so "5,7" fills two placeholders
       // with "5" and "7". param must not be null, and a single value cannot contain a comma.
       if("".equals(param)){
           dataTable = dbManager.execPrepareQuery(sql);
       }
       else{
           List<String> result = Arrays.asList(param.split(","));
           Object[] paramValues = result.toArray();
           dataTable = dbManager.execPrepareQuery(sql,paramValues);
       }
       Object value = null;
       // Only the first column of the first row is returned; an empty result gives null.
       dataTable.beforeFirst();
       if(dataTable.next()){
           value = dataTable.getObject(0);
       }
       else {
           value = null;
       }
       return value;
   }

    /**
     *查询技术文件的格式
     */
    public static Long dbSafetyProductPlan1(DefaultContext context, Long name ) throws Throwable {
        IDBManager dbManager = context.getDBManager();
        String sql = "select ClassGroup from SinceStandardBasicInforHead where name=?";
        DataTable dataTable = dbManager.execPrepareQuery(sql,name);
        dataTable.beforeFirst();
        int i=1;
        ArrayList<Object> arrayList = new ArrayList<>();
        Long  classGroup = 0L;
        // Every matching row overwrites classGroup, so the result is the ClassGroup of the last
        // row read, or 0 when no row has this name.
        while (dataTable.next()){
            classGroup = dataTable.getLong("ClassGroup");
            i++;
            arrayList.add(classGroup);
        }
        return classGroup;
    }

    /**
     * 保存后插入系统信息表
     * @param context 上下文对象
     * @param TableKey 表名
     * @param DocumentContent 单据内容
     */
    public  static  void  Saveafter(DefaultContext context,String TableKey,String DocumentContent)throws  Throwable{
        Document doc = null;
        doc= context.getDocument();
        IDBManager dbManager = context.getDBManager();
        // Nothing is recorded when the document has no table under TableKey.
        if (doc.get(TableKey) == null) {
            return;
        }
        String DocumentNo = doc.get(TableKey).getString("DocumentNumber");
        Long HOID = doc.get(TableKey).getLong("OID");
        Long Creator = doc.get(TableKey).getLong("Creator");
        Date CreateTime = doc.get(TableKey).getDateTime("CreateTime");
        // The form key comes from the document's data object, and DocumentName is that form's
        // caption taken from the metadata factory.
        String formkey=context.getDocument().getMetaDataObject().getKey();
        String DocumentName=context.getVE().getMetaFactory().getMetaForm(formkey).getCaption();

        StringBuilder sqlCount = new StringBuilder();
        /*先查询是否已存在 formkey 与 HOID 相同的记录，存在则不再插入
         */
        sqlCount.append("select count(*) as qty from PMidtableHead ");
        sqlCount.append(" where formkey = ?");
        sqlCount.append(" and HOID = ?");
        // The insert is skipped when a row with the same formkey and HOID already exists, so
        // repeated saves of one document leave a single PMidtableHead row.
        DataTable dataTable = dbManager.execPrepareQuery(sqlCount.toString(), formkey, HOID);
        int qty = dataTable.getInt("qty");
        if(qty == 0){
            String sql = "insert into PMidtableHead (HOID,DocumentNo,Creator,CreateTime,DocumentContent,formkey,DocumentName ) values(?,?,?,?,?,?,?) ";
            dbManager.execPrepareUpdate(sql,HOID, DocumentNo,Creator,CreateTime, DocumentContent,formkey,DocumentName);
        }
    }

    /**
     * 计划提报时生成计划执行
     *
     * @param context
     *            上下文对象
     * @throws Throwable
     */
    public static void CreateExecution(DefaultContext context, Long oid) throws Throwable {
        String sql = null, sql1 = null;
        MidVE ve = context.getVE();
        IMetaFactory metaFactory = ve.getMetaFactory();
        IDBManager dbManager = context.getDBManager();
        // Each SafetyProductPlanTotal row whose soid equals the plan oid becomes one
        // SafetyPlanExecution document; the ESafetyProductPlan row with that oid supplies only
        // PlanName.
        sql = "select * from SafetyProductPlanTotal where soid = ?";
        sql1 = "select * from ESafetyProductPlan where oid = ?";
        DataTable safetyProductPlanTotal = dbManager.execPrepareQuery(sql, oid);
        DataTable eSafetyProductPlan = dbManager.execPrepareQuery(sql1, oid);
        safetyProductPlanTotal.beforeFirst();
        eSafetyProductPlan.getLong("Operator");
        while (safetyProductPlanTotal.next())
        {
            // 单据操作
            MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("SafetyPlanExecution");
            Document document = DocumentUtil.newDocument(tgtMetaDataObject);
            document.setNew();
            // 表头操作
            DataTable dataTable = document.get("SafetyPlanExecution");
            // getNewNo counts rows already in SafetyPlanExecution with today's JHZX prefix, so
            // each number depends on the executions stored before it, including those committed
            // earlier in this loop.
            String No  = getNewNo(context,"SafetyPlanExecution","JHZX");
            String WorkProject = safetyProductPlanTotal.getString("WorkProject");
            Long   JobNature = safetyProductPlanTotal.getLong("JobNature");
            String Work = safetyProductPlanTotal.getString("Work");
            String Taol = safetyProductPlanTotal.getString("Taol");
            Long   ZRUnit = safetyProductPlanTotal.getLong("ZRUnit");
            Long   ZRPerson = safetyProductPlanTotal.getLong("ZRPerson");
            // EntTime is copied as a Long, and PlanExecution later parses it with the yyyyMMdd
            // pattern.
            Long   StartDate = safetyProductPlanTotal.getLong("StartDate");
            Long   EntTime = safetyProductPlanTotal.getLong("EntTime");
            String  planName =eSafetyProductPlan.getString("PlanName");
            dataTable.setLong("JobNature", JobNature);
            dataTable.setString("No", No);
            dataTable.setString("WorkProject", WorkProject);
            dataTable.setString("Work", Work);
            dataTable.setString("Taol", Taol);
            dataTable.setLong("ZRUnit", ZRUnit);
            // The plan line's ZRPerson is stored in the execution's ZRPlanPerson field.
            dataTable.setLong("ZRPlanPerson",ZRPerson);
            dataTable.setLong("StartDate", StartDate);
            dataTable.setLong("EntTime", EntTime);
            dataTable.setString("PlanName", planName);

            // 保存单据
            DefaultContext saveContext = new DefaultContext(context);
            // Saving runs in a child DefaultContext built from the caller's, and the caller's
            // context is committed after every document, so executions saved before a failing row
            // stay committed.
            SaveData save = new SaveData(tgtMetaDataObject, null, document);
            save.save(saveContext);
            context.commit();
        }
    }

    /**
     * 判断所填oid是否存在空值
     *
     * @param context
     *            上下文对象
     * @param oid
     *            数据库中查询到的单据oid
     * @return 如果存在空值返回false
     */
    public static boolean IsOIDNull(DefaultContext context, Long oid) throws Throwable {
        // Returns true only for a positive oid; null, zero and negative values all give false.
        if (oid != null && oid > 0)
            return true;
        else {
            return false;
        }
    }

    /**
     * 按责任部门统计该单位的安全计划数量
     * @param context
     *            上下文对象
     */


    public static Object PlanExecution(DefaultContext context) throws Throwable {
        IDBManager db = context.getDBManager();

        String sql1 = "",sql2= "";
        StringBuffer sqlBuffer1 = new StringBuffer("select *,CONCAT(CONVERT(DECIMAL(18,0), c.ConcludTheMatter / c.projectApproval *100),'%') as ConcludMatterRatio from (" +
                "select *,(p1.projectApproval-p2.Doing) as ConcludTheMatter from ("+
                "SELECT" +
                " COUNT(*) AS projectApproval," +
                " ZRUnit AS Department" +
                " FROM" +
                " SafetyPlanExecution a" +
                " GROUP BY a.ZRUnit) p1,"+
                "(SELECT" +
                " COUNT(*) AS Doing," +
                " ZRUnit" +
                " FROM" +
                " SafetyPlanExecution" +
                " WHERE Status != 10 OR ISNULL(STATUS)" +
                " GROUP BY" +
                " ZRUnit) p2" +
                " where p1.Department = p2.ZRUnit )c");
        String trueSql = " SELECT *, CONCAT( CONVERT ( DECIMAL ( 18, 0 ), c.ConcludTheMatter / c.projectApproval * 100 ), '%' ) AS ConcludMatterRatio  FROM ( SELECT *,( p1.projectApproval - p2.Doing ) AS ConcludTheMatter FROM ( SELECT COUNT(*) AS projectApproval, ZRUnit AS Department FROM SafetyPlanExecution a GROUP BY a.ZRUnit ) p1,( SELECT COUNT(*) AS Doing, ZRUnit FROM SafetyPlanExecution WHERE STATUS != 10 OR ISNULL( STATUS ) GROUP BY ZRUnit ) p2 WHERE p1.Department = p2.ZRUnit ) c ";

        // projectApproval counts every execution per ZRUnit, and Doing counts those whose Status
        // is not 10 or is null. The LEFT JOIN with COALESCE keeps units where every row is at 10,
        // giving them a ConcludTheMatter equal to the total. The ratio divides concluded by total,
        // rounds to four places, scales by 100 and appends a percent sign. For example, 8 plans
        // with 2 not at 10 give 6/8 = 0.75, shown as 75 with trailing decimals and a percent sign.
        String summarySql = "SELECT *, CONCAT( round(CONVERT ( DECIMAL ( 18, 2 ), c.ConcludTheMatter )/CONVERT ( DECIMAL ( 18, 2 ),  c.projectApproval ),4) * CONVERT ( DECIMAL ( 18, 2 ),  100 ), '%' ) AS ConcludMatterRatio " +
                "FROM( SELECT *,( p1.projectApproval - COALESCE(p2.Doing,0) ) AS ConcludTheMatter FROM( " +
                "SELECT COUNT(*) AS projectApproval, ZRUnit AS Department FROM SafetyPlanExecution a " +
                "GROUP BY a.ZRUnit ) p1 LEFT JOIN ( SELECT COUNT(*) AS Doing, ZRUnit FROM SafetyPlanExecution " +
                "WHERE STATUS != 10 OR ISNULL( STATUS ) GROUP BY ZRUnit) p2 ON p1.Department = p2.ZRUnit ) c";
        DataTable tableZRUnit = db.execPrepareQuery(summarySql);
        tableZRUnit.beforeFirst();
        //创建用于汇总统计结果的临时表
        DataTable dt = getNewDataTable();
        // Each summary row yields one dt row; that unit's executions are then fetched and scanned
        // to count overdue and soon-due plans.
        while (tableZRUnit.next())
        {
            //插入一行
            dt.append();
            //查询该责任部门的全部计划执行
            sql1 = "select * from SafetyPlanExecution where ZRUnit = "+tableZRUnit.getLong("Department");
            DataTable unitPlans = DBUtil.execPrepareQuery(sql1);
            sql2 = " SELECT COUNT(*) AS ToTimeOut, ZRUnit AS ZRUnit FROM SafetyPlanExecution a WHERE TIMESTAMPDIFF( DAY, StartDate, NOW()) < 30 AND ZRUnit ="+tableZRUnit.getLong("Department")+" GROUP BY a.ZRUnit";
            //统计该部门近30天内开始的计划数
            DataTable recentCount = DBUtil.execPrepareQuery(sql2);
            int overTime = 0 ;
            int toTimeOut = 0;
            Date d = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = dateFormat.format(d);
            // nowTime is today as a yyyyMMdd number. EntTime uses the same digit layout, so
            // comparing the two as Longs orders them by date.
            Long nowTime = Long.valueOf(date);
            if( !unitPlans.isEmpty() && unitPlans.size() > 0)
            {
                unitPlans.beforeFirst();
                while (unitPlans.next())
                {
                    Integer status = unitPlans.getInt("Status");
                    Long endTime = unitPlans.getLong("EntTime");
                    // day is the whole number of days from today to EntTime when EntTime lies in
                    // the future, and 0 otherwise. Both dates parse to midnight, so dividing by
                    // 86,400,000 ms gives days, and rounding absorbs a daylight-saving hour.
                    long day = endTime > nowTime ? Math.round((dateFormat.parse(endTime + "").getTime() - dateFormat.parse(date).getTime()) / 86400000.0) : 0;
                    // A row not at Status 10 counts as overdue when today is past EntTime, or as
                    // about to time out when EntTime is one or two days ahead; a deadline of today
                    // falls in neither group. For example, an EntTime two days after today gives
                    // day 2 and adds one to ToTimeOut.
                    if(nowTime > endTime && status != 10)
                    {
                        overTime++;
                    }
                    else if (day>0 && day <3 && status != 10)
                    {
                        toTimeOut++;
                    }
                }
            }
            // The unit's totals and ratio come straight from the summary row; only ToTimeOut and
            // OverTime are counted in this method.
            dt.setLong("Department", tableZRUnit.getLong("Department"));
            dt.setInt("ProjectApproval", tableZRUnit.getInt("ProjectApproval"));
            dt.setInt("Doing", tableZRUnit.getInt("Doing"));
            dt.setInt("ConcludTheMatter", tableZRUnit.getInt("ConcludTheMatter"));
            dt.setInt("ToTimeOut", toTimeOut);
            dt.setInt("OverTime", overTime);
            dt.setString("ConcludMatterRatio", tableZRUnit.getString("ConcludMatterRatio"));
        }
        // Drops the empty placeholder row that getNewDataTable appended, leaving one row per unit.
        dt.delete(0);
        Document document = context.getDocument();
        // Rows are appended to the caller document's PlanExecutionView table after any rows it
        // already holds, and that same document is returned.
        DataTable dataTable = document.get("PlanExecutionView");
        dt.beforeFirst();
        while (dt.next())
        {
            dataTable.append();
            dataTable.setLong("Department", dt.getLong("Department"));
            dataTable.setInt("ProjectApproval", dt.getInt("ProjectApproval"));
            dataTable.setInt("Doing", dt.getInt("Doing"));
            dataTable.setInt("ConcludTheMatter", dt.getInt("ConcludTheMatter"));
            dataTable.setInt("ToTimeOut", dt.getInt("toTimeOut"));
            dataTable.setInt("OverTime", dt.getInt("overTime"));
            dataTable.setString("ConcludMatterRatio", dt.getString("ConcludMatterRatio"));
        }
        return document;
    }
    /**
     * Builds the in-memory table that PlanExecution fills, with one column per summary value, and
     * appends one empty row; the caller must remove that row, as PlanExecution does with
     * delete(0).
     */
    public static DataTable getNewDataTable()throws Throwable
    {
        DataTable dt = new DataTable();
        dt.addColumn( new ColumnInfo("Department",1010));
        dt.addColumn( new ColumnInfo("ProjectApproval",1001));
        dt.addColumn( new ColumnInfo("Doing",1001));
        dt.addColumn( new ColumnInfo("ConcludTheMatter",1001));
        dt.addColumn( new ColumnInfo("ToTimeOut",1001));
        dt.addColumn( new ColumnInfo("OverTime",1001));
        dt.addColumn( new ColumnInfo("ConcludMatterRatio",1002));
        dt.append();
        return dt;
    }

    public static void LeadChecktoHiddenDangerG(DefaultContext context)throws Throwable
    {
        MidVE ve = context.getVE();
        IMetaFactory metaFactory = ve.getMetaFactory();
        MetaDataObject tgtMetaDataObject = metaFactory.getDataObject("HiddenDangerChecks");
        IDBManager db = context.getDBManager();
        // Writes the new hidden-danger document's number, OID and status back into the detail row
        // it came from, storing the OID twice, in DangerCheckSrcOID and OIDson.
        StringBuffer update = new StringBuffer("UPDATE leadcheckfromnewdetail SET HiddenDangerChecksNo=?, DangerCheckSrcOID=?, DangerCheckSrcStatus=?, OIDson=? WHERE OID=?");
        Document doc = context.getDocument();
        DataTable leadCheckFrom = doc.get("LeadCheckFromNewHead");
        String sql = "select * from LeadCheckFromNewHead where DocumentNumber = ?";
        DataTable dataTable = db.execPrepareQuery(sql,leadCheckFrom.getString("DocumentNumber"));
        DataTable lcfnd = doc.get("LeadCheckFromNewDetail");
        lcfnd.beforeFirst();
        int i =0;
        while (lcfnd.next())
        {
            i++;
        }
        int count = i;
        lcfnd.beforeFirst();
        while (lcfnd.next())
        {
            // Only detail rows flagged with IsTrouble = 1 produce a HiddenDangerChecks document;
            // all other rows are left untouched.
            if(lcfnd.getInt("IsTrouble") == 1)
            {
                Document newDoc = DocumentUtil.newDocument(tgtMetaDataObject);
                newDoc.setNew();
                DataTable hiddenDangerCheckG = newDoc.get("HiddenDangerChecksHead");
                Date d = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Long date = Long.valueOf(dateFormat.format(d));
                Date checkDate1 = leadCheckFrom.getDateTime("CheckDate");
                String CheckDateString = dateFormat.format(checkDate1);
                // BillDate is today and JCDate is the head's CheckDate, both as yyyyMMdd numbers
                // held in Longs.
                hiddenDangerCheckG.setLong("BillDate", date);
                // The fixed Status 2300 is also what gets written back to the detail row as
                // DangerCheckSrcStatus.
                hiddenDangerCheckG.setInt("Status", 2300);
                hiddenDangerCheckG.setString("JCName", leadCheckFrom.getString("CheckNameStr"));
                hiddenDangerCheckG.setString("JCJB", "1");
                hiddenDangerCheckG.setString("Level", "3");
                hiddenDangerCheckG.setString("Type", TypeConvertor.toString(lcfnd.getInt("JCType")));
                hiddenDangerCheckG.setLong("SSDW", leadCheckFrom.getLong("Util"));
                hiddenDangerCheckG.setLong("dep", leadCheckFrom.getLong("LeadDepartment"));
                hiddenDangerCheckG.setLong("JCDate", Long.valueOf(dateFormat.format(leadCheckFrom.getDateTime("CheckDate"))));
                hiddenDangerCheckG.setLong("SJJCR", leadCheckFrom.getLong("CheckPerson"));
                hiddenDangerCheckG.setString("CheckProject", lcfnd.getString("CheckContent"));
                hiddenDangerCheckG.setString("JCYS", lcfnd.getString("CheckElements"));
                hiddenDangerCheckG.setString("JCNR", lcfnd.getString("CheckStandard"));
                hiddenDangerCheckG.setString("NOTE", lcfnd.getString("CheckCase"));
                hiddenDangerCheckG.setInt("LY", 4);
                hiddenDangerCheckG.setString("DepText", "是");
                hiddenDangerCheckG.setString("Problems", lcfnd.getString("HaveTrouble"));
                // The new record points back to its source through the head's No and OID, and
                // through the detail row's OID set just below.
                hiddenDangerCheckG.setString("SafeCheckRecordNo", leadCheckFrom.getString("No"));
                hiddenDangerCheckG.setLong("SafeCheckRecordOID",leadCheckFrom.getLong("OID"));
                //此处原单据的oid等于detailOID
                hiddenDangerCheckG.setLong("SafeCheckRecordDtlOID",lcfnd.getLong("OID"));
                hiddenDangerCheckG.setString("SFWC", "1");
                // A flagged row with empty HaveTrouble text gets no saved document and no
                // write-back. No is never set in this method, so the No written back is whatever
                // the header holds once save returns.
                if (hiddenDangerCheckG.getString("Problems") != null && !hiddenDangerCheckG.getString("Problems").equals("")) {
                    DefaultContext saveContext = new DefaultContext(context);
                    SaveData save = new SaveData(tgtMetaDataObject, null, newDoc);
                    save.save(saveContext);
                    db.execPrepareUpdate(update.toString(),hiddenDangerCheckG.getString("No"),hiddenDangerCheckG.getLong("OID"),hiddenDangerCheckG.getInt("Status"),hiddenDangerCheckG.getLong("OID"),lcfnd.getLong("OID"));
                }
            }
        }
        // One commit on the caller's DBManager at the end covers both the saved documents and the
        // write-back updates.
        db.commit();
    }

    /**
     * 根据部门查询负责人id，部门表时单据
     * @param context 上下文参数
     * @param oid 部门id
     * @return 返回负责人id
     * @throws Throwable 抛出异常
     */
    public static Long getPersonNo(DefaultContext context, Long oid) throws Throwable {
        IDBManager db = context.getDBManager();
        String sql = "select * from BK_Department where oid = ?";
        DataTable dataTable = db.execPrepareQuery(sql,oid);
        // Reads personInCharge from the result when any row matches; an OID with no department row
        // gives null.
        if (!dataTable.isEmpty()) {
            return dataTable.getLong("personInCharge");
        }
        return null;
    }

    public static void justSubmit(DefaultContext context) throws Throwable {
        String sql;
        Document document = context.getDocument();
        DataTable head = document.get("SafetyPlanExecution");
        // first() positions the header on its first row before OID is read. The update then sets
        // Status 10, the value PlanExecution counts as concluded; nothing is committed here.
        head.first();
        Long oid = head.getLong("OID");
        IDBManager db = context.getDBManager();
        sql = "UPDATE SafetyPlanExecution set Status=10 where OID = ?";
        db.execPrepareUpdate(sql,new Object[]{oid});
    }

    public  static void updateTime(DefaultContext context)throws Throwable
    {
        String sql,sqlLead,sql1;
        Document document = context.getDocument();
        // Closing a record takes three updates on the caller's DBManager: the header's Status to
        // 10, the source detail's DangerCheckSrcStatus to 10, and WCDate to today as a yyyyMMdd
        // number. No commit is issued here.
        DataTable head = document.get("HiddenDangerCheckGHead");
        head.first();
        Long oid = head.getLong("OID");
        // SafeCheckRecordDtlOID names the LeadCheckFromNewDetail row whose status follows this
        // header.
        Long safeCheckRecordDtlOID = head.getLong("SafeCheckRecordDtlOID");

        IDBManager db = context.getDBManager();
        sql = "UPDATE HiddenDangerCheckGHead set Status=10 where OID = ?";
        db.execPrepareUpdate(sql,new Object[]{oid});

        sqlLead = "UPDATE LeadCheckFromNewDetail set DangerCheckSrcStatus=10 where OID = ?";
        db.execPrepareUpdate(sqlLead,new Object[]{safeCheckRecordDtlOID});

        Date d = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String date = dateFormat.format(d);
        Long time = Long.valueOf(date);
        sql1 = "UPDATE HiddenDangerCheckGHead set WCDate = ? where OID = ?";
        db.execPrepareUpdate(sql1,new Object[]{time,oid});
    }
    /**
     * 根据指定格式生成编号
     * @param context 上下文对象
     * @param tableName 要查找的表格名称
     * @param prefix 编号前缀
     * @return 返回值
     */
    public  static  String getNewNo(DefaultContext context,String tableName,String prefix)throws  Throwable
    {
        Date d = new Date();
        // The date part uses yyMMdd, so a result is the prefix, six date digits and then the
        // sequence.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        String date = dateFormat.format(d);
        String preDate = prefix + date;
        IDBManager db = context.getDBManager();
        String sql = null;
        // tableName becomes part of the SQL text; only the prefix-and-date pattern is bound.
        sql = "select * from "+tableName+" where No like ?";
        DataTable existing = db.execPrepareQuery(sql, preDate + "%");
        // The sequence is one more than the number of rows whose No starts with the prefix plus
        // today's date, padded to three digits. For example, 4 matches give 005 and 42 give 043,
        // while 999 matches produce the four-digit 1000.
        int size = existing.size() + 1;
        String num = "";
        if (size < 10) {
            num = "00" + size;
        } else if (size < 100) {
            num = "0" + size;
        } else {
            num = size + "";
        }
        return prefix + date + num;
    }
    /**
     * 获取工器具设备字典
     * @param context   上下文参数
     * @return  返回NO1，内容1；NO2，内容2...
     * @throws Throwable    抛出异常
     */
    public static String GetEqmName(DefaultContext context) throws Throwable {
        //查找出审批表头
        Document document = context.getDocument();
        DataTable head = document.get("PM_AQSCQRWHHead");
        Long dep = head.getLong("DW");

        //查询该单位下的设备
        String sql = "select CONCAT(No,' ',Name) Name,No,EquipStatusID from EAM_AssetCard_H where DepartmentID = ?";
        // Equipment is looked up using the header's DW value as DepartmentID; the Name column
        // already joins No, a space and the stored name.
        DataTable comboxList = context.getDBManager().execPrepareQuery(sql,dep);
        //返回数据为No.1...n 或NULL
        if(comboxList.size() <=0) {
            // An empty result gives null rather than an empty string.
            return null;
        }
        // Entries are No and Name joined by a comma and separated by semicolons, with none after
        // the last, so two cards give "P1,P1 Pump;P2,P2 Fan".
        StringBuffer sBuffer = new StringBuffer("");
        for(int i=0;i<comboxList.size();i++){
            sBuffer.append(comboxList.getString(i,"No"));
            sBuffer.append(",");
            sBuffer.append(comboxList.getString(i,"Name") );
            if (i != comboxList.size()-1) {
                sBuffer.append(";");
            }
        }
        return sBuffer.toString();

    }

    /**
     * 将已生效且未过期的检查内容加载到明细表
     * @param context
     * @return 返回document
     * @throws Throwable
     */
    public static Object PutInfo(DefaultContext context) throws Throwable {
        Document document = context.getDocument();
        DataTable detail = document.get("LeadCheckFromNewDetail");
        // Selects the details of every check-content bill whose header status is 2400; the left
        // join can also return a header with no details as a row of null detail columns.
        String sql = "select d.* from CheckContentBillHead h left join CheckContentBillDetail d on d.soid=h.oid where h.status=2400";
        DataTable checkContent = context.getDBManager().execPrepareQuery(sql);
        // The detail table is emptied first, so each call replaces its rows instead of adding to
        // them.
        detail.clear();
        checkContent.beforeFirst();
        // i follows the cursor's row index so that getDateTime(i, ...) reads the current row. It
        // is advanced on both the skip path and the keep path to stay in step with next().
        int i=0;
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String timeNow = simpleDateFormat.format(date);
        while (checkContent.next()) {
            if (checkContent.getDateTime(i,"ExpirationDate")!=null)
            {
                String timeQuery = simpleDateFormat.format(checkContent.getDateTime(i,"ExpirationDate"));
                // A row is dropped only when its ExpirationDate is earlier than now and falls on
                // another day. A row expiring today, or with no expiration date, is kept;
                // Date.compareTo returns -1 for an earlier date.
                if(checkContent.getDateTime(i,"ExpirationDate").compareTo(date)==-1&&!timeNow.equals(timeQuery)){
                    i++;
                    continue;
                }
            }
            i++;
            detail.append();
            // Only the three text columns are copied into each new detail row.
            detail.setString("CheckContent",checkContent.getString("CheckContent"));
            detail.setString("CheckElements",checkContent.getString("CheckElements"));
            detail.setString("CheckStandard",checkContent.getString("CheckStandard"));
        }
        return document;
    }
}
