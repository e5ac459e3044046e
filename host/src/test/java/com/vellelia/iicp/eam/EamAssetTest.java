/*
 * Checks the eam asset services on the shared host. A BeforeAll seeds an asset type with two
 * properties, an equipment type with one, a transfer head and row, and a card with one stored
 * property value. Each test then posts documents to services and reads the effect back by SQL.
 * OIDs stay in the 5002xxx range so rows of other test classes in the same database do not
 * interfere. Two codes helpers turn one column of JSON rows or of a DataTable into a list's text
 * for one-line comparisons.
 */
package com.vellelia.iicp.eam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.struct.datatable.DataTable;

/** Asset cards, their properties, changes, deductions and the transfer to fixed assets. */
class EamAssetTest extends EamTest {
	@BeforeAll
	static void rows() throws Throwable {
		// Asset type 5002001 has properties P1 and P2, and equipment type 5002010 has E1. Only P1
		// gets a stored value row below, so P2 and E1 are the new ones in the view test.
		update("INSERT INTO EAM_AssetsType_D (OID,SOID,PropertyCode,PropertyName,PropertyType) VALUES (5002002,5002001,'P1','功率',1),(5002003,5002001,'P2','出厂日',5)");
		update("INSERT INTO EAM_EquipType_D (OID,SOID,PropertyCode,PropertyName,PropertyType) VALUES (5002011,5002010,'E1','转速',4)");
		update("INSERT INTO EAM_AssetFixed_H (OID,SOID,No,Status) VALUES (5002020,5002020,'AF5002020',2400)");
		update("INSERT INTO EAM_AssetFixed_TransFixed (OID,SOID,AssetCardNO) VALUES (5002021,5002020,'C-5002021')");
		// Card 5002030 points at transfer row 5002021 and at both types. The transfer and change
		// tests also use it as a parent card and as a card to update.
		update("INSERT INTO EAM_AssetCard_H (OID,SOID,No,Name,AssetFixedDtlOID,AssetsTypeID,EquipTypeID,OriginalAmount) VALUES "
				+ "(5002030,5002030,'C-5002030','车床',5002021,5002001,5002010,1000)");
		// The card's one stored property value: P1 of transfer row 5002021 under head 5002020,
		// with value 15 and AssetOREquipment 1.
		update("INSERT INTO EAM_AssetCard_Other (OID,SOID,PropertyCode,PropertyType,Value,PropertyOID,AssetID,AssetHeadOID,AssetOREquipment) VALUES "
				+ "(5002031,5002030,'P1','NumberEditor','15',5002002,5002021,5002020,1)");
	}

	@Test
	void propertyViewIsBuiltAndSaved() throws Throwable {
		// The arguments are asset type, equipment type, transfer row OID and head OID.
		JSONArray view = service("EAMAssetCardFunctionsLoadOthersAssetFixed", document("EAM_AssetFixed", 0, null), 5002001, 5002010, 5002021, 5002020).rows();
		assertEquals("[P1, P2, E1]", codes(view, "PropertyCode"));
		assertEquals("[2, 1, 1]", codes(view, "IsNewRow")); // stored first, then the missing ones
		assertEquals("[NumberEditor, DatePicker, DefaultType]", codes(view, "PropertyType"));
		// Gives each view row a distinct value, v0 to v2, so the save can be traced row by row.
		for (int i = 0; i < view.size(); i++) view.getJSONObject(i).put("Value", "v" + i);
		// Counted first because other tests add property rows to the same table.
		long before = query("select count(*) from EAM_AssetCard_Other").getLong(0);
		service("EAMAssetCardFunctionsSaveOthersAssetFixed", document("EAM_AssetFixed", 0, tables("EAM_AssetFixed_OtherView", view))).result();
		assertEquals(before + 2, query("select count(*) from EAM_AssetCard_Other").getLong(0)); // one row per new property
		// The stored P1 row and the two new rows read back in order as v0, v1, v2. Since only two
		// rows were added, P1's row was updated in place.
		assertEquals("[v0, v1, v2]", codes(query("select Value from EAM_AssetCard_Other where AssetID=5002021 order by PropertyOID, AssetOREquipment"), "Value"));
	}

