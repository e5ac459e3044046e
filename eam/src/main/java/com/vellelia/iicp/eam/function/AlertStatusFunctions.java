/*
 * Runs two scheduled background jobs that set alert statuses by comparing elapsed time or meter
 * use with configured limits. Each job runs in a context with no session, which CommonSessionUtils
 * supplies. The first job marks tool checkout detail lines OVERDUE or WARNING once their expiry or
 * warning day arrives, leaving lines whose status is RUNNING alone. The second job walks every key
 * part, computes the elapsed time since replacement and the meter total since the last reading,
 * and writes back OVERDUE, WARNING or NORMAL along with those values. Status codes become OIDs of
 * EAM_AlertStatus_H rows through lookup helpers, and both cron expressions come from properties.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class AlertStatusFunctions  {

    /**
     * Entries are logged under the BackgroundTasksFunctions logger name, not under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(BackgroundTasksFunctions.class);
    /**
     * Used only to timestamp the start and end log messages.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 工装夹具状态修改
     */
    @Scheduled(cron = "${iicp.eam.alertStatus.scheduled.cron}")
    public void cronException() throws Throwable {

        CommonSessionUtils.runWithContextNoSession(null, context -> {
                IDBManager dbManager = context.getDBManager();
                // Computes PlantExpiration and WarningDate for every detail line of a head with
                // Status 2400. Each is LastDate plus InspectionPeriod or WarningPeriod in
                // PeriodUnit: 1 days, 2 months, 3 years. Any other unit, or an empty LastDate,
                // gives null, and such a line is skipped. For days,
                // LastDate is first cut to midnight, so PeriodUnit 1 with InspectionPeriod 30
                // lands 30 days after that midnight.
                String sql = "select *from (\n" +
                        "\tselect a.AccountDescription,a.InspectionDepartment,a.TestingUnit,a.NO,\n" +
                        "\tb.*,b.OID as boid,(\n" +
                        "\t\t\t\t\t\tcase when b.PeriodUnit =1\n" +
                        "\t\t\t\t\t\tthen dateadd(dd,datediff(dd,0,b.LastDate)+InspectionPeriod,0)\n" +
                        "\t\t\t\t\t\twhen b.PeriodUnit =2\n" +
                        "\t\t\t\t\t\tthen dateadd(m,InspectionPeriod,b.LastDate)\n" +
                        "\t\t\t\t\t\twhen b.PeriodUnit =3\n" +
                        "\t\t\t\t\t\tthen dateadd(yy,InspectionPeriod,b.LastDate)\n" +
                        "\t\t\t\t\t\tend\n" +
                        "\t\t\t\t\t\t) as PlantExpiration,(\n" +
                        "\t\t\t\t\t\tcase when b.PeriodUnit =1\n" +
                        "\t\t\t\t\t\tthen dateadd(dd,datediff(dd,0,b.LastDate)+WarningPeriod,0)\n" +
                        "\t\t\t\t\t\twhen b.PeriodUnit =2\n" +
                        "\t\t\t\t\t\tthen dateadd(m,WarningPeriod,b.LastDate)\n" +
                        "\t\t\t\t\t\twhen b.PeriodUnit =3\n" +
                        "\t\t\t\t\t\tthen dateadd(yy,WarningPeriod,b.LastDate)\n" +
                        "\t\t\t\t\t\tend\n" +
                        "\t\t\t\t\t\t) as WarningDate\n" +
                        "    from EAM_UtensilCheckoutHead a inner join EAM_UtensilCheckoutDtl b\n" +
                        "\ton a.OID = b.SOID where a.Status=2400 \n" +
                        "\torder by PlantExpiration desc\n" +
                        ") a";
                DataTable dataTable = dbManager.execPrepareQuery(sql);
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting to yyyy-MM-dd and parsing back cuts the time off, so a run at 15:40
                // compares against 00:00 of the same day.
                String format = simpleDateFormat.format(date);
                long time = simpleDateFormat.parse(format).getTime();
                dataTable.beforeFirst();
                while (dataTable.next()) {
                    if (dataTable.getDateTime("PlantExpiration") == null || dataTable.getDateTime("WarningDate") == null) {
                        continue;
                    }
                    // Both dates are cut to midnight in the same way, so an expiry or warning day
                    // that falls on today already counts as reached.
                    long plantExpiration = simpleDateFormat.parse(simpleDateFormat.format(dataTable.getDateTime("PlantExpiration"))).getTime();
                    long warningDate = simpleDateFormat.parse(simpleDateFormat.format(dataTable.getDateTime("WarningDate"))).getTime();
                    Long boid = dataTable.getLong("boid");
                    Long alertStatus = dataTable.getLong("AlertStatus");
                    // OVERDUE is checked first, so a line past both dates gets OVERDUE. getCode
                    // returns "" for a status with no row, so an unset status is treated as not
                    // RUNNING. A line whose warning day has not come yet keeps its current status.
                    if (plantExpiration <= time && !getCode(context, alertStatus).equals("RUNNING")) {
                        // getOid runs its query again on every update.
                        updateStatus(context, boid, getOid(context,"OVERDUE"));
                    } else if (warningDate <= time && !getCode(context, alertStatus).equals("RUNNING")) {
                        updateStatus(context, boid, getOid(context,"WARNING"));
                    }
                }
                return "";
        });

        // This is logged only after the context work has returned.
        logger.info("后台任务JOB执行完成 :" + DATE_FORMAT.format(new Date()));


    }


    /**
     * 更新机台关键部件的日历天/仪表读数警报状态
     */
    @Scheduled(cron = "${iicp.eam.updateAlertStatus.scheduled.cron}")
    public void updateAlertStatus() throws Throwable {
        logger.info("后台任务JOB开始执行 :" + DATE_FORMAT.format(new Date()));


        CommonSessionUtils.runWithContextNoSession(null, context -> {
                Date thisDate = new Date();//当前时间
                IDBManager dbManager = context.getDBManager();

                //查询关键部件表
                String sql = "select * from EAM_ImportantParts";
                DataTable dataTable = dbManager.execPrepareQuery(sql);

                // The configuration head is looked up by each part's EquipDtlSOID.
                String sql1 = "select * from EAM_MCConfig_Head where oid=?";


                dataTable.beforeFirst();
                while (dataTable.next()) {
                    Date replacementDate = dataTable.getDateTime("ReplacementDate");//日历天 换上日期时间
                    Long equipDtlSOID = dataTable.getLong("EquipDtlSOID");
                    String PinOID = dataTable.getString("PinOID");
                    DataTable dtHead = dbManager.execPrepareQuery(sql1, equipDtlSOID);

                    // A part whose calendar or meter status is RUNNING is left unchanged, but it
                    // still reaches the commit below. getOIDFromDict returns 0 if RUNNING is not
                    // in the dictionary.
                    if (dataTable.getLong("CalendarAlertStatusID").equals(getOIDFromDict(context, "EAM_AlertStatus_H", "RUNNING"))
                            || dataTable.getLong("MeterAlertStatusID").equals(getOIDFromDict(context, "EAM_AlertStatus_H", "RUNNING"))) {
                        //判断是否维护中，是的话，跳过去，找下一条
                    } else {
                        Integer thisCalendarIntervalUnit = dtHead.getInt("IntervalUnit");//日历天单位
                        Long diffValue = 0L;
                        // Whole days from replacement to now, cut toward zero, so 45.9 days gives
                        // 45.
                        diffValue = getDifferenceValue(thisDate, replacementDate);//距换上日期的天数
                        // getDifferenceValue gives -1 when the replacement date is missing. A
                        // replacement date one to just under two days in the future also gives -1
                        // through truncation and is skipped the same way.
                        if (diffValue.equals(-1L)) {
                            continue;
                        }
                        // Unit 2 counts a month as 30 days and unit 3 a year as 365, so 75 days in
                        // unit 2 becomes 2. Any other unit leaves the value in days.
                        switch (thisCalendarIntervalUnit) {//需要按照单位转换差值
                            case 1:
                                break;
                            case 2:
                                diffValue = diffValue / 30;
                                break;
                            case 3:
                                diffValue = diffValue / 365;
                                break;
                        }
                        Integer thisCalendarInterval = dtHead.getInt("CalendarInterval");//日历间距
                        Integer thisCalendarIntervalAlert = dtHead.getInt("CIEarlyWarning");//预警用日历间距
                        //更新状态
                        Integer newDiffValue = TypeConvertor.toInteger(diffValue);

                        //更新日历天状态的sql
                        String update = "update EAM_ImportantParts set CalendarAlertStatusID=? where PinOID =?";
                        // The interval is checked before the warning limit. With an interval of 6
                        // and a warning limit of 5, an elapsed value of 5 gives WARNING and 6
                        // gives OVERDUE.
                        if (newDiffValue >= thisCalendarInterval) {//逾期
                            context.getDBManager().execPrepareUpdate(update, getOIDFromDict(context, "EAM_AlertStatus_H", "OVERDUE"), PinOID);
                        } else if (newDiffValue >= thisCalendarIntervalAlert) {//预警
                            context.getDBManager().execPrepareUpdate(update, getOIDFromDict(context, "EAM_AlertStatus_H", "WARNING"), PinOID);
                        } else {//正常
                            context.getDBManager().execPrepareUpdate(update, getOIDFromDict(context, "EAM_AlertStatus_H", "NORMAL"), PinOID);
                        }

                        //更新差值的sql
                        String updateCalendarInterval = "update EAM_ImportantParts set CalendarInterval=? where PinOID =?";
                        // The elapsed value is written to the part's own CalendarInterval column,
                        // not to the head's limit.
                        context.getDBManager().execPrepareUpdate(updateCalendarInterval, newDiffValue, PinOID);

                        //累计抄表时间之后该仪表的读数进行判断
                        BigDecimal meterTotal = BigDecimal.ZERO;
                        Long thisMeterID = dataTable.getLong("MeterID");
                        Date thisReadingTime = dataTable.getDateTime("ReadingTime");
                        // Sums PreviousQty over this meter's register rows whose ReadingTime lies
                        // between the part's last reading time and the database's current time.
                        String sql2 = "select PreviousQty from EAM_MeterRegister_H WHERE ReadingTime between ? and now() AND MeterID = ?";
                        DataTable count4Query = null;
                        count4Query = context.getDBManager().execPrepareQuery(sql2, thisReadingTime, thisMeterID);

                        // With no matching rows the total stays zero, which ends in NORMAL unless
                        // a limit is zero or below.
                        if (count4Query != null && count4Query.size() > 0) {
                            count4Query.beforeFirst();
                            while (count4Query.next()) {
                                meterTotal = meterTotal.add(count4Query.getNumeric("PreviousQty"));
                            }
                        }

                        //更新仪表读数状态的sql
                        String updateStatus = "update EAM_ImportantParts set MeterAlertStatusID=? where PinOID =?";

                        //更新仪表读数累积差值的sql
                        String updateMeterInterval = "update EAM_ImportantParts set MeterInterval=? where PinOID =?";

                        Integer thisMeterInterval = dtHead.getInt("MeterInterval");//累计间距
                        Integer thisMeterIntervalAlert = dtHead.getInt("MEarlyWarning");//预警累计间距
                        BigDecimal meterInterval = new BigDecimal(thisMeterInterval);
                        BigDecimal meterIntervalAlert = new BigDecimal(thisMeterIntervalAlert);
                        // With a meter interval of 1000, a warning limit of 800 and a total of
                        // 850, the part is marked WARNING.
                        if (meterInterval != null && (meterTotal.compareTo(meterInterval) >= 0)) {
                            context.getDBManager().execPrepareUpdate(updateStatus, getOIDFromDict(context, "EAM_AlertStatus_H", "OVERDUE"), PinOID);
                        } else if (meterIntervalAlert != null && (meterTotal.compareTo(meterIntervalAlert) >= 0)) {
                            context.getDBManager().execPrepareUpdate(updateStatus, getOIDFromDict(context, "EAM_AlertStatus_H", "WARNING"), PinOID);
                        } else {
                            context.getDBManager().execPrepareUpdate(updateStatus, getOIDFromDict(context, "EAM_AlertStatus_H", "NORMAL"), PinOID);
                        }
                        //仪表读数累计值更新
                        context.getDBManager().execPrepareUpdate(updateMeterInterval, meterTotal, PinOID);

                    }
                    // Each part is committed on its own, so updates already made for earlier parts
                    // stay if a later part fails.
                    context.getDBManager().commit();
                }

                return "";
        });
        logger.info("后台任务JOB执行完成 :" + DATE_FORMAT.format(new Date()));

    }


    /**
     * Loads the whole table named by the first argument, which is joined into the SQL text, and
     * scans it for the first row whose Code equals DictCode exactly. It returns 0 when there is no
     * match. The second job calls it several times per part, and each call queries the table
     * again.
     */
    public static Long getOIDFromDict(DefaultContext context, String DictPrimaryTableKey, String DictCode) throws Throwable {
        String SQL4AlertStatus = "SELECT * FROM " + DictPrimaryTableKey;
        DataTable alertStatusQuery = null;
        alertStatusQuery = context.getDBManager().execPrepareQuery(SQL4AlertStatus);
        if (null != alertStatusQuery) {
            if (alertStatusQuery.size() > 0) {
                alertStatusQuery.beforeFirst();
                while (alertStatusQuery.next()) {
                    if (alertStatusQuery.getString("Code").equals(DictCode)) {
                        return alertStatusQuery.getLong("OID");
                    }
                }
            }
        }
        return 0L;
    }

    // 求出两个时间相差的天数
    public static Long getDifferenceValue(Date endDate, Date startDate) {
        // Truncates toward zero and gives a negative count when endDate is earlier than startDate.
        if (endDate != null && startDate != null) {
            long nd = 1000 * 24 * 60 * 60;//一天的毫秒数

            long diff = endDate.getTime() - startDate.getTime();//获得两个时间的毫秒时间差异
            return diff / nd;//计算差多少天
        }
        return -1L;//两者有一个为空的话，返回-1
    }
    
    /**
     * Returns the Code of the first EAM_AlertStatus_H row with this OID, or "" when there is none
     * (a line whose status is not set yet).
     */
    private String getCode(DefaultContext context, Long oid) throws Throwable {
        IDBManager dbManager = context.getDBManager();
        DataTable dataTable = dbManager.execPrepareQuery("select code from EAM_AlertStatus_H where oid=?", oid);
        dataTable.beforeFirst();
        return dataTable.size() > 0 ? dataTable.getString(0, "Code") : "";
    }


    
    /**
     * Returns the OID of the first EAM_AlertStatus_H row whose code equals the given text exactly.
     */
    private Long getOid(DefaultContext context,String code) throws Throwable {
        IDBManager dbManager = context.getDBManager();
        DataTable dataTable = dbManager.execPrepareQuery("select oid from EAM_AlertStatus_H where code=?", code);
        dataTable.beforeFirst();
        // Reads row 0 directly, with no 0 fallback like the one getOIDFromDict has.
        return dataTable.getLong(0, "OID");
    }

    private void updateStatus(DefaultContext context,Long oid,Long status) throws Throwable {
        IDBManager dbManager = context.getDBManager();
        // Sets the status of one checkout detail line, picked by its OID.
        dbManager.execPrepareUpdate("update EAM_UtensilCheckoutDtl set AlertStatus=? where oid =?",status,oid);

    }
    
    
}
