/*
 * Checks the current document's equipment-type detail table for repeated PropertyCode values,
 * comparing each row with every later row.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class EquipType implements IStaticMethodByNameExtServiceWrapper{
	// Returns 1 if any PropertyCode occurs more than once in EAM_EquipType_D, otherwise 0
	public static int EquipTypePD(DefaultContext context)throws Throwable {
		Document document
  		= context.getDocument();
		int duplicate =0;
		boolean found = false;
		 DataTable dataTable = document.get("EAM_EquipType_D");
		 for (int i = 0; i <dataTable.size(); i++) {
			 // j starts after i, so each pair is compared once, and found stops the outer loop at
			 // the first repeat. With codes A, B, A, the pair (0, 2) matches and 1 is returned. An
			 // empty or single-row table returns 0.
			 for (int j = i+1; j <= dataTable.size()-1; j++) {
				 if (dataTable.getString(i, "PropertyCode").equals(dataTable.getString(j, "PropertyCode"))) {
					 duplicate = 1;
					 found = true;
					 break;
				 }
			 }
			 if(found) {
				 break;
			 }
		 }
		 
		 return duplicate;
	}
}
