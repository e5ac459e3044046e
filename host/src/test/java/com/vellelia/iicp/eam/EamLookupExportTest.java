/*
 * Exercises eam look-up, check, QR-code, export and demo services on the shared host, with rows in
 * the 5005xxx range. Results are checked by SQL, by decoding the QR image written under the
 * solution folder, and by opening the exported workbook with Apache POI.
 */
package com.vellelia.iicp.eam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/** Pick lists, the equipment-type check, QR codes, the ledger export and the demo service. */
class EamLookupExportTest extends EamTest {
	@Test
	void pickListsCoverThePositionSubtreeAndSkipScrapped() throws Throwable {
		// A position tree 5005001 > 5005002 > 5005003, plus a separate root 5005004.
		update("INSERT INTO EAM_Position_H (OID,SOID,Name,ParentID) VALUES (5005001,5005001,'一车间',0),(5005002,5005002,'一工段',5005001),(5005003,5005003,'一工位',5005002),(5005004,5005004,'二车间',0)");
		// D1 and D2 sit inside the tree with status 10511. D3 sits inside it with status 10512,
		// and D4 sits under the other root; both must stay out of every list.
		update("INSERT INTO EAM_AssetCard_H (OID,SOID,No,Name,PositionID,ProductPositionID,EquipStatusID) VALUES (5005011,5005011,'D1','车床',5005001,5005000,10511),"
				+ "(5005012,5005012,'D2','刨床',5005003,5005000,10511),(5005013,5005013,'D3','报废床',5005002,5005000,10512),(5005014,5005014,'D4','镗床',5005004,5005000,10511)");
		// Table key, position root 5005001 and product position 5005000, shared by all four
		// services.
		Object[] args = {"EAM_AssetCard_H", 5005001, 5005000};
		// Each entry is value, comma, then No and Name joined by a space, ending in a semicolon.
		assertEquals("D1,D1 车床;D2,D2 刨床;", service("EAMGetDictBackwordValuesFunctionsGetValues", args).result());
		assertEquals("车床,D1 车床;刨床,D2 刨床;", service("EAMGetDictBackwordValuesFunctionsGetName", args).result());
		assertEquals("D1,D1 车床;D2,D2 刨床;", service("EAMGetDictBackwordValuesFunctionsGetNo", args).result());
		assertEquals(2, service("EAMGetDictBackwordValuesFunctionsGetNoValues", args).rows().size());
		// A table key with SQL appended is refused with HTTP 500 and an error starting "Invalid
		// table key".
		Answer bad = service("EAMGetDictBackwordValuesFunctionsGetValues", "EAM_AssetCard_H where 1=1 --", 5005001, 5005000);
		assertEquals(500, bad.status());
		assertTrue(bad.error().startsWith("Invalid table key"));
	}

	@Test
	void equipmentTypeWithARepeatedPropertyCodeIsFound() throws Exception {
		// Code A appears twice, so the check answers 1. With A and B once each it answers 0.
		JSONObject twice = document("EAM_EquipType", 0, tables("EAM_EquipType_D", rows("{PropertyCode:'A'}", "{PropertyCode:'B'}", "{PropertyCode:'A'}")));
		assertEquals(1, service("EAMEquipTypeEquipTypePD", twice).result());
		JSONObject once = document("EAM_EquipType", 0, tables("EAM_EquipType_D", rows("{PropertyCode:'A'}", "{PropertyCode:'B'}")));
		assertEquals(0, service("EAMEquipTypeEquipTypePD", once).result());
	}

