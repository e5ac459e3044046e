/*
 * Reports hidden-danger inspection counts per department as JSON. The GET handler obtains a
 * DefaultContext through CommonSessionUtils.runWithContext using the clientID cookie, then
 * delegates to a private builder. The builder validates month and level and narrows a text-built
 * query on jcdate and jcjb. It then reuses that query as a subquery to list each department name
 * once. For every department it rescans all matching rows, counting checks, rows with status 55,
 * and overdue rows measured against today's yyyyMMdd number.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全-隐患检查上报
 *
 */
@RestController
public class HiddenDangerChecks {

    private static final String CONTROLLER_NAME="hiddenDangerChecks";
    private static final String CONTROLLER_URI="/sm/"+CONTROLLER_NAME;
    /**
     * A single formatter instance is shared by all requests and is only touched through the
     * synchronized formatDate.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    
    @RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET, produces="application/json;charset=UTF-8")
    public JSONObject hiddenDangerChecks(@CookieValue(defaultValue = "") String clientID,@RequestParam Integer level,@RequestParam Integer years,@RequestParam Integer month) throws Throwable {

        return (JSONObject)CommonSessionUtils.runWithContext(clientID, context -> {
            return hiddenDangerChecks(context,level,years,month);
        });
    }

    private static JSONObject hiddenDangerChecks(DefaultContext context,Integer jcjb,Integer years,Integer month) throws Throwable {
        
        JSONObject result = new JSONObject();
        // The base query always restricts jcdate by a text prefix of the year, so it relies on
        // jcdate starting with the four-digit year; the month and level filters are appended after
        // it.
        String dataSql = "select dep.name,h.JCJB,h.Level,h.jcdate,h.status,h.zgdate from HiddenDangerChecksHead h\n"+
                        "left join SM_Department_H dep on dep.oid = h.ssdw\n"+
                        " where  h.jcdate like '"+years+"%'";
        if(month>=0 && month<=12){
            //有效月份
            if(month != 0){
                //月份有效并且不为0
                String months = month<10?(years+"0"+month):(years+String.valueOf(month));
                dataSql += " and h.jcdate like '"+months+"%' ";
            }

        }else{
            //月份错误
            result.put("msg", "月份错误");
            result.put("success", "N");
            return result;
        }

        if(jcjb>=0 && jcjb<=4){
            //有效
            if(jcjb == 0){
                //0直接跳过
            }else{
                dataSql+= " and h.jcjb = "+jcjb;
            }
            
        }else{
            //无效
            result.put("msg", "级别错误");
            result.put("success", "N");
            return result;
        }
        

        // The positive-value filters and the ordering are appended last, so both queries see them;
        // the group by in depSql returns each department name once.
        dataSql += " and h.ssdw > 0 and h.jcjb>0 and h.level>0 and h.status >0 order by dep.code,jcjb,jcdate";
        String depSql = " select name from ( "+dataSql+" ) a group by name";//查询所有部门
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        DataTable depDT = context.getDBManager().execPrepareQuery(depSql);
        
        if(!(depDT.size()>0) || depDT.getString(0, 0)==null || "".equals(depDT.getString(0, 0))){
            //没有数据 
            result.put("msg", "");
            result.put("success", "Y");
            return result;
        }

        Integer sum = 0;//隐患检查总数 
        Integer Making = 0;//整改中
        Integer over_date_num = 0;//整改超时
        depDT.beforeFirst();
        // Today is computed once per request as an eight-digit yyyyMMdd number, and zgdate is
        // compared numerically against it.
        Long today = formatDate(new Date());
        DataTable dataTable = context.getDBManager().execPrepareQuery(dataSql);//查询所有数据
        while (depDT.next()) {
            //遍历所有部门
            sum=0;Making=0;over_date_num=0;
            

            dataTable.beforeFirst();
            
            while (dataTable.next()) {
                if (depDT.getString("name").equals(dataTable.getString("name"))) {
                    //判断当前部门是否一致
                    sum++;
                    //统计整改中
                    if (dataTable.getInt("status") == 55) {
                        Making++;
                    }
                    //统计整改超时 
                    if(!(dataTable.getLong("zgdate")==0)){
                        //整改截至日期不为空
                        if ((dataTable.getInt("status")==2300 || dataTable.getInt("status") ==55)
                                && dataTable.getLong("zgdate")<today) {
                            //超过整改日期并且单据处于整改中
                            over_date_num++;
                        }
                    }else if(dataTable.getInt("status")==2300 || dataTable.getInt("status") ==55){
                        //整改截至日期为空
                        over_date_num++;
                    }
                    
                }
            }
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("Department", depDT.getString("name"));
            m.put("Sum", sum);
            m.put("Making", Making);
            m.put("overdatenum", over_date_num);
            dataList.add(m);
        }
        result.put("dataList", dataList);
        result.put("msg", "");
        result.put("success", "Y");
        return result;
        
    }

    /**
     * Synchronized because the static SimpleDateFormat keeps mutable state and is not thread-safe.
     */
    public static synchronized Long formatDate(Date date){
        return Long.parseLong(sdf.format(date));
    }
}
