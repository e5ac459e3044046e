/*
 * Returns a JSON summary of enterprise archive records. The GET handler obtains a context through
 * CommonSessionUtils.runWithContext, then runs three queries over EArchiveInforHead joined to
 * SM_Supplier_H. All three share one filter: status 2400 and not yet left. They give a total
 * count, a count of records that joined this calendar year, and a list ordered by newest JoinTime.
 * Unlike the other safety controllers, the response has only list, count and add keys, with no
 * success or msg.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全-三秒企业档案
 */
@RestController
public class SafeFirm {

    public static final String CONTROLLER_NAME = "safeFirm";
    public static final String CONTROLLER_URI = "/sm/safeFirm";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET, produces="application/json;charset=UTF-8")
    public JSONObject safeFirm(@CookieValue(defaultValue = "") String clientID) throws Throwable {

        return (JSONObject)CommonSessionUtils.runWithContext(clientID, context -> {
            return safeFirm(context);
        });
    }

    public static JSONObject safeFirm(DefaultContext context) throws Throwable {
        Calendar cal = Calendar.getInstance();
        Integer year = cal.get(Calendar.YEAR);
        // A record stays included until one full day after LeaveTime, because
        // add_days(LeaveTime,1) must still be later than now; a null LeaveTime never excludes it.
        String SQL4Totals="select count(*) from EArchiveInforHead a " +
                "left join SM_Supplier_H b " +
                "on a.FirmName=b.oid where a.Status=2400 " +
                "and (LeaveTime is Null or add_days(LeaveTime,1) > now()) order by JoinTime desc";

        // The year comes from the server clock, so add counts only active records whose JoinTime
        // falls between the literal first and last day of the current year.
        String addSQL =   "select count(*) from\n" +
                " EArchiveInforHead a \n" +
                " left join SM_Supplier_H b \n" +
                " on a.FirmName=b.oid \n" +
                " where a.Status=2400 \n" +
                " and (LeaveTime is Null or add_days(LeaveTime,1) > now()) and JoinTime between '"+year+"-01-01' and '"+year+"-12-31'\n"+
                " order by JoinTime desc";
        String listSQL = "select b.Name,a.Type,a.QualificationGrade,a.JoinTime from EArchiveInforHead a " +
                "left join SM_Supplier_H b " +
                "on a.FirmName=b.oid\n" +
                "where a.Status=2400 and (LeaveTime is Null or add_days(LeaveTime,1) > now())\n" +
                "order by JoinTime desc";


        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        DataTable dataAdd = context.getDBManager().execPrepareQuery(addSQL);
        DataTable dataTotal = context.getDBManager().execPrepareQuery(SQL4Totals);
        DataTable dataDT = context.getDBManager().execPrepareQuery(listSQL);
        //所有数据
        dataDT.beforeFirst();
        while (dataDT.next()){
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("FirmName", dataDT.getString("Name"));
            m.put("Type",dataDT.getString("Type"));
            m.put("QualificationGrade",dataDT.getString("QualificationGrade"));
            // JoinTime is rendered as yyyy-MM-dd under the BillDate key.
            m.put("BillDate",stampToString(dataDT.getDateTime("JoinTime")));
            dataList.add(m);
        }
        JSONObject valueJson = new JSONObject();
        valueJson.put("list", dataList);
        valueJson.put("count", dataTotal.getLong(0));
        valueJson.put("add", dataAdd.getLong(0));

        return valueJson;
    }
    /**
     * @param date
     * 日期转字符串
     */
    public static synchronized String stampToString(Date date) {

        // Synchronized because the single static SimpleDateFormat is shared across requests and is
        // not thread-safe.
        return sdf.format(date);
    }

}
