/*
 * Applies a workshop adjustment document from the current context onto the SM_Position document
 * whose ID is the adjustment head's WorkShop value. Each method loads that document in a context
 * built from the caller's and marks it modified. It then copies the same five head fields (HDRS,
 * TotalQtity and three hazard levels) and changes the detail rows. Decide appends one row per
 * adjustment row, Cut overwrites the person count and quantity on matching rows, and Change adds,
 * edits or deletes rows by a change type. Each method ends by saving SM_Position through that same
 * derived context.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;

public class WorkHomeFunction implements IStaticMethodByNameExtServiceWrapper {
	public static void Decide(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("WorkHomeAdjustHead");
		DataTable detail = document.get("WorkHomeAdjustDtl");

		// Loading and saving both go through this derived context, while the adjustment tables are
		// read from the caller's document.
		DefaultContext newContext = new DefaultContext(context);
		LoadData load = new LoadData("SM_Position", head.getLong("WorkShop"));
		Document newDoc = load.load(newContext, null);
		DataTable pHead = newDoc.get("SM_Position_H");
		DataTable pDetail = newDoc.get("SM_Position_Detail");
		newDoc.setModified();
		pHead.setInt("HDRS", head.getInt("HDRS"));
		pHead.setNumeric("TotalQtity", head.getNumeric("TotalQtity"));
		pHead.setString("Workshop_Hazard_Level", head.getString("Workshop_Hazard_Level"));
		pHead.setString("Spot_Hazard_Level", head.getString("Spot_Hazard_Level"));
		pHead.setString("Major_Hazard_Leve", head.getString("Major_Hazard_Leve"));

		// Each adjustment row becomes a new position row; existing position rows are never matched
		// or replaced here.
		detail.first();
		while (detail.isValid()) {
			pDetail.append();
			pDetail.setLong("ProductPositionID", detail.getLong("ProductPositionID"));
			pDetail.setLong("DepartmentID", head.getLong("ApplicationUnit")); // 部门取主表的申请单位
			pDetail.setLong("DutyID", detail.getLong("DutyID"));
			pDetail.setInt("TotalPerson", detail.getInt("TotalPerson"));
			pDetail.setString("NecessityDec", detail.getString("NecessityDec"));
			pDetail.setInt("CheckPersonNum", detail.getInt("CheckPersonNum"));
			pDetail.setString("DangerName", detail.getString("DangerName"));
			pDetail.setString("FireDangeLev", detail.getString("FireDangeLev"));
			pDetail.setNumeric("TotalQuantityD", detail.getNumeric("TotalQuantityD"));
			detail.next();
		}

		SaveData save = new SaveData("SM_Position", null, newDoc);
		save.save(newContext);

	}

	public static void Cut(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("WorkHomeAdjustCut_H");
		DataTable detail = document.get("WorkHomeAdjustCut_D");

		DefaultContext newContext = new DefaultContext(context);
		LoadData load = new LoadData("SM_Position", head.getLong("WorkShop"));
		Document newDoc = load.load(newContext, null);
		DataTable pHead = newDoc.get("SM_Position_H");
		DataTable pDetail = newDoc.get("SM_Position_Detail");
		newDoc.setModified();
		pHead.setInt("HDRS", head.getInt("HDRS"));
		pHead.setNumeric("TotalQtity", head.getNumeric("TotalQtity"));
		pHead.setString("Workshop_Hazard_Level", head.getString("Workshop_Hazard_Level"));
		pHead.setString("Spot_Hazard_Level", head.getString("Spot_Hazard_Level"));
		pHead.setString("Major_Hazard_Leve", head.getString("Major_Hazard_Leve"));

		// For every cut row, all position rows are scanned with no early exit, matching the cut
		// row's SrcOID to the position row's oid.
		detail.first();
		while (detail.isValid()) {
			pDetail.first();
			while (pDetail.isValid()) {
				if (detail.getLong("SrcOID").compareTo(pDetail.getLong("oid")) == 0) {
					// Only a positive cut value is written, and it replaces the total rather than
					// being subtracted: a TotalPersonCut of 0 keeps the current TotalPerson, while
					// 5 sets it to 5.
					if (detail.getInt("TotalPersonCut") > 0) {
						pDetail.setInt("TotalPerson", detail.getInt("TotalPersonCut"));
					}
					// BigDecimal compareTo ignores scale, so 0.00 also counts as zero and leaves
					// TotalQuantityD unchanged.
					if (detail.getNumeric("TotalQuantityDCut").compareTo(new BigDecimal(0)) > 0) {
						pDetail.setNumeric("TotalQuantityD", detail.getNumeric("TotalQuantityDCut"));
					}
				}
				pDetail.next();
			}
			detail.next();
		}

		SaveData save = new SaveData("SM_Position", null, newDoc);
		save.save(newContext);

	}

	public static void Change(DefaultContext context) throws Throwable {
		Document document = context.getDocument();
		DataTable head = document.get("WorkHomeAdjustChange_H");
		DataTable detail = document.get("WorkHomeChange_Result");

		DefaultContext newContext = new DefaultContext(context);
		LoadData load = new LoadData("SM_Position", head.getLong("WorkShop"));
		Document newDoc = load.load(newContext, null);
		DataTable pHead = newDoc.get("SM_Position_H");
		DataTable pDetail = newDoc.get("SM_Position_Detail");
		newDoc.setModified();
		pHead.setInt("HDRS", head.getInt("HDRS"));
		pHead.setNumeric("TotalQtity", head.getNumeric("TotalQtity"));
		pHead.setString("Workshop_Hazard_Level", head.getString("Workshop_Hazard_Level"));
		pHead.setString("Spot_Hazard_Level", head.getString("Spot_Hazard_Level"));
		pHead.setString("Major_Hazard_Leve", head.getString("Major_Hazard_Leve"));

		// ChangeType 1 appends a row, 2 overwrites the position row whose oid equals SrcDtlOID,
		// and 3 deletes that row; any other value changes nothing.
		detail.first();
		while (detail.isValid()) {
			int type = detail.getInt("ChangeType");
			if (type == 1) { // 新增
				pDetail.append();
				pDetail.setLong("ProductPositionID", detail.getLong("ProductPositionID"));
				// Unlike Decide, which takes the department from the head's ApplicationUnit, added
				// rows keep the department given on the change row.
				pDetail.setLong("DepartmentID", detail.getLong("DepartmentID"));
				pDetail.setLong("DutyID", detail.getLong("DutyID"));
				pDetail.setInt("TotalPerson", detail.getInt("TotalPerson"));
				pDetail.setString("NecessityDec", detail.getString("NecessityDec"));
				pDetail.setInt("CheckPersonNum", detail.getInt("CheckPersonNum"));
				pDetail.setString("DangerName", detail.getString("DangerName"));
				pDetail.setString("FireDangeLev", detail.getString("FireDangeLev"));
				pDetail.setNumeric("TotalQuantityD", detail.getNumeric("TotalQuantityD"));
			} else if (type == 2) { // 修改
				pDetail.first();
				while (pDetail.isValid()) {
					// The break stops at the first row with a matching oid, so each change row
					// edits at most one position row.
					if (detail.getLong("SrcDtlOID").compareTo(pDetail.getLong("oid")) == 0) {
						pDetail.setLong("ProductPositionID", detail.getLong("ProductPositionID"));
						pDetail.setLong("DepartmentID", detail.getLong("DepartmentID"));
						pDetail.setLong("DutyID", detail.getLong("DutyID"));
						pDetail.setInt("TotalPerson", detail.getInt("TotalPerson"));
						pDetail.setString("NecessityDec", detail.getString("NecessityDec"));
						pDetail.setInt("CheckPersonNum", detail.getInt("CheckPersonNum"));
						pDetail.setString("DangerName", detail.getString("DangerName"));
						pDetail.setString("FireDangeLev", detail.getString("FireDangeLev"));
						pDetail.setNumeric("TotalQuantityD", detail.getNumeric("TotalQuantityD"));
						break;
					}
					pDetail.next();
				}
			} else if (type == 3) { // 撤销
				pDetail.first();
				while (pDetail.isValid()) {
					// The loop ends right after the delete, so only the first matching row is
					// removed and the cursor is not advanced after the removal.
					if (detail.getLong("SrcDtlOID").compareTo(pDetail.getLong("oid")) == 0) {
						pDetail.delete();
						break;
					}
					pDetail.next();
				}
			}
			// A type 2 or 3 row whose SrcDtlOID matches no oid passes through without effect.
			detail.next();
		}

		// All head and detail edits are written in this single save.
		SaveData save = new SaveData("SM_Position", null, newDoc);
		save.save(newContext);

	}

}
