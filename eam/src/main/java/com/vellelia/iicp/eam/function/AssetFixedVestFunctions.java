/*
 * Fills and moves grid tables of the current document while contract detail lines are split into
 * fixed-asset rows; the platform calls its public static methods by name.
 * loadContractDtlSelectView rebuilds EAM_AssetFixedVest_D from the chosen contract details, then
 * loadProductionPreview walks those rows and, through generateTable, grows or trims
 * EAM_AssetFixedVest_Trans per contract detail to its GenerateQty, or appends a row to
 * EAM_AssetFixedVest_Add for type 2. selectEquipToContractDtlSelect fills one Add row from an
 * asset card, and the getTableToVest methods copy the three Vest tables into tables of a new
 * EAM_AssetFixed document. All methods share state only through the context's document tables, so
 * they depend on the order in which the form calls them; getTableToVestAdd expects Add rows in the
 * same order as the FixedType 2 rows of EAM_AssetFixedVest_D.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Its public static methods take the DefaultContext first and plain Object arguments, converted
 * with TypeConvertor before use.
 */
public class AssetFixedVestFunctions implements IStaticMethodByNameExtServiceWrapper {
	/**
	 * 获取除当前行以外的参数选择
	 *
	 * @param context
	 * @param paras
	 * @return String
	 */
	public static String getOption(DefaultContext context, Object paras) {
		// Stays empty when the table has no rows or only the excluded row.
		String relationParentStr = "";
		DataTable dataTable4AssetFixed_TransFixed = context.getDocument().get("EAM_AssetFixed_TransFixed");

		// OID of the row to leave out; if no row carries it, every row is listed.
		Long nowRowOID = TypeConvertor.toLong(paras);
		int balance = 1;
		for (int i = 0; i < dataTable4AssetFixed_TransFixed.size(); i++) {
			// compareTo compares the Long values, so rows match by number rather than by object
			// identity.
			if (dataTable4AssetFixed_TransFixed.getLong(i, "OID").compareTo(nowRowOID) == 0) {
				balance--;
			} else {
				// Entries are joined by ";" and each entry holds the card number three times
				// joined by ","; rows A (excluded), B, C give "B,B,B;C,C,C".
				if (!relationParentStr.isEmpty()) {
					relationParentStr += ";";
				}
				relationParentStr += TypeConvertor
						.toString(dataTable4AssetFixed_TransFixed.getString(i, "AssetCardNO")) + ","
						+ TypeConvertor
								.toString(dataTable4AssetFixed_TransFixed.getString(i, "AssetCardNO"))
						+ ","
						+ TypeConvertor
								.toString(dataTable4AssetFixed_TransFixed.getString(i, "AssetCardNO"));
			}
			balance++;
		}
		return relationParentStr;
	}

	/**
	 * 生成固定资产编号
	 *
	 * @param context
	 * @param paras
	 * @return DataTable
	 * @throws Throwable
	 */
	public static DataTable genrateNO(DefaultContext context, Object paras) throws Throwable {
		IDBManager dbManager = context.getDBManager();
		String no = "";
		// max(no) over head rows whose bill date is the database's current date; as a text maximum
		// it picks the last number in string order, and it yields one row with null when no head
		// is dated today.
		String sql = "select max(no) from EAM_AssetFixed_H where billdate=CURDATE()";
		DataTable dt = dbManager.execPrepareQuery(sql);
		// The yyMMdd text from the JVM clock is only used when no number exists yet for today.
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
		String time = simpleDateFormat.format(date);
		// A non-null maximum means a number was already issued today, so the next one is derived
		// from it instead of starting at 001.
		if (dt.getString(0) != null) {
			no = dt.getString(0);
			// Everything after the first four characters is parsed as one number and incremented;
			// a tail of 0107009 becomes 107009, then 107010, and padding restores 0107010, so the
			// last three digits advance while the first four characters are kept.
			String serial = no.substring(4);
			String nextSerial = TypeConvertor.toString(TypeConvertor.toLong(serial) + 1);
			// 保留流水号前导零
			while (nextSerial.length() < serial.length()) {
				nextSerial = "0" + nextSerial;
			}
			no = no.substring(0, 4) + nextSerial;
		} else {
			// First number of the day: "AF", the six date digits and the serial 001.
			no = "AF" + time + "001";
		}
		DataTable dtEAM_AssetFixed_H = context.getDocument().get("EAM_AssetFixed_H");
		DataTable dtEAM_AssetFixed_Source = context.getDocument().get("EAM_AssetFixed_Source");
		// No row index is given, so the number goes into the head table's current row.
		dtEAM_AssetFixed_H.setString("No", no);
		// Every source row gets the same head number, keeping the source lines tied to their head.
		for (int i = 0; i < dtEAM_AssetFixed_Source.size(); i++) {
			dtEAM_AssetFixed_Source.setString(i, "AssetFixedNO", no);
		}
		return dtEAM_AssetFixed_Source;
	}