	@Test
	void propertiesLoadedForACardNameTheTransferHead() throws Throwable {
		// Casting null to JSONObject picks the overload with a document, so 5002030 is sent as the
		// only argument.
		JSONArray r = service("EAMAssetCardFunctionsLoadAssetCardOther2", (JSONObject) null, 5002030).rows();
		// The last row must name head 5002020, which owns the card's transfer row 5002021.
		assertEquals(5002020, r.getJSONObject(r.size() - 1).getLongValue("AssetHeadOID"));
	}

	@Test
	void changeAndDeductionArePushedOntoTheCard() throws Throwable {
		// The change detail finds card 5002030 by SrcSOID and carries the new original amount of
		// 1200 onto it.
		service("EAMAssetChangePushupdateInfo", document("EAM_AssetChange", 0, tables("EAM_AssetChange_H", rows("{AssetChangeTypeID:10601}"),
				"EAM_AssetChange_D", rows("{SrcSOID:5002030,AssetCardNO:'C-5002030',OriginalAmount_N:1200}")))).result();
		// The deduction sets the card's deduct type from the head and its asset and equipment
		// status from the detail.
		service("EAMAssetDeductPushupdateInfo", document("EAM_AssetDeduct", 0, tables("EAM_AssetDeduct_H", rows("{AssetDeductTypeID:5002040}"),
				"EAM_AssetDeduct_D", rows("{SrcSOID:5002030,AssetStatusID:10502,EquipStatusID:10512}")))).result();
		DataTable card = query("select OriginalAmount,AssetDeductTypeID,AssetStatusID,EquipStatusID from EAM_AssetCard_H where OID=5002030");
		assertEquals(1200, card.getNumeric("OriginalAmount").intValue());
		assertEquals("5002040 10502 10512", card.getLong("AssetDeductTypeID") + " " + card.getLong("AssetStatusID") + " " + card.getLong("EquipStatusID"));
		// The card already named on the posted detail table must be left out of the rows showView
		// returns.
		JSONArray others = service("EAMAssetChangePushshowView", document("EAM_AssetChange", 0, tables("EAM_AssetChange_D", rows("{AssetCardNO:'C-5002030'}"))), "EAM_AssetChange_D").rows();
		assertTrue(!codes(others, "No").contains("C-5002030"));
	}

	@Test
	void transferMakesCardsForTransferAndAddRowsOnce() throws Throwable {
		update("INSERT INTO EAM_AssetFixed_H (OID,SOID,No,Status,AssetAddTypeID,ProjectLedgerNO) VALUES (5002100,5002100,'AF5002100',100,5002109,'XM5002100')");
		// Three transfer rows. 5002101 makes a new card C-5002101 under parent C-5002030. 5002102
		// points at the existing card 5002030. 5002104 has no card number.
		update("INSERT INTO EAM_AssetFixed_TransFixed (OID,SOID,AssetCardOID,AssetCardNO,RelationParent,Amount,Name,ContractDtlOID) VALUES "
				+ "(5002101,5002100,0,'C-5002101','C-5002030',500,'铣床',5002190),(5002102,5002100,5002030,'C-5002030','',600,'车床二',5002190),"
				+ "(5002104,5002100,0,'','C-5002030',400,'刨床',5002190)"); // numbered on save
		// An add row for a new card C-5002103 with amount 250 and new amount 300.
		update("INSERT INTO EAM_AssetFixed_Add (OID,SOID,AssetCardOID,AssetCardNO,Amount,NewAmount,Name,ContractDtlOID) VALUES (5002103,5002100,0,'C-5002103',250,300,'磨床',5002191)");
		JSONObject doc = document("EAM_AssetFixed", 5002100, null);
		// The document has no tables but the OID 5002100, so the service works on that head's
		// rows. 10 is its only argument.
		service("EAMAssetFixedFunctionsGenAssetCard", doc, 10).result();
		service("EAMAssetFixedFunctionsGenAssetCard", doc, 10).result(); // a second run updates the cards it made
		// Only the cards of rows 5002101 and 5002103, ordered by No. Duplicates from the second
		// run would make the lists below longer.
		DataTable made = query("select No,Name,OriginalAmount,AssetStatusID,DepreciationID,AssetCardNo,ContractDtlOID from EAM_AssetCard_H where AssetFixedDtlOID in (5002101,5002103) order by No");
		assertEquals("[C-5002101, C-5002103]", codes(made, "No"));
		assertEquals("[铣床, 磨床]", codes(made, "Name"));
		assertEquals("[C-5002030, ]", codes(made, "AssetCardNo")); // linked to its parent card
		assertEquals("[5002190, 5002191]", codes(made, "ContractDtlOID"));
		assertEquals(10501, made.getLong(0, "AssetStatusID"));
		assertEquals(10521, made.getLong(0, "DepreciationID"));
		assertEquals(300, made.getNumeric(1, "OriginalAmount").intValue()); // updated from the add row's NewAmount
		// The add row gets back the number of the card made for it.
		assertEquals("C-5002103", query("select EquipNO from EAM_AssetFixed_Add where OID=5002103").getString(0));
		// Row 5002102 names an existing card, so its name overwrites that card's instead of making
		// a new card.
		assertEquals("车床二", query("select Name from EAM_AssetCard_H where OID=5002030").getString(0));
		// Row 5002104 had no number, so its card is given a generated one starting with ZCKP.
		assertTrue(query("select No from EAM_AssetCard_H where AssetFixedDtlOID=5002104").getString(0).startsWith("ZCKP"));
	}

