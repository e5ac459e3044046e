/*
 * Builds and runs the safety-check task query that a user may see. SafeCheckFilter reads the
 * user's active permission row and turns its level, type, department, GY and GX settings into SQL
 * over PM_AQSCQRWHHead. Department, GY and GX IDs are widened to whole subtrees through
 * getAllParent and appendDescendants. setSearchList wraps that SQL as a subquery, adds the filled
 * search fields of the document's SafetyCheckDuties table as bound parameters, and runs it. An
 * empty string from SafeCheckFilter yields an empty result.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillFilter implements IStaticMethodByNameExtServiceWrapper {
    /**
     * The oid argument is matched against OperatorID. A row counts only while today is before
     * ExpiringDate and the header status is 2400, and only the first such row is read.
     */
    public static String SafeCheckFilter(DefaultContext context, Long oid) throws Throwable{
        //判断当前用户是否有安全检查操作权限：有-给带条件的SQL,无-返回空字符串
        IDBManager db = context.getDBManager();
        String level = "select d.JB,d.Type,d.DeptID,d.GY,d.GX from (select soid, JB,type,DeptID,GY,GX from SM_BillKeySet_D where OperatorID = ? and  CURDATE()<ExpiringDate) d left join  SM_BillKeySet_H h on d.soid = h.oid where h.status = 2400";
        DataTable levelTable = db.execPrepareQuery(level, oid);
        List<String> args = new ArrayList<>();
        // When a row exists, args gets exactly five entries in a fixed order (JB list, Type list,
        // DeptID, GY, GX), and later code reads them by index 0 to 4.
        if(levelTable.size() > 0){
            levelTable.first();
            String jb = levelTable.getString("JB");
            if(!jb.isEmpty()){
                // An empty JB or Type still yields a one-element list "(0)", so the IN clause
                // stays valid SQL.
                args.add("(" + idList(jb) + ")");
            }
            else{
                args.add("(0)");
            }
            String type = levelTable.getString("Type");
            if(!type.isEmpty()){
                args.add("(" + idList(type) + ")");
            }
            else{
                args.add("(0)");
            }
            String deptID = levelTable.getString("DeptID");
            if(!deptID.isEmpty()){
                // For the three ID settings, "0" becomes All (no clause), empty becomes Null, and
                // anything else is kept as the raw comma-separated ID list for getAllParent.
                if(deptID.equals("0")){
                    args.add("All");
                }
                else{
                    args.add(deptID);
                }
            }
            else{
                args.add("Null");
            }
            String gy = levelTable.getString("GY");
            if(!gy.isEmpty()){
                if(gy.equals("0")){
                    args.add("All");
                }
                else{
                    args.add(gy);
                }
            }
            else{
                args.add("Null");
            }
            String gx = levelTable.getString("GX");
            if(!gx.isEmpty()){
                if(gx.equals("0")){
                    args.add("All");
                }
                else{
                    args.add(gx);
                }
            }
            else{
                args.add("Null");
            }
        }
        DataTable search = new DataTable();
        String searchSql = "select No,CheckName,LastDate,CheckRate,DW,JCDepH,JB,Type,GY,GX,CPMCH,PostH from PM_AQSCQRWHHead where Status=2400 and JB in ";
        if(args.size() > 0){
            searchSql += args.get(0) + "and type in " + args.get(1);
            // Any Null among department, GY and GX gives no query at all, while All only drops
            // that one clause. For example, DeptID "0", GY "4" and GX "" give args[2]=All and
            // args[4]=Null, so "" is returned.
            if(!args.get(2).equals("Null") && !args.get(3).equals("Null") && !args.get(4).equals("Null")){
                if(!args.get(2).equals("All")){
                    // Each configured department ID is expanded to itself plus every descendant,
                    // so tasks of sub-units match the IN list too.
                    String allDep = getAllParent(context, "SM_Department_H", args.get(2));
                    searchSql += "and DW in (" + allDep + ")";
                }
                if(!args.get(3).equals("All")){
                    // GY and GX are both expanded against the same SM_ProductPosition_H hierarchy.
                    String allPosition = getAllParent(context, "SM_ProductPosition_H", args.get(3));
                    searchSql += "and GY in (" + allPosition + ")";
                }
                if(!args.get(4).equals("All")){
                    String allPosition = getAllParent(context, "SM_ProductPosition_H", args.get(4));
                    searchSql += "and GX in (" + allPosition + ")";
                }
                searchSql += "order by No desc";
                return searchSql;
            }
            else{
                return "";
            }
        }
        else{
            return "";
        }
    }
    /**
     * Parses each comma-separated entry as a long and rejoins them, so "3, 5" becomes "3,5". A
     * non-numeric entry throws NumberFormatException, so only digits and commas reach the SQL.
     */
    private static String idList(String ids) {
        StringBuilder list = new StringBuilder();
        for (String id : ids.split(",")) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(Long.parseLong(id.trim()));
        }
        return list.toString();
    }

    //递归查找
    private static String appendDescendants(DefaultContext context, String tableName, Long ParentID, String positionIDList) throws Throwable{
        // Walks the ParentID tree depth-first and appends ",OID" for every node below ParentID.
        // For example, parent 1 with children 2 and 3, where 2 has child 4, turns "1" into
        // "1,2,4,3".
        String SQL = "SELECT OID FROM " + tableName + " WHERE ParentID = ?";
        DataTable childQuery = context.getDBManager().execPrepareQuery(SQL, ParentID);
        if (null == childQuery || childQuery.size() <= 0) {
            return positionIDList;
        } else {
            childQuery.beforeFirst();
            while (childQuery.next()) {
                Long thisOID = childQuery.getLong("OID");
                positionIDList = positionIDList + "," + thisOID.toString();
                // Checks whether the child has children of its own before recursing into it.
                String SQL4Son = "SELECT OID FROM " + tableName + " WHERE ParentID = ?";
                DataTable hasSonQuery = context.getDBManager()
                        .execPrepareQuery(SQL4Son,thisOID);
                boolean existSon = (hasSonQuery != null) & (hasSonQuery.size() > 0);
                if (existSon) {
                    // The recursion's result replaces the list, so deeper nodes are added before
                    // the next sibling.
                    positionIDList = appendDescendants(context,tableName,thisOID,positionIDList);
                }
            }
        }
        return positionIDList;
    }

    /**
     * Expands each root ID and joins the results with commas. Roots go to Long.parseLong
     * untrimmed. Overlapping subtrees repeat IDs, which an IN list accepts.
     */
    public static String getAllParent(DefaultContext context, String tableName, String allParentID) throws Throwable{
        List<String> parentIDs = Arrays.asList(allParentID.split(","));
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parentIDs.size(); i++) {
            result.append(appendDescendants(context, tableName, Long.parseLong(parentIDs.get(i)), parentIDs.get(i)));
            if (i < parentIDs.size() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    public static DataTable setSearchList(DefaultContext context, Long oid) throws Throwable {
        DataTable filterTable = new DataTable();
        Document doc = context.getDocument();
        DataTable headTable = doc.get("SafetyCheckDuties");
        String querySql = SafeCheckFilter(context,oid);
        if(querySql == ""){
            return filterTable;
        }
        else{
            // Without a SafetyCheckDuties table, the only added condition is that CheckRate is
            // set.
            if(headTable == null){
                querySql = "select * from (" + querySql + ") where CheckRate is not null";
                return context.getDBManager().execPrepareQuery(querySql);
            }
            else{
                String sql = "select * from (" + querySql + ") where 1=1";
                // Values are added to paraList in the same order as their ? marks in sql, which
                // the prepared query depends on.
                List paraList = new ArrayList();
                // A criterion applies only when filled: dates when non-null, text when non-empty,
                // IDs when greater than zero.
                if(headTable.getDateTime("LastTimeHead") != null){
                    sql += " and LastDate>=?";
                    paraList.add(headTable.getDateTime("LastTimeHead"));
                }
                if(headTable.getDateTime("LastTimeEnd") != null){
                    sql += " and LastDate<=?";
                    paraList.add(headTable.getDateTime("LastTimeEnd"));
                }
                if(headTable.getString("CheckOrderNo") != "" && headTable.getString("CheckOrderNo") != null){
                    // Matches the text as a substring through CONCAT('%',?,'%') while keeping it a
                    // bound value.
                    sql += " and No like CONCAT('%',?,'%')";
                    paraList.add(headTable.getString("CheckOrderNo"));
                }
                if(headTable.getString("CheckName_Q") != "" && headTable.getString("CheckName_Q") != null){
                    sql += " and CheckName like CONCAT('%',?,'%')";
                    paraList.add(headTable.getString("CheckName_Q"));
                }
                if(headTable.getLong("JB") > 0){
                    sql += " and JB=?";
                    paraList.add(headTable.getLong("JB"));
                }
                if(headTable.getLong("JCYSH") > 0){
                    sql += " and Type=?";
                    paraList.add(headTable.getLong("JCYSH"));
                }
                if(headTable.getLong("GY") > 0){
                    sql += " and GY=?";
                    paraList.add(headTable.getLong("GY"));
                }
                if(headTable.getLong("GX") > 0){
                    sql += " and GX=?";
                    paraList.add(headTable.getLong("GX"));
                }
                if(headTable.getLong("CPMC") > 0){
                    sql += " and CPMCH=?";
                    paraList.add(headTable.getLong("CPMC"));
                }
                if(headTable.getLong("QDW") > 0){
                    sql += " and DW=?";
                    paraList.add(headTable.getLong("QDW"));
                }
                if(headTable.getLong("Post") > 0){
                    sql += " and PostH=?";
                    paraList.add(headTable.getLong("Post"));
                }
                if(headTable.getLong("JCDep") > 0){
                    sql += " and JCDepH=?";
                    paraList.add(headTable.getLong("JCDep"));
                }
                // "0" means any non-null rate, and an empty value adds no condition. For example,
                // "1, 3" gives "CheckRate in (?,?)" with "1" and "3".
                if(!headTable.getString("CheckRate").equals("0") && !headTable.getString("CheckRate").isEmpty()){
                        // 逗号分隔的多个值，每个值作为一个参数
                        StringBuilder marks = new StringBuilder();
                        for (String rate : headTable.getString("CheckRate").split(",")) {
                            if (marks.length() > 0) {
                                marks.append(",");
                            }
                            marks.append("?");
                            paraList.add(rate.trim());
                        }
                        sql += " and CheckRate in (" + marks + ")";
                }
                else if(headTable.getString("CheckRate").equals("0")){
                    sql += " and CheckRate is not null";
                }
                sql += " order by No desc";
                filterTable = context.getDBManager().execPrepareQuery(sql, paraList);
                return filterTable;
            }
        }
    }
}