	/**
	 * 加载contractDtlSelectView的数据
	 *
	 * @param context
	 * @param paras
	 * @param paras2
	 * @param paras3
	 * @param paras4
	 * @param paras5
	 * @return DataTable
	 * @throws Throwable
	 */
	public static DataTable loadContractDtlSelectView(DefaultContext context, Object paras, Object paras2, Object paras3, Object paras4, Object paras5
			) throws Throwable {

		// Arguments in order: contract ledger number, new-versus-edit flag, comma-separated chosen
		// detail OIDs, head OID and the asset fixed number stamped on each built row.
		String contractLedgerNO = TypeConvertor.toString(paras);
		Boolean isNew = TypeConvertor.toBoolean(paras2);
		String chooseDtlOID = TypeConvertor.toString(paras3);
		Long HeadOID = TypeConvertor.toLong(paras4);
		String No = TypeConvertor.toString(paras5);
		// Membership is tested on strings, so the OIDs in paras3 must look exactly as
		// TypeConvertor.toString renders the Long; "101,102" matches details 101 and 102, while
		// "101, 102" does not match 102.
		String[] chooseDtlOIDs = chooseDtlOID.split(",");
		List<String> chooseDtlOIDLsist = Arrays.asList(chooseDtlOIDs);
		//查询合同信息
		String SQL = "" +
				"SELECT a.OID, a.AssetsTypeID,a.Name,a.Model,a.Factory,a.Qty,a.TransferredQty,a.Unit,a.UnitAmount,a.Amount,a.Notes,a.DeliveryDate FROM EAM_ContractLedger_D a " +
				"LEFT JOIN EAM_ContractLedger_H b ON a.SOID=b.OID " +
				"WHERE b.No = ?";
		// The WHERE on b.No discards details with no matching header, so only lines of this
		// contract come back.
		DataTable dt4Query = context.getDBManager().execPrepareQuery(SQL, contractLedgerNO);
		// 固定资产单左表
		DataTable dataTable4AssetFixed_D = context.getDocument().get("EAM_AssetFixedVest_D");
		// Saves the thisQty of the current rows, keyed by contract detail OID, before the table is
		// wiped; if two rows share a detail OID the later one wins.
		HashMap<Long, BigDecimal> detailAndQty = new HashMap<>();
		for (int i = 0; i < dataTable4AssetFixed_D.size(); i++) {
			detailAndQty.put(dataTable4AssetFixed_D.getLong(i, "ContractDtlOID"), dataTable4AssetFixed_D.getNumeric(i, "thisQty"));
		}
		// The table is rebuilt from scratch, so any detail not in the chosen list disappears from
		// it.
		dataTable4AssetFixed_D.clear();
		// 遍历合同明细查询带回的数据
		for (int i = 0; i < dt4Query.size(); i++) {
			Long contractDetailOID = dt4Query.getLong(i, "OID");
			// 如果选中，录入
			if (chooseDtlOIDLsist.contains(TypeConvertor.toString(contractDetailOID))) {

				boolean isDeleted = false;

				// 向左表录入数据
				int newRowIndex = dataTable4AssetFixed_D.append();
				// 如果当前是编辑态且当前合同明细已存在，则计算新的生成数量并set
				if (!isNew && detailAndQty.containsKey(contractDetailOID)) {
					// Only in edit mode is the saved quantity carried over; in new mode thisQty
					// keeps whatever append gives a new row.
					dataTable4AssetFixed_D.setNumeric((newRowIndex), "thisQty", detailAndQty.get(contractDetailOID));
				}
				// Every rebuild assigns fresh OIDs, so rebuilt rows do not keep the OIDs they had
				// before the clear.
				dataTable4AssetFixed_D.setLong(newRowIndex, "OID", context.applyNewOID());
				dataTable4AssetFixed_D.setLong(newRowIndex, "SOID", HeadOID);
				// Every row built here is FixedType 1, the type loadProductionPreview matches to
				// grow EAM_AssetFixedVest_Trans rather than the Add table.
				dataTable4AssetFixed_D.setInt(newRowIndex, "FixedType", 1);
				dataTable4AssetFixed_D.setString(newRowIndex, "AssetFixedNO", No);
				// 填充非编辑数据
				dataTable4AssetFixed_D.setLong(newRowIndex, "ContractDtlOID", dt4Query.getLong(i,"OID"));
				dataTable4AssetFixed_D.setLong(newRowIndex, "AssetsTypeID", dt4Query.getLong(i, "AssetsTypeID"));
				dataTable4AssetFixed_D.setString(newRowIndex, "Name", dt4Query.getString(i, "Name"));
				dataTable4AssetFixed_D.setString(newRowIndex, "Model", dt4Query.getString(i, "Model"));
				// 设置厂家
				dataTable4AssetFixed_D.setString(newRowIndex, "Factory", dt4Query.getString(i, "Factory"));
				dataTable4AssetFixed_D.setNumeric(newRowIndex, "Qty", dt4Query.getNumeric(i, "Qty"));
				dataTable4AssetFixed_D.setInt(newRowIndex, "CheckCode", 10);
				dataTable4AssetFixed_D.setString(newRowIndex, "Unit", dt4Query.getString(i, "Unit"));
				dataTable4AssetFixed_D.setNumeric(newRowIndex, "UnitAmount", dt4Query.getNumeric(i, "UnitAmount"));
				dataTable4AssetFixed_D.setNumeric(newRowIndex, "Amount", dt4Query.getNumeric(i, "Amount"));
				dataTable4AssetFixed_D.setString(newRowIndex, "Notes", dt4Query.getString(i, "Notes"));
				dataTable4AssetFixed_D.setDateTime(newRowIndex, "DeliveryDate", dt4Query.getDateTime(i, "DeliveryDate"));
				/**
				 * 查找该合同下设备转固定资产的数量
				 */
				BigDecimal count = BigDecimal.ZERO;
				BigDecimal amount = BigDecimal.ZERO;
				BigDecimal transAmount = BigDecimal.ZERO;
				// Looks up source lines of this contract detail on heads with status above 2400,
				// newest OID first; only the first row is read.
				String countTrans = "select s.* from EAM_AssetFixed_Source s,EAM_AssetFixed_H h where s.SOID=h.OID and h.status>2400 and s.ContractDtlOID=?  order by s.OID DESC";
				DataTable countQuery = context.getDBManager().execPrepareQuery(countTrans, contractDetailOID);
				if (countQuery != null && countQuery.size() > 0) {
					// For a type 1 latest line the quantity is its TransferredQty plus thisQty,
					// e.g. 3 + 2 = 5; for any other type only TransferredQty counts.
					if (countQuery.getInt(0, "FixedType") == 1) {
						count = countQuery.getNumeric(0, "TransferredQty").add(countQuery.getNumeric(0, "thisQty"));
					} else {
						count = countQuery.getNumeric(0, "TransferredQty");
					}
					amount = countQuery.getNumeric(0, "TransAmount");
					// The amount is quantity times the contract unit price plus that line's own
					// TransAmount; 5 × 100 plus 200 gives 700.
					transAmount = count.multiply(dt4Query.getNumeric(i, "UnitAmount"));
				} else {
					// With no such line, the count of asset cards linked to the detail stands in;
					// amount stays zero, so 4 cards at 100 give 400.
					String countTransByAC = "SELECT COUNT(ContractDtlOID)AS Count FROM EAM_AssetCard_H WHERE ContractDtlOID = ?";
					DataTable countQueryByAC = context.getDBManager().execPrepareQuery(countTransByAC, contractDetailOID);
					if (countQueryByAC != null && countQueryByAC.size() > 0) {
						// No row index is given, so Count is read from the query's current row.
						count = new BigDecimal(countQueryByAC.getLong("Count"));
						transAmount = count.multiply(dt4Query.getNumeric(i, "UnitAmount"));
					}
				}
				transAmount = transAmount.add(amount);
				dataTable4AssetFixed_D.setNumeric(newRowIndex, "TransferredQty", count);
				dataTable4AssetFixed_D.setNumeric(newRowIndex, "TransAmount", transAmount);

			}

		}

		// Returns the document's own table, now holding only the chosen details.
		return dataTable4AssetFixed_D;
	}

