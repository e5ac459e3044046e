/*
 * Counts active occupational-hazard sites per department and per top-level hazard type, and
 * returns them as JSON. Four queries are loaded up front: enabled root hazard types,
 * department-person pairs with positive DutyID and WorkShop, hazard sites with their parent hazard
 * codes, and every department ordered by code. Nested loops then walk types, departments, that
 * department's person rows and all sites, counting sites whose department, duty and position
 * match. Only non-zero counts reach the dangerAmountByType list.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全-作业危害告示
 *
 */
@RestController
public class SafeOccupationDanger {

    public static final String CONTROLLER_NAME="getOccupationDanger";
    public static final String CONTROLLER_URI="/sm/"+CONTROLLER_NAME;


    @RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET, produces="application/json;charset=UTF-8")
    public JSONObject getOccupationDanger(@CookieValue(defaultValue = "") String clientID) throws Throwable {
        return (JSONObject)CommonSessionUtils.runWithContext(clientID, context -> {
            return getOccupationDanger(context);
        });
    }
    public JSONObject getOccupationDanger(DefaultContext context) throws Throwable {
        // parentid = 0 with enable = 1 selects the root hazard types; their codes are the buckets
        // that sites roll up into.
        String sqlOccupationdanger=
                " select oid,code,name from DangerTypeDictHead where enable =1 and parentid = 0\n";

        DataTable dataTableOccupationdanger = context.getDBManager().execPrepareQuery(sqlOccupationdanger);//查询所有危害因素数据

        // distinct keeps one row per combination of department, duty and workshop, so a site
        // matching that combination is counted once per combination rather than once per person.
        String sqlDep=
                "  select distinct h.oid,h.code,h.name,p.DutyID,p.WorkShop from  SM_Department_H h left join SM_Department_Person p on h.oid=p.soid\n"+
                        "  where dutyid >0 and dutyid is not null and workshop>0 and workshop is not null  order by code";

        DataTable dataTableDep = context.getDBManager().execPrepareQuery(sqlDep);//查询所有部门数据

        // Sites come from SM_OccHealthSpace headers with status 2400 whose detail rows are not yet
        // expired (ExpiringDate is null, or now is within a day after it). The left self-join on
        // DangerTypeDictHead supplies each detail's parent code, which is null when the linked
        // entry has no parent row.
        String sqlHazardousSite=
                "  select  a.oid,a.name,a.DangerCodeParent,a.DangerCode,b.Site_Dept,b.PositionID,b.DutyID from"+
                        "(select a.oid,a.code as DangerCode,b.code as DangerCodeParent,b.name from DangerTypeDictHead a left join DangerTypeDictHead b on a.ParentID=b.oid )\n"+
                        "   a, (select h.Site_Dept,h.PositionID,s.code,d.DutyID,d.DangerTypeDictID from SM_OccHealthSpace_H h,SM_OccHealthSpace_D d ,SM_Department_H s\n"+
                        "  where  d.soid=h.oid and h.Site_Dept= s.oid and h.status=2400 and (d.ExpiringDate is null or add_days(d.ExpiringDate,1)>now())) b where b.DangerTypeDictID\n"+
                        "  =a.oid";
        DataTable dataTableHazardousSite = context.getDBManager().execPrepareQuery(sqlHazardousSite);//查询所有对应关系数据

        String sqlDepInfo =
                "select code,name from SM_Department_H order by code";
        DataTable dataTableDepInfo = context.getDBManager().execPrepareQuery(sqlDepInfo);//查询所有部门信息

        // Maps the five known type names to English; types with any other name get no
        // dangerTypeEnglish key.
        HashMap <String , Object> typeEnglishMap = new HashMap<String,Object>();
        typeEnglishMap.put("粉尘","dust");
        typeEnglishMap.put("物理","physics");
        typeEnglishMap.put("易燃品","combustible");
        typeEnglishMap.put("毒物","poison");
        typeEnglishMap.put("其他","others");

        ArrayList<Object> dangerAmountList = new ArrayList<>();
        JSONObject result = new JSONObject();

        dataTableOccupationdanger.beforeFirst();
        while (dataTableOccupationdanger.next()){
            String codeType = dataTableOccupationdanger.getString("code");
            String nameType = dataTableOccupationdanger.getString("name");
            dataTableDepInfo.beforeFirst();
            while(dataTableDepInfo.next()){
                int count = 0;

                dataTableDep.beforeFirst();
                while (dataTableDep.next()){
                    // Department-person rows are matched to the department list by code. Each site
                    // must then match on all three of: department oid against Site_Dept, DutyID
                    // against the site DutyID, and WorkShop against PositionID.
                    if(dataTableDep.getString("code").equals(dataTableDepInfo.getString("code"))){
                        dataTableHazardousSite.beforeFirst();
                        while(dataTableHazardousSite.next()){
                            Long depoid = dataTableDep.getLong("oid");
                            dataTableDep.getString("code");
                            Long dutyID = dataTableDep.getLong("DutyID");
                            Long workShop = dataTableDep.getLong("WorkShop");
                            Long site_dept= dataTableHazardousSite.getLong("Site_Dept");
                            Long positionID = dataTableHazardousSite.getLong("PositionID");
                            Long siteDutyID = dataTableHazardousSite.getLong("DutyID");
                            String dangerCodeParent = dataTableHazardousSite.getString("DangerCodeParent");
                            String dangerCode = dataTableHazardousSite.getString("DangerCode");
                            if(depoid.equals(site_dept) && dutyID.equals(siteDutyID) && workShop.equals(positionID)){
                                // A site linked to a child hazard counts toward its parent's code,
                                // while a site linked directly to a root entry has no parent code
                                // and counts through its own code. Example: sites under child
                                // entries of root type A, plus one linked to A itself, all add to
                                // A's count.
                                if(dangerCodeParent != null){
                                    if(dangerCodeParent.equals(codeType)){
                                        count++;
                                    }
                                }else{
                                    if(dangerCode.equals(codeType)){
                                        count++;
                                    }
                                }

                            }
                        }
                    }
                }
                HashMap<String, Object> m = new HashMap<String, Object>();
                // Pairs of department and type with zero matches are omitted, so the list can be
                // empty; entries appear grouped by type, then in department code order.
                if(count != 0){
                    m.put("depCode",dataTableDepInfo.getString("code"));
                    m.put("depName",dataTableDepInfo.getString("name"));
                    m.put("dangerAmount",count);
                    m.put("dangerType",codeType);
                    m.put("dangerTypeName",nameType);
                    boolean containsName = typeEnglishMap.containsKey(nameType);
                    if(containsName){
                        Object englishName = typeEnglishMap.get(nameType);
                        m.put("dangerTypeEnglish",englishName);
                    }
                    dangerAmountList.add(m);
                }
            }
        }
        result.put("dangerAmountByType",dangerAmountList);
        return result;
    }
}
