/*
 * Rebuilds the BuildProjectFDetail grid of the current document from SafeJCDetail rows. It clears
 * the grid and queries PGDW, PGDWTax and PGBZ, limited to one SafeJCHead department when dep is
 * given. It then appends one grid row per result row.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

//安全风险辨识
public class XGSafetyManagement implements IStaticMethodByNameExtServiceWrapper{
    //加载安全检查明细
    public static void selectSafeJC(DefaultContext context,Long dep)throws Throwable {
        Document document=context.getDocument();
        DataTable detail=document.get("BuildProjectFDetail");
        // Clearing first makes each call replace the grid's contents instead of adding to them.
        if (detail.size()>0){
            detail.deleteAll();
        }
        StringBuilder sql=new StringBuilder();
        sql.append("SELECT PGDW,PGDWTax,PGBZ from SafeJCDetail a left join SafeJCHead b on a.soid=b.soid where 1=1 ");
        // A null or zero dep skips the department filter, and ORDER BY is only added in the
        // filtered branch, so unfiltered rows come back in no set order.
        if(dep!=null&&dep!=0){
            sql.append(" and b.dep =").append(dep).append(" order by Sequence ");
        }
        IDBManager dbManager=context.getDBManager();
        DataTable dataTable=dbManager.execPrepareQuery(sql.toString());
        // Placing the cursor before the first row lets next() both advance and test, so every row,
        // the first included, is visited once.
        dataTable.beforeFirst();
        while(dataTable.next()){
            DataTable BuildProjectFDetail=document.get("BuildProjectFDetail");
            // append returns the new row's index, which the setters use to target that row.
            int row=BuildProjectFDetail.append();
            BuildProjectFDetail.setLong(row,"PGDW",dataTable.getLong("PGDW"));
            BuildProjectFDetail.setString(row,"PGBZ",dataTable.getString("PGBZ"));
            BuildProjectFDetail.setString(row,"PGDWTax",dataTable.getString("PGDWTax"));
        }
    }
}