	// 根据左侧表头的不同，处理左表数据，转化右表显示
	public static DataTable loadProductionPreview(DefaultContext context, Object paras1, Object paras2, Object paras3) throws Throwable{
		DataTable assetFixedVestTrans = context.getDocument().get("EAM_AssetFixedVest_Trans");
		DataTable assetFixedVestD = context.getDocument().get("EAM_AssetFixedVest_D");
		DataTable assetFixedVestAdd = context.getDocument().get("EAM_AssetFixedVest_Add");

		// paras1 is the project ledger number passed to generateTable for the department and
		// position lookup; paras2 selects which FixedType rows are processed.
		String projectLedgerNO = TypeConvertor.toString(paras1);
		int type = TypeConvertor.toInteger(paras2);
		Long SOID = TypeConvertor.toLong(paras3);

		// Both tables start empty on each call, so generateTable finds no existing rows for a
		// detail and appends the full GenerateQty; a GenerateQty of zero or less adds nothing.
		assetFixedVestTrans.clear();
		assetFixedVestAdd.clear();

		// Each left row whose FixedType equals type is handled; for type 2 that gives one Add row
		// per matching left row, in left-table order.
		for (int i = 0; i < assetFixedVestD.size(); i++) {
			if (assetFixedVestD.getInt(i, "FixedType")== type) {

				// Holds the table from the last call: EAM_AssetFixedVest_Trans for type 1,
				// EAM_AssetFixedVest_Add for type 2, and the emptied Trans table if no row
				// matched.
				assetFixedVestTrans = generateTable(context, projectLedgerNO, type,i);
			}
		}
		return assetFixedVestTrans;
	}

