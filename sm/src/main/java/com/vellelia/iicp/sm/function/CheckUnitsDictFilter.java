/*
 * Limits department choices to the DeptID list of the operator's approved permission row and to
 * those departments' direct children. getFilterSQL fills paras, and getFilterValue returns them
 * after that call.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.dict.IExtFilter;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

public class CheckUnitsDictFilter implements IExtFilter {
    private List<Object> paras = null;

    public CheckUnitsDictFilter() {
    }

    @Override
    public String getFilterSQL(DefaultContext defaultContext, Object[] objects) throws Throwable {
        // Reset so that an early return leaves no values from a previous call.
        paras = null;
        IDBManager dbManager = defaultContext.getDBManager();
        DataTable dataTable = dbManager.execPrepareQuery("select DeptID from SM_BillKeySet_D a left join SM_BillKeySet_H b on b.OID = a.SOID  where  OperatorID =?  and Status=2400", objects[0]);
        if (!dataTable.isEmpty()){
            // Only the first row counts. A null DeptID matches nothing, and "0" applies no filter,
            // with paras left null.
            String deptIDs = dataTable.getString(0, "DeptID");
            if(deptIDs==null)
                return "1<>1";
            if(deptIDs.equals("0"))
                return "";
            paras = new ArrayList<>();
            // Each ID is bound twice, once per IN list, so "2,8" binds 2,8,2,8.
            return "oid in("+placeholders(deptIDs)+") or parentID in("+placeholders(deptIDs)+")";
        }
        return " 1<>1";
    }

    private String placeholders(String ids) {
        StringBuilder marks = new StringBuilder();
        for (String id : ids.split(",")) {
            if (marks.length() > 0) {
                marks.append(",");
            }
            marks.append("?");
            paras.add(id.trim());
        }
        return marks.toString();
    }

    @Override
    public List<Object> getFilterValue() {
        return paras;
    }
}
