/*
 * Reads the rows ticked in the EmergencyDrillPlanCXDetail grid of the current document, where a
 * row counts as ticked only when its SelectField is 1. Each accessor rewinds the grid with
 * beforeFirst and scans it from the top, so the accessors can be called in any order. The value
 * getters keep overwriting their result as they scan, so they return the field from the last
 * ticked row, or null when no row is ticked.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class PushDownForm implements IStaticMethodByNameExtServiceWrapper {
	
	//是否有选中的行
    public static boolean getSelectID(DefaultContext _context) throws  Throwable{
    	Document document=_context.getDocument();
		DataTable dtb=document.get("EmergencyDrillPlanCXDetail");
		dtb.beforeFirst();
		while(dtb.next()) {
			Integer selectField =dtb.getInt("SelectField");
			if(selectField!=null&&selectField.equals(1)) {
				return true;
			}
		}
		return false;
    }
    
    /**
     * Returns the grid itself rather than a single row, with its cursor left on the first ticked
     * row so the caller can read that row at once; returns null when nothing is ticked.
     */
    public static DataTable setDataList(DefaultContext _context) throws  Throwable{
    	Document document=_context.getDocument();
		DataTable dtb=document.get("EmergencyDrillPlanCXDetail");
	    dtb.beforeFirst();
	    while(dtb.next()) {
	    	Integer selectField =dtb.getInt("SelectField");
			if(selectField!=null&&selectField.equals(1)) {
				return dtb;
			}
	    }
	    return null;
    }
    
    /**
     * With several ticked rows the Util of the last one wins, because the loop does not stop at a
     * match.
     */
    public static Long getUtil(DefaultContext _context) throws  Throwable{
    	Document document=_context.getDocument();
		DataTable dtb=document.get("EmergencyDrillPlanCXDetail");
		Long util = null;
		dtb.beforeFirst();
    	while(dtb.next()) {
    		Integer selectField =dtb.getInt("SelectField");
			if(selectField!=null&&selectField.equals(1)) {
				util= dtb.getLong("Util");
			}
    	}
		return util;
    }
    
    public static Long getDrillClass1(DefaultContext _context) throws  Throwable{
    	Document document=_context.getDocument();
		DataTable dtb=document.get("EmergencyDrillPlanCXDetail");
		Long drillClass1 = null;
		dtb.beforeFirst();
    	while(dtb.next()) {
    		Integer selectField =dtb.getInt("SelectField");
			if(selectField!=null&&selectField.equals(1)) {
				drillClass1= dtb.getLong("DrillClass1");
			}
    	}
		return drillClass1;
    }
    
    public static Long getOID(DefaultContext _context) throws  Throwable{
    	Document document=_context.getDocument();
		DataTable dtb=document.get("EmergencyDrillPlanCXDetail");
		Long oid = null;
		dtb.beforeFirst();
    	while(dtb.next()) {
    		Integer selectField =dtb.getInt("SelectField");
			if(selectField!=null&&selectField.equals(1)) {
				oid= dtb.getLong("OID");
			}
    	}
		return oid;
    }
    
    public static Long getPOID(DefaultContext _context) throws  Throwable{
    	Document document=_context.getDocument();
		DataTable dtb=document.get("EmergencyDrillPlanCXDetail");
		Long poid = null;
		dtb.beforeFirst();
    	while(dtb.next()) {
    		Integer selectField =dtb.getInt("SelectField");
			if(selectField!=null&&selectField.equals(1)) {
				poid= dtb.getLong("POID");
			}
    	}
		return poid;
    }

    /**
     * Takes the target grid from this context's document and the source document from the parent
     * context, so it needs a parent context; it moves the target cursor to the first row and
     * returns null.
     */
    public static String pushEmergencyDrill(DefaultContext context) throws Throwable {
        Document tgtDocument = context.getDocument();

        DefaultContext parentContext = context.getParentContext();
        
        Document srcDocument = parentContext.getDocument();
        DataTable tgtEDPC = tgtDocument.get("EmergencyDrillPlanCXDetail");

        srcDocument.get("DrillPlanRecordHead");

        tgtEDPC.first();

        return null;
    }

}
