package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bill numbers of the eam part, numbered as com.vellelia.iicp.sm.function.SafetyProductionPlan.getNewNo
 * does, with a yyyyMMdd date: prefix + yyyyMMdd + 3-digit sequence of the day.
 */
public class SafetyProductionPlan implements IStaticMethodByNameExtServiceWrapper {
    /**
     * Builds the next bill number for today: prefix, yyyyMMdd date, then a sequence made from the
     * count of rows whose No already starts with that prefix and date. The count is of rows, not
     * the highest number in use. With prefix "AQ" and five matching rows, size is 6 and the result
     * is "AQ" + date + "006".
     */
    public static String getNewNo_YYYYMMDD(DefaultContext context, String tableName, String perFix) throws Throwable {
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String preDate = perFix + date;
        IDBManager db = context.getDBManager();
        DataTable dt = db.execPrepareQuery("select * from " + tableName + " where No like ?", preDate + "%");
        int size = dt.size() + 1;
        String num;
        // Pads to three digits: 6 becomes "006" and 42 becomes "042". From 100 the number is used
        // as is, so 1000 yields four digits.
        if (size < 10) {
            num = "00" + size;
        } else if (size < 100) {
            num = "0" + size;
        } else {
            num = size + "";
        }
        return preDate + num;
    }
}
