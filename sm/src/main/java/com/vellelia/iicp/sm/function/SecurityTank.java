/*
 * Form helpers: one reads a field from the first row of a table in the current document, and the
 * other looks up an employee's security level by code.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;

public class SecurityTank implements IStaticMethodByNameExtServiceWrapper {

    /**
     * 取当前单据指定表第一行的字段值
     *@param context
     *@param tablekey
     *@param key
     *@return 字段值，表中无数据时为null
     */
    public static Object getValue(DefaultContext context, String tablekey, String key) {
        Document document = context.getDocument();
        DataTable dataTable = document.get(tablekey);
        
        // When first() reports no row the method returns null; otherwise the field is read from
        // the first row.
        if (dataTable.first()) {
            dataTable.first();
            return dataTable.getObject(key);
        }else {
            return null;
        }
        
    }
    
    // 按员工编码查询安全等级，取最后一条记录的值
    public static int dbmjs(DefaultContext context, String sbkh) throws Throwable {
        IDBManager dbManager = context.getDBManager();
        
        // If several employees share the code, the last row's level is returned; with no matching
        // row the result is 0.
        String sql = "select SecurityLevel from EMDM_Employee where Code = ?";
        DataTable securityLevels = dbManager.execPrepareQuery(sql, new Object[]{sbkh});
        securityLevels.beforeFirst();
        
        int i = 1;
        ArrayList<Object> levels = new ArrayList<Object>();
        int securityLevel = 0;
        while (securityLevels.next()) {
            securityLevel = securityLevels.getInt("SecurityLevel");
            i++;
            levels.add(securityLevel);
        }
        return securityLevel;
    }
    
}
