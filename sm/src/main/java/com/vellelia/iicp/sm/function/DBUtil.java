/*
 * Runs DBManager queries and prepared updates through SessionUtils.processWithContext and returns
 * the DataTable or update count that the lambda produces, so callers without a DefaultContext can
 * still reach the database.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.List;

/**
 * Query helpers that need no caller context. Each call passes null as the context argument to
 * SessionUtils.processWithContext.
 */
public class DBUtil {
    /**
     * The public no-argument constructor allows instances, though every method is static.
     */
    public  DBUtil(){};
    public static DataTable execQuery(String sql){
        return SessionUtils.processWithContext(null, context -> {
            return context.getDBManager().execQuery(sql);
        });
    }

    public static DataTable execPrepareQuery(String sql, Object... param){
        return SessionUtils.processWithContext(null,
                (context) -> {
                    return context.getDBManager().execPrepareQuery(sql, param);
                });
    }

    public static int execPrepareUpdate(String sql, Object... param){
        return SessionUtils.processWithContext(null,
                (context) -> {
                    return context.getDBManager().execPrepareUpdate(sql, param);
                });
    }

    /**
     * Takes the bind values as one List; a List<Object> argument selects this overload over the
     * varargs one.
     */
    public static int execPrepareUpdate(String sql, List<Object> param){
        return SessionUtils.processWithContext(null,
                (context) -> {
                    return context.getDBManager().execPrepareUpdate(sql, param);
                });
    }
}