	@Test
	void selectedCardsGetAReadableQrCode() throws Throwable {
		update("INSERT INTO EAM_AssetCard_H (OID,SOID,No,Name) VALUES (5005101,5005101,'QR-5005101','a'),(5005102,5005102,'QR-5005102','b')");
		// Only the row with SelectField 1 gets a code, so card 5005102's QRCode stays null.
		service("EAMGenQRCodegenNewQRCode", document("EAM_AssetCard", 0, tables("EAM_AssetCard_H",
				rows("{OID:5005101,No:'QR-5005101',SelectField:1}", "{OID:5005102,No:'QR-5005102',SelectField:0}")))).result();
		var cards = query("select QRCode,BuildStatus from EAM_AssetCard_H where OID in (5005101,5005102) order by OID");
		// The stored path is relative to the solution's Resource folder, where the image is read
		// below. BuildStatus becomes 1.
		assertEquals("EAM_AssetCard/5005101/QRCode.png 1", cards.getString(0, "QRCode") + " " + cards.getInt(0, "BuildStatus"));
		assertEquals(null, cards.getString(1, "QRCode"));
		var image = ImageIO.read(dir.resolve("solution/Resource/EAM_AssetCard/5005101/QRCode.png").toFile());
		// ZXing decodes the image back to text, which must equal the card's No.
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
		assertEquals("QR-5005101", text);
	}

	@Test
	void contractLedgerExportsHeadAndItsLines() throws Throwable {
		// Supplier 5005201 supplies the name the export shows for HT1's SupplierID.
		update("INSERT INTO EAM_Supplier_H (OID,SOID,Code,Name) VALUES (5005201,5005201,'S1','华东机械')");
		JSONObject body = new JSONObject();
		body.put("document", document("EAM_ContractLedgerView", 0, tables(
				"EAM_ContractLedger_VH", rows("{OID:5005210,No:'HT1',Status:2400,SigningDate:'2026-10-01 08:30:00',SupplierID:5005201}", "{OID:5005211,No:'HT2',Status:100}"),
				"EAM_ContractLedger_VD", rows("{OID:5005212,SOID:5005210,Name:'铣床'}", "{OID:5005213,SOID:5005211,Name:'磨床'}", "{OID:5005214,SOID:5005299,Name:'他'}"))));
		HttpResponse<byte[]> a = postBytes("/yigo/export/EAM_ContractLedgerView", body);
		assertEquals(200, a.statusCode());
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(a.body()))) {
			Sheet head = wb.getSheet("头表");
			assertEquals("合同序号", head.getRow(0).getCell(0).getStringCellValue());
			// Cells 0, 2, 6 and 9 of the first data row hold number, status caption for 2400,
			// signing date cut to the day, and supplier name.
			assertEquals("HT1 已确认 2026-10-01 华东机械", head.getRow(1).getCell(0).getStringCellValue() + " " + head.getRow(1).getCell(2).getStringCellValue()
					+ " " + head.getRow(1).getCell(6).getStringCellValue() + " " + head.getRow(1).getCell(9).getStringCellValue());
			assertEquals("已输入", head.getRow(2).getCell(2).getStringCellValue());
			Sheet lines = wb.getSheet("明细表1");
			// getLastRowNum is zero-based, so 2 means one caption row and two line rows.
			assertEquals(2, lines.getLastRowNum()); // captions + the lines of the two heads
			assertEquals("磨床", lines.getRow(2).getCell(3).getStringCellValue());
		}
		// A view with one line of head 5005299 and no head rows. The lines sheet keeps only its
		// caption row.
		body.put("document", document("EAM_ContractLedgerView", 5005299, tables("EAM_ContractLedger_VD", rows("{OID:5005215,SOID:5005299,Name:'他'}"))));
		HttpResponse<byte[]> none = postBytes("/yigo/export/EAM_ContractLedgerView", body); // a view of no heads
		assertEquals(200, none.statusCode());
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(none.body()))) {
			assertEquals(0, wb.getSheet("明细表1").getLastRowNum());
		}
		// A form this export path does not handle answers 500 with an error text.
		HttpResponse<byte[]> wrong = postBytes("/yigo/export/EAM_AssetCard", new JSONObject());
		assertEquals(500, wrong.statusCode());
		assertTrue(new String(wrong.body(), "UTF-8").contains("表单与表名错误"));
	}

	@Test
	void demoServiceAnswersTheNumber() throws Exception {
		// sendJson answers the No field of the JSON text it is given.
		assertEquals("X1", service("EAMDevDemosendJson", "{\"No\":\"X1\"}").result());
	}
}
