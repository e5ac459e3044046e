/*
 * Saves maintenance-plan details from the selected lines of the EAM_FaultReport_D table in the
 * context's current document. For a line that already has a plan number, both the fault line and
 * the matching EAM_MaintainPlan_H head are updated in place. For a line with an empty plan number,
 * a new EAM_MaintainPlan document is built and saved, and the No it gets is then read back and
 * written onto the fault line. The method returns 1 whatever it processed.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

public class AddDatabase implements IStaticMethodByNameExtServiceWrapper {

    public static int AddData(DefaultContext context) throws Throwable {
        Document doc = context.getDocument();
        IDBManager idbManager = context.getDBManager();
        DataTable objectDataTable = doc.get("EAM_FaultReport_D");
        String sql = "Update EAM_FaultReport_D set MaintainPlanDescription=?,Content=?,Note=?,Contingency=? where OID=?";
        String sqld = "Update EAM_MaintainPlan_H set Description=?,Content=?,Note=?,Contingency=? where No=?";
        for (int i = 0; i < objectDataTable.size(); i++) {
            // Only lines with SelectField exactly 1 are touched, and all others are passed over.
            int selectField = objectDataTable.getInt(i, "SelectField");
            if (selectField == 1) {
                Long oid = objectDataTable.getLong(i, "OID");
                // Only an exactly empty MaintainPlanNO takes the create path. Any other value is
                // treated as the No of an existing plan head.
                if (!objectDataTable.getString(i, "MaintainPlanNO").equals("")) {
                    idbManager.execPrepareUpdate(sql, objectDataTable.getString(i, "MaintainPlanDescription"), objectDataTable.getString(i, "Content"), objectDataTable.getString(i, "Note"), objectDataTable.getString(i, "Contingency"), oid);
                    // The head is matched by its No, so every head sharing that number receives
                    // the same four texts.
                    idbManager.execPrepareUpdate(sqld, objectDataTable.getString(i, "MaintainPlanDescription"), objectDataTable.getString(i, "Content"), objectDataTable.getString(i, "Note"), objectDataTable.getString(i, "Contingency"), objectDataTable.getString(i, "MaintainPlanNO"));
                } else {
                    IMetaFactory iMetaFactory = context.getVE().getMetaFactory();
                    MetaDataObject maDataObject = iMetaFactory.getDataObject("EAM_MaintainPlan");
                    Document document = DocumentUtil.newDocument(maDataObject);
                    document.setNew();
                    DataTable dataTable = document.get("EAM_MaintainPlan_H");
                    dataTable.setString("Description", objectDataTable.getString(i, "MaintainPlanDescription"));
                    dataTable.setString("Content", objectDataTable.getString(i, "Content"));
                    dataTable.setString("Note", objectDataTable.getString(i, "Note"));
                    dataTable.setString("Contingency", objectDataTable.getString(i, "Contingency"));
                    // The fault line's OID is stored as text in Pd so that the query after the
                    // save can find this head again. The same OID also becomes the head's OID and
                    // SOID.
                    dataTable.setString("Pd", String.valueOf(oid));
                    dataTable.setLong("OID", oid);
                    dataTable.setLong("SOID", oid);
                    // The save runs in a new context built from the current one.
                    DefaultContext saveContext = new DefaultContext(context);
                    SaveData saveData = new SaveData(maDataObject, null, document);
                    saveData.save(saveContext);
                    String sqla = "select No from EAM_MaintainPlan_H where pd=?";
                    // No is read from the head whose Pd equals this fault line's OID, after the
                    // save has stored that head.
                    DataTable data = idbManager.execPrepareQuery(sqla, oid);
                    String sqlb = "update EAM_FaultReport_D set MaintainPlanNO=? where OID=?";
                    idbManager.execPrepareUpdate(sqlb, data.getString("No"), oid);
                }
            }
        }
        return 1;
    }
}
