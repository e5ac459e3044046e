/*
 * Checks that every maintenance item row in EAM_MaintainItem_D has at least one associated device,
 * one step and one replacement material. A child row belongs to an item when its POID equals the
 * item's OID. The method returns 1 when every item passes and 0 otherwise. An empty item table
 * also gives 0, because the three flags start false.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class PatrolRegisterSver implements IStaticMethodByNameExtServiceWrapper{

	public static int Sver(DefaultContext context) throws Throwable{
		Document document = context.getDocument();
        DataTable itemTable = document.get("EAM_MaintainItem_D");
        DataTable deviceTable = document.get("EAM_AssociateDevices");
        DataTable stepTable = document.get("EAM_AssociateSteps");
        DataTable replaceTable = document.get("EAM_ReplaceMaterial");
        boolean flagD = false;
        boolean flagS = false;
        boolean flagM = false;
        if(itemTable.size() > 0) {
            for (int i = 0; i < itemTable.size(); i++) {
                for(int j = 0; j < deviceTable.size(); j++) {
                	 // Prints each scanned device POID to standard output.
                	 System.out.println(deviceTable.getLong(j, "POID"));
                     if(itemTable.getLong(i, "OID").equals(deviceTable.getLong(j, "POID"))) {
                         flagD = true;
                         break;
                     }
                }
                
                // Steps and materials are scanned only after a device matched, so an item without
                // a device fails at once.
                if(flagD) {
                    for(int j = 0; j < stepTable.size(); j++) {
                        if(itemTable.getLong(i, "OID").equals(stepTable.getLong(j, "POID"))) {
                            flagS = true;
                            break;
                        }
                    }
                    if(flagD) {
                        for(int j = 0; j < replaceTable.size(); j++) {
                            if(itemTable.getLong(i, "OID").equals(replaceTable.getLong(j, "POID"))) {
                                flagM = true;
                                break;
                            }
                        }
                        
                    }
                }
                // Flags are cleared before the next item. On the last item they stay true so the
                // final check passes. Example: with two items where the second lacks a step, flagS
                // stays false, the loop breaks and 0 is returned.
                if(flagD && flagS && flagM) {
                    if(i < itemTable.size() - 1) {
                        flagD = false;
                        flagS = false;
                        flagM = false;
                    }
                    else {
                        break;
                    }
                }
                else {
                    // The first failing item ends the scan with its flags left as they are, which
                    // drives the 0 result.
                    break;
                }
            }
        }
		if(!flagD || !flagS || !flagM){
			return 0;
		}
		return 1;
	}

}