	@Test
	void transferRowsOfAContractLineWithoutAProjectLedger() throws Throwable {
		update("INSERT INTO EAM_ContractLedger_D (OID,SOID,Name,Amount) VALUES (5002301,5002300,'钻床',700)");
		// Contract row 5002301 with an empty project ledger number and 2. Two rows return, each
		// with the contract row's name and DepartmentID 0.
		JSONArray t = service("EAMAssetFixedFunctionsLoadAssetFixedDetails", document("EAM_AssetFixed", 0, null), 5002301, "", 2).rows();
		assertEquals("[钻床, 钻床]", codes(t, "Name"));
		assertEquals("[0, 0]", codes(t, "DepartmentID"));
	}

	@Test
	void faultRowsGetMaintenancePlans() throws Throwable {
		update("INSERT INTO EAM_FaultReport_H (OID,SOID,No) VALUES (5002200,5002200,'GZ5002200')");
		// Three fault rows. 5002201 is selected and has no plan, 5002202 is selected with plan
		// WXJH-5002202 (head 5002210), and 5002203 is not selected.
		update("INSERT INTO EAM_FaultReport_D (OID,SOID,MaintainPlanNO) VALUES (5002201,5002200,''),(5002202,5002200,'WXJH-5002202'),(5002203,5002200,'')");
		update("INSERT INTO EAM_MaintainPlan_H (OID,SOID,No,Description) VALUES (5002210,5002210,'WXJH-5002202','old')");
		JSONArray d = rows("{OID:5002201,SelectField:1,MaintainPlanDescription:'换轴承',Content:'c1'}", "{OID:5002202,SelectField:1,MaintainPlanDescription:'改',Content:'c2'}", "{OID:5002203,SelectField:0}");
		assertEquals(1, service("EAMAddDatabaseAddData", document("EAM_FaultReport", 5002200, tables("EAM_FaultReport_D", d))).result());
		// The new plan reuses the fault row's OID 5002201, also as Pd. It gets a WXJH number that
		// is written back onto the fault row.
		DataTable plan = query("select No,Description,Pd from EAM_MaintainPlan_H where OID=5002201");
		assertTrue(plan.getString("No").startsWith("WXJH"));
		assertEquals("换轴承 5002201", plan.getString("Description") + " " + plan.getString("Pd"));
		assertEquals(plan.getString("No"), query("select MaintainPlanNO from EAM_FaultReport_D where OID=5002201").getString(0));
		// A selected row with an existing plan updates that plan's description instead of making
		// another.
		assertEquals("改", query("select Description from EAM_MaintainPlan_H where OID=5002210").getString(0));
		// The unselected row makes no plan.
		assertEquals(0, query("select count(*) from EAM_MaintainPlan_H where Pd='5002203'").getLong(0));
	}

	/**
	 * Collects one column of the rows in order and returns the list's text, such as [P1, P2, E1].
	 * A row lacking the key adds null.
	 */
	static String codes(JSONArray rows, String col) {
		List<Object> v = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) v.add(rows.getJSONObject(i).get(col));
		return v.toString();
	}

	/**
	 * The same for a DataTable, read by row index and column name.
	 */
	static String codes(DataTable t, String col) {
		List<Object> v = new ArrayList<>();
		for (int i = 0; i < t.size(); i++) v.add(t.getObject(i, col));
		return v.toString();
	}
}
