/*
 * Limits dictionary nodes to the GX IDs in the operator's approved permission row, or to their
 * direct children. getFilterSQL builds the condition and fills paras, and getFilterValue returns
 * paras afterwards, so the calls go in that order on one instance.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.dict.IExtFilter;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

public class CheckProcessDictFilter implements IExtFilter {

    private List<Object> paras = null;

    public CheckProcessDictFilter() {
    }

    @Override
    public String getFilterSQL(DefaultContext defaultContext, Object[] objects) throws Throwable {
        // Cleared first so that a "" or "1<>1" result never carries values from an earlier call.
        paras = null;
        IDBManager dbManager = defaultContext.getDBManager();
        DataTable dataTable = dbManager.execPrepareQuery("select GX from SM_BillKeySet_D  a left join SM_BillKeySet_H b on b.OID = a.SOID  where  OperatorID =? and Status=2400", objects[0]);
        System.out.println(objects[1]+"123121421534431");
        if (!dataTable.isEmpty()){
            // Only the first row is read. A null GX matches nothing, and "0" means no restriction,
            // with paras left null.
            String gx = dataTable.getString(0, "GX");
            if(gx==null)
                return "1<>1";
            if(gx.equals("0"))
                return "";
            paras = new ArrayList<>();
            // objects[1] must be a Long. A non-zero value adds parentID=?, whose value is added
            // after the IN values to match the order of the ? marks.
            if(((Long)objects[1]).longValue()!=0) {
                // placeholders runs twice, so "7,9" gives "oid in(?,?) or parentID in(?,?)" bound
                // to 7,9,7,9.
                String sql = "nodetype =0 and (oid in("+placeholders(gx)+") or parentID in("+placeholders(gx)+"))  and parentID=?";
                paras.add(objects[1]);
                return sql;
            }
            return "nodetype =0 and (oid in("+placeholders(gx)+") or parentID in("+placeholders(gx)+"))";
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
