/*
 * Builds a yearly emergency drill report as JSON. The GET handler passes the clientID cookie to
 * CommonSessionUtils.runWithContext, which supplies the DefaultContext, and delegates to the
 * private builder. The builder queries plan headers with status 2400 for the chosen year twice:
 * once for distinct department names and once for every detail row. For each department it rescans
 * all detail rows, splits planned and finished drill counts by half-year, and emits per-department
 * figures plus grand totals.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全-取综合事故应急预案制订
 *
 */
@RestController
public class EmergencyDrillPlan {

    private static final String CONTROLLER_NAME="emergencyDrillPlan";
    private static final String CONTROLLER_URI="/sm/"+CONTROLLER_NAME;

    /**
     * A missing clientID cookie arrives as an empty string; Years is required, and 0 means the
     * current year.
     */
    @RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET, produces="application/json;charset=UTF-8")
    public JSONObject emergencyDrillPlan(@CookieValue(defaultValue = "") String clientID,
                                         @RequestParam int Years) throws Throwable {

        return (JSONObject)CommonSessionUtils.runWithContext(clientID, context -> {
            return emergencyDrillPlan(context,Years);
        });

    }
    private static JSONObject emergencyDrillPlan(DefaultContext context,int Years) throws Throwable {
        JSONObject result = new JSONObject();
        //按照部门及月份查询所有信息
        //按照当前年获取
        Calendar cal = Calendar.getInstance();
        Date date =new Date();
        cal.setTime(date);
        Integer year = cal.get(Calendar.YEAR);
        // Zero selects the current calendar year from the system clock; any other value, including
        // a negative one, is used verbatim in both queries.
        Years = Years==0?year:Years;

        // A detail row without a matching department gets a null name, so it never equals any name
        // from depSql, which filters nulls out; such rows drop out of every total.
        String dataSql = "SELEct ph.PlantYear,dep.name,pd.drilldate,pd.dillnum,pd.findillnum from EmergencyDrillPlan1Head ph\r\n"
                + "left join EmergencyDrillPlanDetail pd on pd.soid = ph.oid\r\n"
                + "left join SM_Department_H dep on dep.oid = pd.util\r\n" + " where ph.status = 2400 and ph.PlantYear = "
                + Years + " order by PlantYear,name";
        //查询所有部门
        String depSql = " SELEct distinct dep.name from EmergencyDrillPlan1Head ph\r\n"
                + "left join EmergencyDrillPlanDetail pd on pd.soid = ph.oid\r\n"
                + "left join SM_Department_H dep on dep.oid = pd.util\r\n" + " where ph.status = 2400 and ph.PlantYear = "
                + Years + " and dep.name is not null ";
                
        Integer First_Half_Year_Plan = 0;//上半年计划次数
        Integer First_Half_Year_Finish = 0;//上半年完成次数
        Integer Second_Half_Year_Plan = 0;//下半年计划次数
        Integer Second_Half_Year_Finish = 0;//下半年完成次数
        Integer Sum_Plan = 0;//总计计划
        Integer Sum_Finish = 0;//总计完成

        List<HashMap<String, Object>> dataList = new ArrayList<>();
        DataTable depDT = context.getDBManager().execPrepareQuery(depSql);

        // Only the first row's first column is checked for null or empty. When no department is
        // found, the early result carries only msg and success, with no dataList, SumPlan or
        // SumFinish keys, so callers must treat those keys as absent.
        if(!(depDT.size()>0) || depDT.getString(0, 0)==null || "".equals(depDT.getString(0, 0))){ 
            //没有数据 
            result.put("msg", "");
            result.put("success", "Y");
            return result;
        }

        DataTable dataDT = context.getDBManager().execPrepareQuery(dataSql);
        depDT.beforeFirst();
        while (depDT.next()) {  
            //遍历所有部门
            First_Half_Year_Plan = 0;
            First_Half_Year_Finish = 0;
            Second_Half_Year_Plan = 0;
            Second_Half_Year_Finish = 0;
            // Resetting dataDT on each department pass is required because the inner loop exhausts
            // the cursor; without it, only the first department would get counts.
            dataDT.beforeFirst();
            while (dataDT.next()) {
                //通过遍历所有数据，统计部门当前年月份的计划次数
                if (depDT.getString("name").equals(dataDT.getString("name"))) {
                    //判断当前部门是否一致
                    if (dataDT.getInt("drilldate")==1) {
                        //小于等于6月份
                        First_Half_Year_Plan = First_Half_Year_Plan + dataDT.getInt("dillnum");
                        First_Half_Year_Finish = First_Half_Year_Finish + dataDT.getInt("findillnum");
                    } else {
                        //7-12月
                        Second_Half_Year_Plan = Second_Half_Year_Plan + dataDT.getInt("dillnum");
                        Second_Half_Year_Finish = Second_Half_Year_Finish + dataDT.getInt("findillnum");
                    }
                }
            }
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("Department", depDT.getString("name"));
            m.put("SumDepPlan", First_Half_Year_Plan + Second_Half_Year_Plan);
            m.put("SumDepFinish", First_Half_Year_Finish + Second_Half_Year_Finish);
            m.put("DepFirstHalfYear", First_Half_Year_Plan + "/" + First_Half_Year_Finish);
            m.put("DepSecondHalfYear", Second_Half_Year_Plan + "/" + Second_Half_Year_Finish);
            dataList.add(m);

            // Grand totals accumulate across all departments and, unlike the per-department
            // counters, are never reset.
            Sum_Plan = Sum_Plan + First_Half_Year_Plan + Second_Half_Year_Plan;
            Sum_Finish = Sum_Finish + First_Half_Year_Finish + Second_Half_Year_Finish;
        }
        result.put("dataList", dataList);
        result.put("SumPlan", Sum_Plan);
        result.put("SumFinish", Sum_Finish);
        result.put("msg", "");
        result.put("success", "Y");
        return result;
    }
}
