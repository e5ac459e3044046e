/*
 * Exercises the fixed-asset vest services against seeded contract and project ledger rows. A
 * contract selection view is loaded from a contract number and the chosen line OIDs, and its rows
 * are edited and fed back to a production preview. Add rows are matched to cards and lines, and a
 * numbering service is expected to continue the day's sequence. Each test builds a document, calls
 * a service by name and compares selected columns with codes(). The seed runs once before all
 * tests, so contract 5003000, its two lines and project ledger 5003010 are shared by every test
 * here.
 */
package com.vellelia.iicp.eam;

import static com.vellelia.iicp.eam.EamAssetTest.codes;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

/** Vesting contract lines into fixed-asset rows (AssetFixedVestFunctions). */
class EamVestTest extends EamTest {
	@BeforeAll
	static void rows() throws Throwable {
		// The supplier 5003009 on this head is the value the preview is expected to copy into
		// SupplierID_D.
		update("INSERT INTO EAM_ContractLedger_H (OID,SOID,No,SupplierID) VALUES (5003000,5003000,'HT5003000',5003009)");
		update("INSERT INTO EAM_ContractLedger_D (OID,SOID,Name,Qty,UnitAmount,Amount,DeliveryDate) VALUES "
				+ "(5003001,5003000,'铣床',2,500,1000,'2026-11-20 00:00:00'),(5003002,5003000,'磨床',1,800,800,NULL)");
		// The project ledger is found by ProjNo XM5003010 and gives the department 5003011 that
		// the preview is expected to show.
		update("INSERT INTO EAM_ProjectLedger_H (OID,SOID,ProjNo,DepartmentID,PositionID) VALUES (5003010,5003010,'XM5003010',5003011,5003012)");
	}

	@Test
	void chosenContractLinesAreSplitIntoOneRowPerUnit() throws Throwable {
		// The line OIDs are passed as comma-separated text with true for a new vest; each chosen
		// line comes back as one row with FixedType 1.
		JSONArray d = service("EAMAssetFixedVestFunctionsloadContractDtlSelectView", document("EAM_AssetFixedVest", 0, null),
				"HT5003000", true, "5003001,5003002", 5003020, "AF-5003020").rows();
		assertEquals("[5003001, 5003002]", codes(d, "ContractDtlOID"));
		assertEquals("[1, 1]", codes(d, "FixedType"));
		d.getJSONObject(0).put("GenerateQty", 2);
		d.getJSONObject(0).put("FixedOriginalAmount", 450);
		d.getJSONObject(1).put("FixedType", 2);
		JSONArray trans = service("EAMAssetFixedVestFunctionsloadProductionPreview", document("EAM_AssetFixedVest", 0, tables("EAM_AssetFixedVest_D", d)),
				"XM5003010", 1, 5003020).rows();
		assertEquals("[5003001, 5003001]", codes(trans, "ContractDtlOID_D"));
		assertEquals("[450, 450]", codes(trans, "Amount_D"));
		assertEquals("[5003009, 5003009]", codes(trans, "SupplierID_D"));
		assertEquals("[5003011, 5003011]", codes(trans, "DepartmentID_D"));
		// With an empty project number no ledger matches, yet both rows are still produced, with
		// department 0.
		trans = service("EAMAssetFixedVestFunctionsloadProductionPreview", document("EAM_AssetFixedVest", 0, tables("EAM_AssetFixedVest_D", d)), "", 1, 5003020).rows();
		assertEquals("[0, 0]", codes(trans, "DepartmentID_D")); // no project ledger
	}

	@Test
	void anEditedVestKeepsTheQuantityOfItsExistingLine() throws Throwable {
		JSONArray d = service("EAMAssetFixedVestFunctionsloadContractDtlSelectView", document("EAM_AssetFixedVest", 0, tables("EAM_AssetFixedVest_D",
				rows("{OID:5003071,ContractDtlOID:5003001,thisQty:2}"))), "HT5003000", false, "5003001,5003002", 5003070, "AF-5003070").rows();
		assertEquals("[5003001, 5003002]", codes(d, "ContractDtlOID"));
		assertEquals(2, d.getJSONObject(0).getIntValue("thisQty"));
	}

	@Test
	void addRowsKeepTheirOwnLineAndAmounts() throws Throwable {
		update("INSERT INTO EAM_AssetCard_H (OID,SOID,No,OriginalAmount,ResidualRate,ContractDtlOID) VALUES (5003030,5003030,'C-5003030',600,0.05,5003001)");
		JSONArray add = rows("{OID:5003041,NewAmount_DA:100,ResidualRate_DA:0.05}", "{OID:5003042}");
		// With 1 as the last argument the card is expected only in the second add row, and the
		// first keeps 0.
		add = service("EAMAssetFixedVestFunctionsselectEquipToContractDtlSelect", document("EAM_AssetFixedVest", 0, tables("EAM_AssetFixedVest_Add", add)), 5003030, 1).rows();
		assertEquals("[0, 5003030]", codes(add, "AssetCardOID_DA"));
		assertEquals(0, add.getJSONObject(1).getBigDecimal("ResidualAmount_DA").signum()); // its own zeroed NewAmount, not row 0's
		JSONArray d = rows("{OID:5003051,FixedType:1,ContractDtlOID:5003001}", "{OID:5003052,FixedType:2,ContractDtlOID:5003002}");
		JSONArray fixed = service("EAMAssetFixedVestFunctionsgetTableToVestAdd", document("EAM_AssetFixedVest", 0,
				tables("EAM_AssetFixedVest_D", d, "EAM_AssetFixedVest_Add", rows("{OID:5003042,AssetCardOID_DA:5003030,ContractDtlOID_DA:5003001,NewAmount_DA:800}"))), 5003020).rows();
		assertEquals("[5003002]", codes(fixed, "ContractDtlOID")); // the FixedType 2 line the add row was made for
		assertEquals("[800]", codes(fixed, "NewAmount"));
	}

	@Test
	void fixedAssetNumbersContinueTodaysSequence() throws Throwable {
		// The stem is AF plus today's date as yyMMdd, the form the generated number is expected to
		// take.
		String stem = "AF" + new SimpleDateFormat("yyMMdd").format(new Date());
		// A fixed-asset head dated today already holds suffix 900, so the next number must end in
		// 901.
		update("INSERT INTO EAM_AssetFixed_H (OID,SOID,No,BillDate) VALUES (5003060,5003060,?,?)", stem + "900", day(0));
		// The cast passes null as a single argument rather than as a null varargs array.
		JSONArray src = service("EAMAssetFixedVestFunctionsgenrateNO", document("EAM_AssetFixed", 0, tables("EAM_AssetFixed_Source", rows("{Name:'x'}"))), (Object) null).rows();
		assertEquals(stem + "901", src.getJSONObject(0).getString("AssetFixedNO"));
	}
}
