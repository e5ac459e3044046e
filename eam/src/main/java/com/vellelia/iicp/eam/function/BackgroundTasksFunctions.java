/*
 * Runs a scheduled job that refreshes alert status on keep, patrol and maintain items.
 * cronExecution opens a context without a session, calls the keep, patrol and maintain updates in
 * that order, and logs each count and their total. Each update reads candidate rows with a query
 * and computes elapsed days with getDifferenceValue. It then maps the result against the item's
 * thresholds to an OVERDUE, WARNING or NORMAL status OID from getOIDFromDict, and saves the loaded
 * document through a new context per row.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class BackgroundTasksFunctions implements IStaticMethodByNameExtServiceWrapper {
    private static final Logger logger = LoggerFactory.getLogger(BackgroundTasksFunctions.class);
    /**
     * Shared formatter used only for the start and finish log timestamps.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The cron expression is read from the iicp.eam.backgroundjob.scheduled.cron property. The
     * three updates run one after another inside the same callback, so a Throwable from an earlier
     * one stops the later ones. The lambda returns the summed count of saved documents.
     */
    @Scheduled(cron = "${iicp.eam.backgroundjob.scheduled.cron}")
    public static void cronExecution() throws Throwable {
        logger.info("后台任务JOB开始执行 :" + DATE_FORMAT.format(new Date()));
        CommonSessionUtils.runWithContextNoSession(null, _context -> {
            int num4KeepItem = updateKeepItemProjects(_context);
            logger.info("执行一次更新保养项目功能，生成事项提醒记录数 :" + num4KeepItem);
            int num4PatrolItem = updatePatrolItemProjects(_context);
            logger.info("执行一次更新巡检项目功能，生成事项提醒记录数 :" + num4PatrolItem);
            int num4MaintainItem = updateMaintainItemProjects(_context);
            logger.info("执行一次更新检修项目功能，生成事项提醒记录数 :" + num4MaintainItem);
            int total = num4KeepItem + num4PatrolItem + num4MaintainItem;
            logger.info("本次更新总计:  " + total + " 条");
            return total;
        });
        logger.info("后台任务JOB执行完成 :" + DATE_FORMAT.format(new Date()));
    }

    /**
     * Returns whole days from nowDate to endDate, or -1 when either date is null. Long division
     * truncates toward zero, so an endDate 3.5 days after nowDate gives 3 and one 0.5 days before
     * gives 0.
     */
    public static Long getDifferenceValue(Date endDate, Date nowDate) {
        if (endDate == null || nowDate == null) {
            return -1L;
        }

        // Milliseconds in a day: 86,400,000, which still fits in an int before widening to long.
        long nd = 1000 * 24 * 60 * 60;
        // 获得两个时间的毫秒时间差异
        long diff = endDate.getTime() - nowDate.getTime();
        // 计算差多少天
        return diff / nd;
    }

    /**
     * Finds a dictionary entry's OID by its code. All rows of the table named by
     * DictPrimaryTableKey are read, the first row whose Code equals DictCode wins, and 0 is
     * returned when none matches or the table is empty. Every call re-reads the whole table, and
     * the updates below call it once for each status they assign.
     */
    public static Long getOIDFromDict(DefaultContext newContext, String DictPrimaryTableKey, String DictCode) throws Throwable {
        String SQL4Dict = "SELECT * FROM " + DictPrimaryTableKey; // 字典表头查询sql
        DataTable dictQuery = newContext.getDBManager().execPrepareQuery(SQL4Dict, new Object[0]);
        if (null != dictQuery && dictQuery.size() > 0) {
            dictQuery.beforeFirst();
            while (dictQuery.next()) {
                if (dictQuery.getString("Code").equals(DictCode)) {
                    return dictQuery.getLong("OID");
                }
            }
        }
        return 0L;
    }

    /**
     * Recomputes every patrol item: elapsed days since PreviousDate are converted to the item's
     * CalendarIntervalUnit, then compared with CalendarInterval and CalendarIntervalAlert. For
     * example, a PreviousDate 75 days ago with unit 3 gives 75 / 30 = 2, so with an interval of 3
     * and an alert of 2 the status becomes WARNING and IntervalPeriod becomes 2. Returns the
     * number of documents saved.
     */
    public static Integer updatePatrolItemProjects(DefaultContext context) throws Throwable { // 巡检项目
        // 定义时间
        Date thisDate = new Date();
        Integer countNum = 0;
        DefaultContext newContext = new DefaultContext(context);
        try {
            String SQL4Projects = "SELECT OID FROM EAM_PatrolItem_H";
            DataTable projectQuery = context.getDBManager().execPrepareQuery(SQL4Projects, new Object[0]);
            if (null != projectQuery && projectQuery.size() > 0) {
                projectQuery.beforeFirst();
                while (projectQuery.next()) {
                    // A fresh context from the caller's is made for each item, so every document
                    // is loaded and saved on its own context.
                    newContext = new DefaultContext(context);
                    Long thisOID = projectQuery.getLong("OID");
                    // load单据
                    LoadData load = new LoadData("EAM_PatrolItem", thisOID);
                    Document srcDoc = load.load(newContext, null);
                    // set值
                    DataTable srcDtHead = srcDoc.get("EAM_PatrolItem_H");
                    Date thisPreviousDate = srcDtHead.getDateTime("PreviousDate");
                    Integer thisCalendarIntervalUnit = srcDtHead.getInt("CalendarIntervalUnit");
                    BigDecimal thisCalendarIntervalAlert = srcDtHead.getNumeric("CalendarIntervalAlert");
                    //获取时间差值
                    Long diffValue = getDifferenceValue(thisDate, thisPreviousDate);
                    // A null PreviousDate skips the item, and the item is not counted.
                    if (diffValue.equals(-1L)) {
                        continue;
                    }
                    // 计算间隔周期
                    switch (thisCalendarIntervalUnit) {
                        case 2:
                            diffValue = diffValue / 7;
                            break;
                        case 3:
                            diffValue = diffValue / 30;
                            break;
                        case 5:
                            diffValue = diffValue / 365;
                            break;
                        default:
                    }
                    BigDecimal thisCalendarInterval = srcDtHead.getNumeric("CalendarInterval");
                    BigDecimal newDiffValue = new BigDecimal(diffValue);
                    // BigDecimal.compareTo yields only -1, 0 or 1, so the three branches together
                    // cover every value: at or over the interval is OVERDUE, at or over the alert
                    // is WARNING, and anything below the alert is NORMAL.
                    if (newDiffValue.compareTo(thisCalendarInterval) >= 0) {
                        srcDtHead.setLong("AlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "OVERDUE")); // 预警类型更新--逾期
                    } else if (newDiffValue.compareTo(thisCalendarIntervalAlert) >= 0) {
                        srcDtHead.setLong("AlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "WARNING")); // 预警类型更新--预警
                    } else if (newDiffValue.compareTo(thisCalendarIntervalAlert) == -1) {
                        srcDtHead.setLong("AlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "NORMAL")); // 预警类型更新--正常
                    }

                    // IntervalPeriod keeps the elapsed count in the item's own unit, whatever
                    // status was chosen.
                    srcDtHead.setNumeric("IntervalPeriod", newDiffValue);

                    // save单据
                    SaveData save = new SaveData("EAM_PatrolItem", null, srcDoc);
                    save.save(newContext);

                    countNum++;
                }
            }

        } catch (Throwable t) {
            newContext.rollback();
            throw t;
        } finally {
            newContext.commit();
        }

        return countNum;
    }

    /**
     * Recomputes alert status for each associated device of each maintain item detail, skipping
     * devices already repaired or partly repaired. The status compares today with PlanDate and
     * with PlanDate moved earlier by AlertDays. For a PlanDate 10 days ahead and AlertDays 14, the
     * alert date lies 4 days back, so the status is WARNING; with AlertDays 5 it lies 5 days
     * ahead, so the status is NORMAL. IntervalDays gets -10 in both cases.
     */
    public static Integer updateMaintainItemProjects(DefaultContext context) throws Throwable { // 检修项目
        // 定义时间
        Date thisDate = new Date();
        Integer countNum = 0;
        DefaultContext newContext = new DefaultContext(context);
        // Both finished-status OIDs are looked up once before the loop; a code missing from
        // EAM_MaintainStatus_H adds 0 to the list.
        ArrayList<Long> repairedStatusIDs = new ArrayList<Long>();
        repairedStatusIDs.add(getOIDFromDict(context, "EAM_MaintainStatus_H", "20_REPAIRED"));
        repairedStatusIDs.add(getOIDFromDict(context, "EAM_MaintainStatus_H", "30_PARTIALREPAIRED"));
        try {
            // Returns one row per pair of detail and associated device: SOID names the maintain
            // item document to load, OID the detail row and SonOID the device row.
            String SQL4Projects = "SELECT a.OID,a.SOID,a.AlertDays,b.MaintainStatusID,b.PlanDate,b.OID as SonOID FROM EAM_MaintainItem_D a LEFT JOIN EAM_AssociateDevices b ON a.OID = b.POID ";
            DataTable projectQuery = context.getDBManager().execPrepareQuery(SQL4Projects, new Object[0]);
            if (null != projectQuery && projectQuery.size() > 0) {
                projectQuery.beforeFirst();
                while (projectQuery.next()) {

                    Long thisMaintainStatusID = projectQuery.getLong("MaintainStatusID");

                    // 跳过检修结束和部分检修结束的记录
                    if (repairedStatusIDs.contains(thisMaintainStatusID)) {
                        continue;
                    } else {
                        newContext = new DefaultContext(context);
                        Long thisOID = projectQuery.getLong("SOID");
                        // load单据
                        LoadData load = new LoadData("EAM_MaintainItem", thisOID);
                        Document srcDoc = load.load(newContext, null);
                        // set值
                        DataTable srcDt = srcDoc.get("EAM_MaintainItem_D");
                        DataTable srcSonDt = srcDoc.get("EAM_AssociateDevices");
                        Long thisDetailOID = projectQuery.getLong("OID");
                        Long thisSonOID = projectQuery.getLong("SonOID");
                        // Both tables are filtered down to the rows matching this query row, so
                        // index 0 below addresses exactly that detail and that device.
                        srcDt.setFilter("OID ==" + thisDetailOID);
                        srcDt.filter();

                        srcSonDt.setFilter("OID ==" + thisSonOID);
                        srcSonDt.filter();
                        // When no device row survives the filter, nothing is saved or counted for
                        // this query row.
                        if (srcSonDt.size() > 0) {
                            Date thisPlanDate = srcSonDt.getDateTime(0, "PlanDate");
                            //获取时间差值
                            Long diffValue = getDifferenceValue(thisDate, thisPlanDate);
                            // A null PlanDate yields -1, and any -1 result skips the row without
                            // counting it.
                            if (diffValue.equals(-1L)) {
                                continue;
                            }
                            BigDecimal newDiffValue = new BigDecimal(diffValue);
                            BigDecimal thisAlertDays = srcDt.getNumeric(0, "AlertDays"); // 提前多少天预警
                            // intValue drops any fraction of AlertDays before the date is shifted.
                            int thisAlertDays4Int = thisAlertDays.intValue();
                            Date newPlanDate = thisPlanDate;
                            //得到日历
                            Calendar calender = new GregorianCalendar();
                            //把时间赋给日历
                            calender.setTime(newPlanDate);
                            //计划日期减去提前预警天数
                            calender.add(Calendar.DATE, -thisAlertDays4Int);
                            //取得计算后的时间
                            newPlanDate = calender.getTime();
                            // Truncation makes a PlanDate less than one day ahead count as 0, so
                            // it is already OVERDUE.
                            if (newDiffValue.compareTo(BigDecimal.ZERO) >= 0) {
                                srcSonDt.setNumeric(0, "IntervalDays", newDiffValue);
                                srcSonDt.setLong(0, "AlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "OVERDUE")); // 预警类型更新--逾期
                            } else if ((new BigDecimal(getDifferenceValue(thisDate, newPlanDate))).compareTo(BigDecimal.ZERO) >= 0) {
                                srcSonDt.setNumeric(0, "IntervalDays", newDiffValue);
                                srcSonDt.setLong(0, "AlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "WARNING")); // 预警类型更新--预警
                            } else if ((new BigDecimal(getDifferenceValue(thisDate, newPlanDate))).compareTo(BigDecimal.ZERO) == -1) {
                                srcSonDt.setNumeric(0, "IntervalDays", newDiffValue);
                                srcSonDt.setLong(0, "AlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "NORMAL")); // 预警类型更新--正常
                            }

                            // save单据
                            SaveData save = new SaveData("EAM_MaintainItem", null, srcDoc);
                            save.save(newContext);

                            countNum++;
                        }
                    }
                }
            }

        } catch (Throwable t) {
            newContext.rollback();
            throw t;
        } finally {
            newContext.commit();
        }

        return countNum;
    }

    /**
     * Recomputes calendar and meter alert status for each equipment row of the keep items. Rows
     * that the checks below skip are not counted. Every other row is loaded, updated, saved and
     * counted, even when no status changes.
     */
    public static Integer updateKeepItemProjects(DefaultContext context) throws Throwable { // 保养项目
        // 定义时间
        Date thisDate = new Date();
        Integer countNum = 0;
        DefaultContext newContext = new DefaultContext(context);
        try {
            // Each equipment detail row is joined to its header, to the keep item detail that
            // holds the calendar and meter thresholds, and to the meter definition that supplies
            // MeterType.
            String SQL4Projects = "SELECT c.MeterInterval,c.MeterIntervalAlert,d.MeterType,a.AssetCardNO,a.SrcOID,a.MeterID,a.ReadingTime,a.OID,a.SOID,a.ExpiringDate,a.CalendarAlertStatusID,a.PreviousDate,\r\n"
                    + "c.CalendarIntervalAlert,c.CalendarIntervalUnit,c.CalendarInterval\r\n"
                    + "FROM EAM_ItemEquip_D a LEFT JOIN EAM_ItemEquip_H b \r\n"
                    + "ON a.SOID= b.OID \r\n"
                    + "LEFT JOIN EAM_KeepItem_D c \r\n"
                    + "ON b.KeepItemDtlOID = c.OID \r\n"
                    + "LEFT JOIN EAM_MeterDefine_H d \r\n"
                    + "ON a.MeterID  = d.OID  ";

            DataTable projectQuery = context.getDBManager().execPrepareQuery(SQL4Projects, new Object[0]);
            if (null != projectQuery && projectQuery.size() > 0) {
                projectQuery.beforeFirst();
                while (projectQuery.next()) {
                    Integer thisMeterType = projectQuery.getInt("MeterType");
                    // A stays zero unless the meter branch below sums readings, and a zero A
                    // leaves the meter status untouched.
                    BigDecimal A = BigDecimal.ZERO;
                    Date thisExpiringDate = projectQuery.getDateTime("ExpiringDate");
                    if (thisExpiringDate != null) {
                        Long diffValue4Expiring = getDifferenceValue(thisExpiringDate, thisDate);//到期日计算
                        // A row is processed only while at least one whole day is left before
                        // ExpiringDate. A null ExpiringDate never causes a skip.
                        if (diffValue4Expiring <= 0) {
                            continue;
                        }
                    }
                    // The RUNNING status OID is looked up again for each row.
                    if (projectQuery.getLong("CalendarAlertStatusID").equals(getOIDFromDict(context, "EAM_AlertStatus_H", "RUNNING"))){
                        continue;
                    }
                    Long diffValue = getDifferenceValue(thisDate, projectQuery.getDateTime("PreviousDate"));//时间周期计算
                    // Rows with no PreviousDate are skipped and not counted.
                    if (diffValue.equals(-1L)) {
                        continue;
                    }
                    Integer thisCalendarIntervalUnit = projectQuery.getInt("CalendarIntervalUnit");
                    // 计算间隔周期
                    switch (thisCalendarIntervalUnit) {
                        case 2:
                            diffValue = diffValue / 7;
                            break;
                        case 3:
                            diffValue = diffValue / 30;
                            break;
                        case 5:
                            diffValue = diffValue / 365;
                            break;
                        default:
                    }

                    BigDecimal newDiffValue = new BigDecimal(diffValue);
                    BigDecimal thisCalendarInterval = projectQuery.getNumeric("CalendarInterval");
                    BigDecimal thisCalendarIntervalAlert = projectQuery.getNumeric("CalendarIntervalAlert");
                    newContext = new DefaultContext(context);
                    Long thisOID = projectQuery.getLong("SOID");
                    // load单据
                    LoadData load = new LoadData("EAM_ItemEquip", thisOID);
                    Document srcDoc = load.load(newContext, null);
                    // set值
                    DataTable srcDt = srcDoc.get("EAM_ItemEquip_D");
                    // Filtering leaves only this equipment row, so index 0 addresses it; the
                    // filter is cleared again before the save.
                    srcDt.setFilter("OID == " + projectQuery.getLong("OID"));
                    srcDt.filter();
                    srcDt.beforeFirst();
                    // Each threshold is null-checked, so when both are null no calendar field
                    // changes. The elapsed count is written to the row's own CalendarInterval
                    // field. For example, 5 weeks against an interval of 4 is OVERDUE.
                    if (thisCalendarInterval != null && newDiffValue.compareTo(thisCalendarInterval) >= 0) {
                        srcDt.setNumeric(0, "CalendarInterval", newDiffValue);
                        srcDt.setLong(0, "CalendarAlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "OVERDUE")); // 日历周期预警类型更新--逾期
                    } else if (thisCalendarIntervalAlert != null && newDiffValue.compareTo(thisCalendarIntervalAlert) >= 0) {
                        srcDt.setNumeric(0, "CalendarInterval", newDiffValue);
                        srcDt.setLong(0, "CalendarAlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "WARNING")); // 日历周期预警类型更新--预警
                    } else if (thisCalendarIntervalAlert != null && newDiffValue.compareTo(thisCalendarIntervalAlert) == -1) {
                        srcDt.setNumeric(0, "CalendarInterval", newDiffValue);
                        srcDt.setLong(0, "CalendarAlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "NORMAL")); // 日历周期预警类型更新--正常
                    }
					/*
					MeterInterval(A) 当前周期内仪表总量
					MeterIntervalAlert仪表量预警>=?
					CalendarIntervalAlert日历周期预警>=?
					CalendarInterval日历周期
					*/
                    if (thisMeterType.equals(1)) {// 读表类型
                        // 累计读数登记表中的读数
                        Long thisMeterID = projectQuery.getLong("MeterID");
                        Date thisReadingTime = projectQuery.getDateTime("ReadingTime");
                        String newSQL = "SELECT PreviousQty FROM EAM_MeterRegister_H WHERE ReadingTime > ? AND MeterID = ?";
                        // Sums PreviousQty over register records of this meter read after
                        // ReadingTime. For example, readings of 40 and 25 give A = 65.
                        DataTable count4Query = context.getDBManager().execPrepareQuery(newSQL, new Object[]{thisReadingTime, thisMeterID});
                        if (count4Query != null && count4Query.size() > 0) {
                            count4Query.beforeFirst();
                            while (count4Query.next()) {
                                A = A.add(count4Query.getNumeric("PreviousQty"));
                            }
                        }
                    }

                    BigDecimal B = projectQuery.getNumeric("MeterInterval");
                    BigDecimal C = projectQuery.getNumeric("MeterIntervalAlert");

                    // With B at 100 and C at 60, an A of 65 gives WARNING, 120 gives OVERDUE and
                    // 30 gives NORMAL; in each case the quantity goes to MeterInterval.
                    if (A.compareTo(BigDecimal.ZERO) != 0) {
                        if (B != null && A.compareTo(B) >= 0) {
                            srcDt.setNumeric(0, "MeterInterval", A);
                            srcDt.setLong(0, "MeterAlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "OVERDUE")); // 仪表周期预警类型更新--逾期
                        } else if (C != null && A.compareTo(C) >= 0) {
                            srcDt.setNumeric(0, "MeterInterval", A);
                            srcDt.setLong(0, "MeterAlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "WARNING")); // 仪表周期预警类型更新--预警
                        } else if (C != null && A.compareTo(C) == -1) {
                            srcDt.setNumeric(0, "MeterInterval", A);
                            srcDt.setLong(0, "MeterAlertStatusID", getOIDFromDict(context, "EAM_AlertStatus_H", "NORMAL")); // 仪表周期预警类型更新--正常
                        }
                    }
                    srcDt.clearFilter();
                    // save单据
                    SaveData save = new SaveData("EAM_ItemEquip", null, srcDoc);
                    save.save(newContext);
                    countNum++;
                }
            }

        } catch (Throwable t) {
            newContext.rollback();
            throw t;
        } finally {
            newContext.commit();
        }

        return countNum;
    }

}
