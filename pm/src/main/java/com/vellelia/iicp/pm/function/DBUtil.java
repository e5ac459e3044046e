/*
 * Static wrappers that run a plain query, a parameterised query or a parameterised update on the
 * database manager of the context that SessionUtils.processWithContext hands in, so callers need
 * no DefaultContext of their own.
 */
package com.vellelia.iicp.pm.function;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.List;

/**
 * DBUtil 数据库SQL操作
 */
public class DBUtil {

  /**
   * Each call runs its own database action through SessionUtils.processWithContext, passing null
   * as the first argument.
   */
  public static DataTable execQuery(String sql){
    return SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execQuery(sql);
    });
  }
  public static DataTable execPrepareQuery(String sql, Object... param){
    return SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execPrepareQuery(sql,param);
    });
  }
  /**
   * Returns the count that execPrepareUpdate reports for the statement.
   */
  public static int execPrepareUpdate(String sql, Object... param){
    return SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execPrepareUpdate(sql,param);
    });
  }
  /**
   * A List argument selects this overload, so the list is passed to the manager as the parameter
   * list rather than as one varargs element.
   */
  public static int execPrepareUpdate(String sql, List<Object> param){
    return SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execPrepareUpdate(sql,param);
    });
  }

}
