/*
 * Static query and update helpers that each run one statement through
 * SessionUtils.processWithContext, passing null as its first argument. Each lambda uses the
 * supplied context's DB manager. The result is cast to DataTable for queries and to Integer for
 * updates.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.List;

public class DBUtil {
    
    public static DataTable execQuery(String expr) {
        return (DataTable) SessionUtils.processWithContext(null, (context) -> {
            return context.getDBManager().execQuery(expr);
        });
    }
    
    public static DataTable execPrepareQuery(String expr, Object... param) {
        return (DataTable) SessionUtils.processWithContext(null, (context) -> {
            return context.getDBManager().execPrepareQuery(expr, param);
        });
    }
    
    public static int execPrepareUpdate(String expr, Object... param) {
        return (Integer) SessionUtils.processWithContext(null, (context) -> {
            return context.getDBManager().execPrepareUpdate(expr, param);
        });
    }
    
    /**
     * This overload takes the parameters as a List and hands it to the DB manager as is.
     */
    public static int execPrepareUpdate(String expr, List<Object> param) {
        return (Integer) SessionUtils.processWithContext(null, (context) -> {
            return context.getDBManager().execPrepareUpdate(expr, param);
        });
    }
}
