/*
 * Limits process-flow dictionary choices to NodeType 1 nodes allowed by the operator's approved GY
 * setting. getFilterSQL reads the first approved setting row for the operator in objects[0] and
 * fills paras, which getFilterValue then returns, so getFilterSQL must run first.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.dict.IExtFilter;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

public class CraftDictFilter implements IExtFilter { //自定义过滤工艺流程
    /**
     * Stays null whenever the returned clause has no placeholders.
     */
    private List<Object> paras = null;

    public CraftDictFilter() {
    }

    @Override
    public String getFilterSQL(DefaultContext defaultContext, Object[] objects) throws Throwable {
        paras = null;
        IDBManager dbManager = defaultContext.getDBManager();
        DataTable dataTable = dbManager.execPrepareQuery("select GY from SM_BillKeySet_D  a left join SM_BillKeySet_H b on b.OID = a.SOID  where  OperatorID =? and Status=2400", objects[0]);
        // With no approved row for the operator, the "1<>1" below matches nothing.
        if (!dataTable.isEmpty()){
            String gy = dataTable.getString(0, "GY");
            if(gy==null)
                return "1<>1";
            // "0" still limits the result to NodeType 1 nodes, just without an OID list.
            if(gy.equals("0"))
                return "NodeType = 1";
            // Entries are bound untrimmed in their listed order, e.g. "3,5" gives "NodeType = 1
            // and OID in(?,?)" with "3" and "5".
            String[] split = gy.split(",");
            paras = new ArrayList<>();
            String sql = "NodeType = 1 and OID in(?";
            // split always yields at least one element, so the opening "?" always gets a value.
            paras.add(split[0]);
            if(split.length>1){
                // Adds one ",?" per entry after the first, taking values from index i + 1.
                for (int i = 0; i < split.length - 1; i++) {
                    sql += ",?";
                    paras.add(split[i + 1]);
                }
            }
            return sql+")";
        }
        return "1<>1";
    }


    @Override
    public List<Object> getFilterValue() {
        return paras;
    }
}