	/**
	 * 按条件生成临时表
	 * @param context
	 * @param projectLedgerNO
	 * @param type
	 * @param rowIndex
	 * @return DataTable
	 * @throws Throwable
	 */
	private static DataTable generateTable(DefaultContext context, String projectLedgerNO, int type, int rowIndex) throws Throwable {
		boolean isIncrease = false;
		Integer allQty;

		Document document = context.getDocument();
		DataTable dataTable4AssetFixed_TransFixed = document.get("EAM_AssetFixedVest_Trans");
		DataTable dataTable4EAM_AssetFixedVest_D = document.get("EAM_AssetFixedVest_D");
		DataTable assetFixedVestAdd = context.getDocument().get("EAM_AssetFixedVest_Add");

		String No = dataTable4EAM_AssetFixedVest_D.getString(rowIndex, "AssetFixedNO");
		Long ContractDtlOID = dataTable4EAM_AssetFixedVest_D.getLong(rowIndex, "ContractDtlOID");
		// Target number of split rows for this contract detail; rows beyond it are removed and
		// missing ones appended.
		allQty = dataTable4EAM_AssetFixedVest_D.getInt(rowIndex, "GenerateQty");
		// The same amount is written to every new split row, not divided among them.
		BigDecimal FixedOriginalAmount = dataTable4EAM_AssetFixedVest_D.getNumeric(rowIndex, "FixedOriginalAmount");

		// 当前已存在行数
		int currSize = 0;
		// 已存在临时表生成过，加载临时表尾列数
		dataTable4AssetFixed_TransFixed.setFilter("ContractDtlOID_D ==" + ContractDtlOID);
		// The filter narrows the view to split rows of this contract detail, so size counts only
		// them; GenerateQty 5 with 3 such rows means 2 to add.
		dataTable4AssetFixed_TransFixed.filter();
		currSize = dataTable4AssetFixed_TransFixed.size();
		isIncrease = allQty > currSize;

		// 去掉过滤
		dataTable4AssetFixed_TransFixed.clearFilter();

		// Type 2 returns here after one new Add row, so the Trans table is neither grown nor
		// trimmed.
		if (type == 2) {
			assetFixedVestAdd.clearFilter();
			assetFixedVestAdd.append();
			// No row index is given, so the new OID is written to the Add table's current row.
			assetFixedVestAdd.setLong("OID", context.applyNewOID());
			return assetFixedVestAdd;
		}
		// 数量增加，则在源拆分表新增空白数据
		if (isIncrease) {
			// Joins the header to also bring back the contract's supplier for the new rows.
			String contractDtlSQL = "SELECT a.OID, a.AssetsTypeID,a.Name,a.Model,a.Factory,a.Qty,a.TransferredQty,a.Unit,a.UnitAmount,a.Amount,a.Notes,a.DeliveryDate,b.SupplierID " +
					"FROM EAM_ContractLedger_D a " +
					"LEFT JOIN EAM_ContractLedger_H b ON a.SOID=b.OID  WHERE a.OID = ? ";
			String projectSQL = "SELECT DepartmentID,PositionID FROM EAM_ProjectLedger_H WHERE ProjNo = ?";

			// 查询合同详细信息，用于新增时自动填充部分字段
			DataTable dt4ContractQuery = context.getDBManager().execPrepareQuery(contractDtlSQL, ContractDtlOID);

			// Department and position come from the first row of the project query. With no project
			// ledger header of that number they stay empty.
			DataTable dt4ProjectQuery = context.getDBManager().execPrepareQuery(projectSQL, projectLedgerNO);
			Long DepartmentIDFromProj = dt4ProjectQuery.size() > 0 ? dt4ProjectQuery.getLong(0, "DepartmentID") : 0L;
			Long PositionIDFromProj = dt4ProjectQuery.size() > 0 ? dt4ProjectQuery.getLong(0, "PositionID") : 0L;


			// Appends exactly the missing count, allQty − currSize rows.
			for (int i = 0; i < allQty - currSize; i++) {
				// 向右表新增数据
				int newRowIndex = dataTable4AssetFixed_TransFixed.append();
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "OID", context.applyNewOID());
				// 填充非编辑数据

				dataTable4AssetFixed_TransFixed.setNumeric(newRowIndex, "Qty_D", BigDecimal.ONE);
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "PositionID_D", PositionIDFromProj);
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "DepartmentID_D", DepartmentIDFromProj);
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "National_D", "中国");
				dataTable4AssetFixed_TransFixed.setInt(newRowIndex, "Maintain_D", 1);

				// 设置供应商
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "SupplierID_D", dt4ContractQuery.getLong(0, "SupplierID"));

				// 保存合同明细OID
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "ContractDtlOID_D", dt4ContractQuery.getLong(0, "OID"));
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "AssetsTypeID_D", dt4ContractQuery.getLong(0, "AssetsTypeID"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Name_D", dt4ContractQuery.getString(0, "Name"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Model_D", dt4ContractQuery.getString(0, "Model"));
				// 设置厂家
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Factory_D",  dataTable4EAM_AssetFixedVest_D.getString(rowIndex, "Factory"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Unit_D", dt4ContractQuery.getString(0, "Unit"));
				dataTable4AssetFixed_TransFixed.setNumeric(newRowIndex, "Amount_D", FixedOriginalAmount);
				dataTable4AssetFixed_TransFixed.setDateTime(newRowIndex, "DeliveryDate_D", dt4ContractQuery.getDateTime(0, "DeliveryDate"));
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "SupplierID_D", dt4ContractQuery.getLong(0, "SupplierID"));
				// 审核状态取左表
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "CheckCode_D",dataTable4EAM_AssetFixedVest_D.getLong(rowIndex, "CheckCode"));
				// 备注
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Notes_D", dt4ContractQuery.getString(0, "Notes"));
			}
		}

		// 数量减小，则用filter方法定位到源拆分表该数量，然后删除多余行
		if (!isIncrease) {
			// 定位到该合同明细对应源拆分表的最后一行
			dataTable4AssetFixed_TransFixed.setFilter("ContractDtlOID_D ==" + ContractDtlOID);
			dataTable4AssetFixed_TransFixed.filter();
			// Walks the filtered view from its last row down to index allQty, so the first allQty
			// rows of this detail stay; 5 rows with allQty 2 deletes indices 4, 3 and 2.
			for (int i = dataTable4AssetFixed_TransFixed.size() - 1; i >= 0 && i >= allQty; i--) {
				dataTable4AssetFixed_TransFixed.delete(i);
			}
			// 去掉过滤
			dataTable4AssetFixed_TransFixed.clearFilter();
		}
		// Returns the full Trans table, filter cleared.
		return dataTable4AssetFixed_TransFixed;
	}

	//增加固定资产选择页面根据固定资产OID加载数据
	public static DataTable selectEquipToContractDtlSelect(DefaultContext context,  Object paras, Object paras2) throws Throwable {
		//获取固定资产OID

		Long OID = TypeConvertor.toLong(paras);
		// paras is the asset card OID, paras2 the Add row to fill.
		int rowIndex = TypeConvertor.toInteger(paras2);
		// 得到设备台账的信息
		String sql = "select * from EAM_AssetCard_H where OID=?";
		// Fields below are read without a row index, i.e. from the query's current row.
		DataTable dt4Query=  context.getDBManager().execPrepareQuery(sql, OID);
		// 得到拆分页面信息
		DataTable dtAssetFixedVestAdd = context.getDocument().get("EAM_AssetFixedVest_Add");
		// Zeroed before the card's fields are copied, so choosing another card clears amounts
		// entered for the previous one.
		dtAssetFixedVestAdd.setNumeric(rowIndex, "NewAmount_DA", BigDecimal.ZERO);
		dtAssetFixedVestAdd.setNumeric(rowIndex, "AddOriginalAmount_DA", BigDecimal.ZERO);
		// 接收固定资产台账的数据
		dtAssetFixedVestAdd.setLong(rowIndex, "AssetCardOID_DA", dt4Query.getLong("OID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "ContractDtlOID_DA", dt4Query.getLong("ContractDtlOID"));
		dtAssetFixedVestAdd.setString(rowIndex, "Name_DA", dt4Query.getString("Name"));
		dtAssetFixedVestAdd.setString(rowIndex, "AssetCardNO_DA", dt4Query.getString("No"));
		dtAssetFixedVestAdd.setLong(rowIndex, "AssetsTypeID_DA", dt4Query.getLong("AssetsTypeID"));
		dtAssetFixedVestAdd.setString(rowIndex, "Model_DA", dt4Query.getString("Model"));
		// The card's original amount fills both OriginalAmount_DA and Amount_DA.
		dtAssetFixedVestAdd.setNumeric(rowIndex, "OriginalAmount_DA", dt4Query.getNumeric("OriginalAmount"));
		dtAssetFixedVestAdd.setNumeric(rowIndex, "ResidualRate_DA", dt4Query.getNumeric("ResidualRate"));
		dtAssetFixedVestAdd.setString(rowIndex, "Factory_DA", dt4Query.getString("Factory"));
		dtAssetFixedVestAdd.setDateTime(rowIndex, "FactoryDate_DA", dt4Query.getDateTime("FactoryDate"));
		dtAssetFixedVestAdd.setString(rowIndex, "FactoryNO_DA", dt4Query.getString("FactoryNO"));
		dtAssetFixedVestAdd.setString(rowIndex, "National_DA", dt4Query.getString("National"));
		dtAssetFixedVestAdd.setNumeric(rowIndex, "Qty_DA", dt4Query.getNumeric("Qty"));
		dtAssetFixedVestAdd.setString(rowIndex, "Unit_DA", dt4Query.getString("Unit"));
		dtAssetFixedVestAdd.setNumeric(rowIndex, "Amount_DA", dt4Query.getNumeric("OriginalAmount"));
		dtAssetFixedVestAdd.setLong(rowIndex, "SupplierID_DA", dt4Query.getLong("SupplierID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "ABCTypeID_DA", dt4Query.getLong("ABCTypeID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "SpecialPurpose_DA", dt4Query.getLong("SpecialPurpose"));
		dtAssetFixedVestAdd.setDateTime(rowIndex, "DeliveryDate_DA", dt4Query.getDateTime("DeliveryDate"));
		dtAssetFixedVestAdd.setLong(rowIndex, "DepartmentID_DA", dt4Query.getLong("DepartmentID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "Custodian_DA", dt4Query.getLong("Custodian"));
		dtAssetFixedVestAdd.setLong(rowIndex, "PositionID_DA", dt4Query.getLong("PositionID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "ProductPositionID_DA", dt4Query.getLong("ProductPositionID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "ManageDepartmentID_DA", dt4Query.getLong("ManageDepartmentID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "MaintainDepartmentID_DA", dt4Query.getLong("MaintainDepartmentID"));
		dtAssetFixedVestAdd.setLong(rowIndex, "EquipTypeID_DA", dt4Query.getLong("EquipTypeID"));
		dtAssetFixedVestAdd.setInt(rowIndex, "Maintain_DA", dt4Query.getInt("Maintain"));
		dtAssetFixedVestAdd.setInt(rowIndex, "CheckCode_DA", dt4Query.getInt("CheckCode"));
		dtAssetFixedVestAdd.setString(rowIndex, "Notes_DA", dt4Query.getString("Notes"));


		// NewAmount_DA and ResidualRate_DA are read from rowIndex. NewAmount_DA was zeroed above,
		// so a newly selected card starts with a zero residual amount.
		BigDecimal ResidualAmount_DA = dtAssetFixedVestAdd.getNumeric(rowIndex, "NewAmount_DA").multiply(dtAssetFixedVestAdd.getNumeric(rowIndex, "ResidualRate_DA"));
		dtAssetFixedVestAdd.setNumeric(rowIndex, "ResidualAmount_DA", ResidualAmount_DA);
		return dtAssetFixedVestAdd;
	}
	public static DataTable getTableToVestD(DefaultContext context, Object paras) throws Throwable{
		Long HeadOID = TypeConvertor.toLong(paras);

		// The metadata object gives a fresh, separate EAM_AssetFixed document; only its Source
		// table is filled and returned, and the context document is not written.
		MetaDataObject metaDataObject = context.getVE().getMetaFactory().getDataObject("EAM_AssetFixed");

		Document assetFixedVestDocument = DocumentUtil.newDocument(metaDataObject);
		DataTable dataTableAssetFixed_D = context.getDocument().get("EAM_AssetFixedVest_D");
		DataTable dataTableAssetFixed_source =assetFixedVestDocument.get("EAM_AssetFixed_Source");
		int newRowIndex = 0;
		// One source row per left row, in the same order; values are written at index i, which
		// matches the appended row as long as the new table starts empty.
		for (int i = 0; i<dataTableAssetFixed_D.size(); i++){

			newRowIndex =dataTableAssetFixed_source.append();
			// Source rows get fresh OIDs, unlike the TransFixed and Add copies, which keep the
			// OIDs of their Vest rows.
			dataTableAssetFixed_source.setLong(i,"OID",context.applyNewOID());
			// Each copied row points at the head OID passed in.
			dataTableAssetFixed_source.setLong(i,"SOID",HeadOID);
			dataTableAssetFixed_source.setInt(i,"FixedType",dataTableAssetFixed_D.getInt(i,"FixedType"));
			dataTableAssetFixed_source.setNumeric(i,"TransferredQty",dataTableAssetFixed_D.getNumeric(i,"TransferredQty"));
			// 原始合同明细OID
			dataTableAssetFixed_source.setLong(i,"ContractDtlOID",dataTableAssetFixed_D.getLong(i,"ContractDtlOID"));
			dataTableAssetFixed_source.setLong(i,"AssetsTypeID",dataTableAssetFixed_D.getLong(i,"AssetsTypeID"));
			// 拆分建立固定资产单编号
			dataTableAssetFixed_source.setString(i,"AssetFixedNO",dataTableAssetFixed_D.getString(i,"AssetFixedNO"));
			dataTableAssetFixed_source.setString(i,"Name",dataTableAssetFixed_D.getString(i,"Name"));
			dataTableAssetFixed_source.setString(i,"Model",dataTableAssetFixed_D.getString(i,"Model"));
			// 生产厂家
			dataTableAssetFixed_source.setString(i,"Factory",dataTableAssetFixed_D.getString(i,"Factory"));
			dataTableAssetFixed_source.setNumeric(i,"Qty",dataTableAssetFixed_D.getNumeric(i,"Qty"));
			dataTableAssetFixed_source.setNumeric(i,"TransferredQty",dataTableAssetFixed_D.getNumeric(i,"TransferredQty"));
			dataTableAssetFixed_source.setNumeric(i,"thisQty",dataTableAssetFixed_D.getNumeric(i,"thisQty"));
			// 生成数量
			dataTableAssetFixed_source.setNumeric(i,"GenerateQty",dataTableAssetFixed_D.getNumeric(i,"GenerateQty"));
			dataTableAssetFixed_source.setNumeric(i,"FixedAmount",dataTableAssetFixed_D.getNumeric(i,"FixedAmount"));
			dataTableAssetFixed_source.setNumeric(i,"FixedOriginalAmount",dataTableAssetFixed_D.getNumeric(i,"FixedOriginalAmount"));
			//审核状态
			dataTableAssetFixed_source.setInt(i,"CheckCode",dataTableAssetFixed_D.getInt(i,"CheckCode"));
			dataTableAssetFixed_source.setString(i,"Unit",dataTableAssetFixed_D.getString(i,"Unit"));
			dataTableAssetFixed_source.setNumeric(i,"UnitAmount",dataTableAssetFixed_D.getNumeric(i,"UnitAmount"));
			// 已转金额
			dataTableAssetFixed_source.setNumeric(i,"TransAmount",dataTableAssetFixed_D.getNumeric(i,"TransAmount"));
			dataTableAssetFixed_source.setNumeric(i,"Amount",dataTableAssetFixed_D.getNumeric(i,"Amount"));
			dataTableAssetFixed_source.setString(i,"Notes",dataTableAssetFixed_D.getString(i,"Notes"));
			dataTableAssetFixed_source.setDateTime(i,"DeliveryDate",dataTableAssetFixed_D.getDateTime(i,"DeliveryDate"));

		}
		return dataTableAssetFixed_source;
	}
	public static DataTable getTableToVestTransFixed(DefaultContext context, Object paras) throws Throwable{
		Long HeadOID = TypeConvertor.toLong(paras);

		MetaDataObject metaDataObject = context.getVE().getMetaFactory().getDataObject("EAM_AssetFixed");
		// A new, separate document; only its TransFixed table is filled and returned.
		Document assetFixedVestDocument = DocumentUtil.newDocument(metaDataObject);

		DataTable dataTableAssetFixedVest_Trans = context.getDocument().get("EAM_AssetFixedVest_Trans");
		DataTable dataTableAssetFixed_TransFixed = assetFixedVestDocument.get("EAM_AssetFixed_TransFixed");

		int newRowIndex = 0;
		// One TransFixed row per Vest Trans row, in the same order.
		for (int i = 0; i<dataTableAssetFixedVest_Trans.size(); i++){
			newRowIndex =dataTableAssetFixed_TransFixed.append();
			// Keeps the Vest row OID, so these rows carry the identity assigned when generateTable
			// appended them.
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"OID",dataTableAssetFixedVest_Trans.getLong(i,"OID"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"SOID",HeadOID);
			// AssetCardNO_D, FactoryNO_D, Custodian_D and the other fields generateTable does not
			// set carry whatever the grid holds.
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"AssetCardNO",dataTableAssetFixedVest_Trans.getString(i,"AssetCardNO_D"));
			dataTableAssetFixed_TransFixed.setNumeric(newRowIndex,"Qty",dataTableAssetFixedVest_Trans.getNumeric(i,"Qty_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"PositionID",dataTableAssetFixedVest_Trans.getLong(i,"PositionID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"EquipTypeID",dataTableAssetFixedVest_Trans.getLong(i,"EquipTypeID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"DepartmentID",dataTableAssetFixedVest_Trans.getLong(i,"DepartmentID_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"National",dataTableAssetFixedVest_Trans.getString(i,"National_D"));
			dataTableAssetFixed_TransFixed.setInt(newRowIndex,"Maintain",dataTableAssetFixedVest_Trans.getInt(i,"Maintain_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"SupplierID",dataTableAssetFixedVest_Trans.getLong(i,"SupplierID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"ContractDtlOID",dataTableAssetFixedVest_Trans.getLong(i,"ContractDtlOID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"AssetsTypeID",dataTableAssetFixedVest_Trans.getLong(i,"AssetsTypeID_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"Name",dataTableAssetFixedVest_Trans.getString(i,"Name_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"Model",dataTableAssetFixedVest_Trans.getString(i,"Model_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"Factory",dataTableAssetFixedVest_Trans.getString(i,"Factory_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"FactoryNO",dataTableAssetFixedVest_Trans.getString(i,"FactoryNO_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"Custodian",dataTableAssetFixedVest_Trans.getString(i,"Custodian_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"Unit",dataTableAssetFixedVest_Trans.getString(i,"Unit_D"));
			dataTableAssetFixed_TransFixed.setNumeric(newRowIndex,"Amount",dataTableAssetFixedVest_Trans.getNumeric(i,"Amount_D"));
			dataTableAssetFixed_TransFixed.setDateTime(newRowIndex,"DeliveryDate",dataTableAssetFixedVest_Trans.getDateTime(i,"DeliveryDate_D"));
			dataTableAssetFixed_TransFixed.setDateTime(newRowIndex,"FactoryDate",dataTableAssetFixedVest_Trans.getDateTime(i,"FactoryDate_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"SupplierID",dataTableAssetFixedVest_Trans.getLong(i,"SupplierID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"ABCTypeID",dataTableAssetFixedVest_Trans.getLong(i,"ABCTypeID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"ProductPositionID",dataTableAssetFixedVest_Trans.getLong(i,"ProductPositionID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"SpecialPurpose",dataTableAssetFixedVest_Trans.getLong(i,"SpecialPurpose_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"ManageDepartmentID",dataTableAssetFixedVest_Trans.getLong(i,"ManageDepartmentID_D"));
			dataTableAssetFixed_TransFixed.setLong(newRowIndex,"MaintainDepartmentID",dataTableAssetFixedVest_Trans.getLong(i,"MaintainDepartmentID_D"));
			dataTableAssetFixed_TransFixed.setString(newRowIndex,"Notes",dataTableAssetFixedVest_Trans.getString(i,"Notes_D"));
			dataTableAssetFixed_TransFixed.setInt(newRowIndex,"CheckCode",dataTableAssetFixedVest_Trans.getInt(i,"CheckCode_D"));
		}
		return dataTableAssetFixed_TransFixed;
	}
	public static DataTable getTableToVestAdd(DefaultContext context, Object paras) throws Throwable{
		Long HeadOID = TypeConvertor.toLong(paras);

		MetaDataObject metaDataObject = context.getVE().getMetaFactory().getDataObject("EAM_AssetFixed");
		// A new, separate document; only its Add table is filled and returned.
		Document assetFixedVestDocument = DocumentUtil.newDocument(metaDataObject);
		DataTable dataTableAssetFixedVest_Add = context.getDocument().get("EAM_AssetFixedVest_Add");
		DataTable dataTableAssetFixed_Add = assetFixedVestDocument.get("EAM_AssetFixed_Add");
		DataTable dataTableAssetFixed_D = context.getDocument().get("EAM_AssetFixedVest_D");

		int newRowIndex = 0;
		// The FixedType 2 filter stays on for the whole loop so index i in the filtered view lines
		// up with Add row i.
		dataTableAssetFixed_D.setFilter("FixedType == 2");
		dataTableAssetFixed_D.filter();
		for (int i = 0; i<dataTableAssetFixedVest_Add.size(); i++){
			newRowIndex =dataTableAssetFixed_Add.append();
			// Keeps the OID that generateTable gave the Add row.
			dataTableAssetFixed_Add.setLong(i,"OID",dataTableAssetFixedVest_Add.getLong(i,"OID"));
			dataTableAssetFixed_Add.setLong(i,"SOID",HeadOID);
			dataTableAssetFixed_Add.setLong(i,"AssetCardOID",dataTableAssetFixedVest_Add.getLong(i,"AssetCardOID_DA"));

			// ContractDtlOID is read from the FixedType 2 rows of EAM_AssetFixedVest_D: Add row i was
			// made for the i-th of them (loadProductionPreview).
			dataTableAssetFixed_Add.setLong(i,"ContractDtlOID",dataTableAssetFixed_D.getLong(i,"ContractDtlOID"));
			dataTableAssetFixed_Add.setString(i,"Name",dataTableAssetFixedVest_Add.getString(i,"Name_DA"));
			dataTableAssetFixed_Add.setString(i,"AssetCardNO",dataTableAssetFixedVest_Add.getString(i,"AssetCardNO_DA"));
			dataTableAssetFixed_Add.setLong(i,"AssetsTypeID",dataTableAssetFixedVest_Add.getLong(i,"AssetsTypeID_DA"));
			dataTableAssetFixed_Add.setString(i,"Model",dataTableAssetFixedVest_Add.getString(i,"Model_DA"));
			// 原值
			dataTableAssetFixed_Add.setNumeric(i,"OriginalAmount",dataTableAssetFixedVest_Add.getNumeric(i,"OriginalAmount_DA"));
			dataTableAssetFixed_Add.setNumeric(i,"ResidualRate",dataTableAssetFixedVest_Add.getNumeric(i,"ResidualRate_DA"));
			dataTableAssetFixed_Add.setString(i,"Factory",dataTableAssetFixedVest_Add.getString(i,"Factory_DA"));
			dataTableAssetFixed_Add.setDateTime(i,"FactoryDate",dataTableAssetFixedVest_Add.getDateTime(i,"FactoryDate_DA"));
			dataTableAssetFixed_Add.setString(i,"FactoryNO",dataTableAssetFixedVest_Add.getString(i,"FactoryNO_DA"));
			dataTableAssetFixed_Add.setString(i,"National",dataTableAssetFixedVest_Add.getString(i,"National_DA"));
			dataTableAssetFixed_Add.setNumeric(i,"Qty",dataTableAssetFixedVest_Add.getNumeric(i,"Qty_DA"));
			dataTableAssetFixed_Add.setString(i,"Unit",dataTableAssetFixedVest_Add.getString(i,"Unit_DA"));
			dataTableAssetFixed_Add.setNumeric(i,"Amount",dataTableAssetFixedVest_Add.getNumeric(i,"Amount_DA"));
			dataTableAssetFixed_Add.setLong(i,"SupplierID",dataTableAssetFixedVest_Add.getLong(i,"SupplierID_DA"));
			dataTableAssetFixed_Add.setLong(i,"ABCTypeID",dataTableAssetFixedVest_Add.getLong(i,"ABCTypeID_DA"));
			dataTableAssetFixed_Add.setLong(i,"SpecialPurpose",dataTableAssetFixedVest_Add.getLong(i,"SpecialPurpose_DA"));
			dataTableAssetFixed_Add.setDateTime(i,"DeliveryDate",dataTableAssetFixedVest_Add.getDateTime(i,"DeliveryDate_DA"));
			dataTableAssetFixed_Add.setLong(i,"DepartmentID",dataTableAssetFixedVest_Add.getLong(i,"DepartmentID_DA"));
			dataTableAssetFixed_Add.setString(i,"Custodian",dataTableAssetFixedVest_Add.getString(i,"Custodian_DA"));
			dataTableAssetFixed_Add.setLong(i,"PositionID",dataTableAssetFixedVest_Add.getLong(i,"PositionID_DA"));
			dataTableAssetFixed_Add.setLong(i,"ProductPositionID",dataTableAssetFixedVest_Add.getLong(i,"ProductPositionID_DA"));
			dataTableAssetFixed_Add.setLong(i,"ManageDepartmentID",dataTableAssetFixedVest_Add.getLong(i,"ManageDepartmentID_DA"));
			dataTableAssetFixed_Add.setLong(i,"MaintainDepartmentID",dataTableAssetFixedVest_Add.getLong(i,"MaintainDepartmentID_DA"));
			dataTableAssetFixed_Add.setLong(i,"EquipTypeID",dataTableAssetFixedVest_Add.getLong(i,"EquipTypeID_DA"));
			dataTableAssetFixed_Add.setInt(i,"Maintain",dataTableAssetFixedVest_Add.getInt(i,"Maintain_DA"));
			dataTableAssetFixed_Add.setInt(i,"CheckCode",dataTableAssetFixedVest_Add.getInt(i,"CheckCode_DA"));
			dataTableAssetFixed_Add.setString(i,"Notes",dataTableAssetFixedVest_Add.getString(i,"Notes_DA"));
			// Amounts entered on the Add row are copied as they stand, including the residual
			// amount computed when the card was selected.
			dataTableAssetFixed_Add.setNumeric(i,"AddOriginalAmount",dataTableAssetFixedVest_Add.getNumeric(i,"AddOriginalAmount_DA"));
			dataTableAssetFixed_Add.setNumeric(i,"NewAmount",dataTableAssetFixedVest_Add.getNumeric(i,"NewAmount_DA"));
			dataTableAssetFixed_Add.setNumeric(i,"ResidualAmount",dataTableAssetFixedVest_Add.getNumeric(i,"ResidualAmount_DA"));
		}
		// Clears the filter so later callers see every left row again.
		dataTableAssetFixed_D.clearFilter();
		return dataTableAssetFixed_Add;
	}
}
