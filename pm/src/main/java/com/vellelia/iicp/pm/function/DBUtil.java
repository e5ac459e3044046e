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
   * as the first argument. The casts assume the lambda's result comes back with its type
   * unchanged.
   */
  public static DataTable execQuery(String sql){
    return (DataTable) SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execQuery(sql);
    });
  }
  public static DataTable execPrepareQuery(String sql, Object... param){
    return (DataTable) SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execPrepareQuery(sql,param);
    });
  }
  /**
   * Unboxing the Integer would throw if processWithContext ever returned null instead of the
   * update count.
   */
  public static int execPrepareUpdate(String sql, Object... param){
    return (Integer) SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execPrepareUpdate(sql,param);
    });
  }
  public static int execPrepareUpdate(String sql, List<Object> param){
    return (Integer) SessionUtils.processWithContext(null, context -> {
      return context.getDBManager().execPrepareUpdate(sql,param);
    });
  }

}
