/*
 * Static helpers that run SQL on the DB manager of a context from SessionUtils.processWithContext,
 * called with null as its first argument. Queries return a DataTable and updates return the
 * affected row count. The prepared forms fill the template's placeholders from varargs or a List.
 */
package com.vellelia.iicp.cm.function;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.List;

public class DBUtil {

    /**
     * Runs the SQL text as given, with no parameter binding.
     */
    public static DataTable execQuery(String sqlTemplate) {
        // The lambda's return value becomes this method's result.
        return SessionUtils.processWithContext(null,context->{
            return context.getDBManager().execQuery(sqlTemplate);
        });
    }

    public static DataTable execPrepareQuery(String sqlTemplate, Object... param) {
        return SessionUtils.processWithContext(null,context->{
            return context.getDBManager().execPrepareQuery(sqlTemplate, param);
        });
    }

    /**
     *  执行增删改操作
     *
     * @param sqlTemplate  String 增删改操作
     * @param params 参数
     * @return 有效操作条目
     */
    public static int execPrepareUpdate(String sqlTemplate, Object... params) {
        return SessionUtils.processWithContext(null,context->{
            return context.getDBManager().execPrepareUpdate(sqlTemplate, params);
        });
    }

    /**
     * Same as the varargs form, but the parameters arrive as a List passed straight to
     * execPrepareUpdate.
     */
    public static int execPrepareUpdate(String sqlTemplate, List<Object> param) {
        return SessionUtils.processWithContext(null,context->{
            return context.getDBManager().execPrepareUpdate(sqlTemplate, param);
        });
    }

}
