/*
 * Creates or updates asset card documents from the detail rows of the asset fixing document that
 * the context holds. It also keeps that document's detail tables in step with the contract ledger.
 * GenAssetCard walks the transfer-detail rows and then the addition rows as one index range, saves
 * one card per row and links child cards to parent cards by number. DeleteFunction and
 * LoadAssetFixedDetails trim or grow the transfer-detail rows of one contract detail to a wanted
 * count. LoadContractDetail rebuilds the virtual-contract or link rows from a contract ledger
 * found by its number, and writes transferred quantities back through ChangeContractQty. Every
 * method reads its tables from context.getDocument(), so it must be called while that document is
 * the asset fixing form.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.MidVE;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Exposes static methods that take the context first and then untyped parameters, which each
 * method converts itself with TypeConvertor.
 */
public class AssetFixedFunctions implements IStaticMethodByNameExtServiceWrapper{

	/*
     * 生成资产卡片
     */
	public static Object GenAssetCard(DefaultContext context,Object paras0) throws Throwable{
		
		// paras0 is the new asset status code. Only 10 and 29 pick an asset status query. The
		// header fields read below are copied unchanged onto every card this call creates.
		Document document = context.getDocument(); 
		Integer newStatus = TypeConvertor.toInteger(paras0);
		//主表、交付明细，增加明细
		DataTable dataTable4AssetFixed_H  = document.get("EAM_AssetFixed_H");//主表数据
		DataTable dataTable4AssetFixed_TransFixed  = document.get("EAM_AssetFixed_TransFixed");//转固明细
		DataTable dataTable4AssetFixed_Add = document.get("EAM_AssetFixed_Add");  // 既有资产增加明细
		DataTable dataTable4AssetFixed_VD = document.get("EAM_AssetFixed_VD");  //虚拟合同明细 
		DataTable dataTable4AssetFixed_Source = context.getDocument().get("EAM_AssetFixed_Source"); //合同来源明细

		
		Long thisAssetAddTypeID = dataTable4AssetFixed_H.getLong("AssetAddTypeID");
		String thisNo = dataTable4AssetFixed_H.getString("No");
		String thisOneLedgerNO = dataTable4AssetFixed_H.getString("OneLedgerNO");
		String thisProjectLedgerNO = dataTable4AssetFixed_H.getString("ProjectLedgerNO");
		String thisContractLedgerNO = dataTable4AssetFixed_H.getString("ContractLedgerNO");
		int count = 0;
		
		String SQL4AssetStatus = "";
		
		//根据合同增加/既有资产增加，确定资产状态：资产状态视图_已生成，资产卡片视图_已生成成功
		if (newStatus==10) {
			// The status OID is looked up by its Code. If no row matches, thisAssetStatus keeps
			// its default of 0.
			SQL4AssetStatus = "SELECT OID FROM EAM_AssetStatus_H WHERE Code = '10'";
		} else if(newStatus==29) {
			SQL4AssetStatus = "SELECT OID FROM EAM_AssetStatus_H WHERE Code = '29'";
		}
		String SQL4EquipStatus = "SELECT OID FROM EAM_EquipStatus_H WHERE Name = '在用'";//设备状视图_在用
		// Picks the depreciation method whose Code is the smallest by the database's ordering of
		// that column. Every new card gets this method; updated cards keep theirs.
		String SQL4Depreciation = "SELECT OID "
								+ " FROM EAM_DepreciationMethod_H "
								+ "WHERE Code = (SELECT MIN(Code) FROM EAM_DepreciationMethod_H)";//折旧方法视图_第一个
		
		//设备状态视图ID、资产状态视图ID、折旧方法视图ID
		Long thisEquipStatus = 0L; 
		// All three lookup IDs start at 0 and stay 0 when their query returns no rows, so cards
		// are then saved with 0 in those columns.
		Long thisAssetStatus = 0L; 
		Long thisDepreciation = 0L;
		
		//执行查询
		DataTable AssetStatusQuery = context.getDBManager().execPrepareQuery(SQL4AssetStatus, new Object[]{});
		DataTable EquipStatusQuery = context.getDBManager().execPrepareQuery(SQL4EquipStatus, new Object[]{});
		DataTable DepreciationQuery = context.getDBManager().execPrepareQuery(SQL4Depreciation, new Object[]{});
		
		//查询结果-设备状态视图ID、资产状态视图ID、折旧方法视图ID
		if (EquipStatusQuery!=null && EquipStatusQuery.size()>0) {
			thisEquipStatus = EquipStatusQuery.getLong(0, "OID");
		}
		if (AssetStatusQuery!=null && AssetStatusQuery.size()>0) {
			thisAssetStatus = AssetStatusQuery.getLong(0, "OID");
		}
		if (DepreciationQuery!=null && DepreciationQuery.size()>0) {
			thisDepreciation = DepreciationQuery.getLong(0, "OID");				
		}
		
		// && binds tighter than ||, so the block runs when either detail table has at least one
		// row.
		if (dataTable4AssetFixed_TransFixed!=null && dataTable4AssetFixed_TransFixed.size()>0 
				|| dataTable4AssetFixed_Add!=null && dataTable4AssetFixed_Add.size()>0) {

			// The two tables form one index range, with transfer rows first. Example: 3 transfer
			// rows and 2 addition rows give count 5; i = 0..2 reads transfer rows 0..2, and i = 3
			// and 4 read addition rows 0 and 1.
			count = dataTable4AssetFixed_TransFixed.size() + dataTable4AssetFixed_Add.size();
			
			//循环每一条明细
			for (int i = 0; i < count; i++) {

				//声明资产转固OID和对应的资产资料OID （可能是转固明细表，也可能是增加明细表）
				Long assetFixedDtlOID;
				Long currAssetCardOID;
				String currEquipNO = "";
				
				//取该条数据的资产转固OID和对应的资产资料OID
				if (i < dataTable4AssetFixed_TransFixed.size()) { //取资产转固明细
					assetFixedDtlOID = dataTable4AssetFixed_TransFixed.getLong(i, "OID");
					currAssetCardOID = dataTable4AssetFixed_TransFixed.getLong(i, "AssetCardOID");
				} else { //取增加明细
					assetFixedDtlOID = dataTable4AssetFixed_Add.getLong(i - dataTable4AssetFixed_TransFixed.size(), "OID");
					currAssetCardOID = dataTable4AssetFixed_Add.getLong(i - dataTable4AssetFixed_TransFixed.size(), "AssetCardOID");
				}
				
				// A card OID of 0 or less means the detail row has no card yet, so a new card is
				// built. Otherwise the existing card is loaded and overwritten.
				if (currAssetCardOID <= 0) { //如果资产资料不存在,就新建
					
					//拿新建资产卡片单据的Document
					MidVE ve = context.getVE();
					IMetaFactory metaFactory = ve.getMetaFactory();
					MetaDataObject newMetaDataObject = metaFactory.getDataObject("EAM_AssetCard");
					Document newDocument = DocumentUtil.newDocument(newMetaDataObject);
					// The new card document is marked as new before it is filled and saved.
					newDocument.setNew();
					
					DataTable srcDt = i < dataTable4AssetFixed_TransFixed.size() ? dataTable4AssetFixed_TransFixed : dataTable4AssetFixed_Add;
					// r is the row inside srcDt, found with the same split as above. Example: with
					// 3 transfer rows, i = 4 gives the addition table and r = 1.
					int r = i < dataTable4AssetFixed_TransFixed.size() ? i : i - dataTable4AssetFixed_TransFixed.size();
					//从Document中取到表头的数据对象
					DataTable dataTable4Card_H = newDocument.get("EAM_AssetCard_H");
					
					//填写数据
					Long newOID = context.applyNewOID(); //资产卡片的OID 用作资产卡片的SOID
					// The same new OID serves as the header's OID and SOID. It is also written
					// onto EAM_AssetCard_Other and back onto the detail row below.
					dataTable4Card_H.setLong("OID", newOID);
					dataTable4Card_H.setLong("SOID", newOID);
					// The card number comes from the detail row's AssetCardNO. The relation pass
					// at the end of this method finds cards by this number.
					dataTable4Card_H.setString("No", srcDt.getString(r, "AssetCardNO"));
					dataTable4Card_H.setLong("AssetStatusID", thisAssetStatus); //资产状态
					dataTable4Card_H.setInt("Status", 2400);
					dataTable4Card_H.setLong("AssetAddTypeID", thisAssetAddTypeID); //增加方式
					dataTable4Card_H.setString("AssetFixedNO",thisNo); //资产转固单
					dataTable4Card_H.setString("OneLedgerNO", thisOneLedgerNO); //一次单号
					dataTable4Card_H.setString("ProjectLedgerNO", thisProjectLedgerNO); //入账单号
					dataTable4Card_H.setString("ContractLedgerNO", thisContractLedgerNO); //采购登记单号
					dataTable4Card_H.setLong("EquipStatusID", thisEquipStatus); //设备状态Id的OID
					// A new card starts with original and net value both equal to the row's
					// Amount, even for addition rows. The update branch instead reads NewAmount
					// for addition rows and leaves NetAmount alone.
					dataTable4Card_H.setNumeric("OriginalAmount", srcDt.getNumeric(r, "Amount")); //固定资产原值
					dataTable4Card_H.setNumeric("NetAmount", srcDt.getNumeric(r, "Amount")); //固定资产净值
					dataTable4Card_H.setLong("DepreciationID", thisDepreciation); //折旧方法OID 第一个
					dataTable4Card_H.setLong("DepartmentID", srcDt.getLong(r, "DepartmentID")); //所属部门
					dataTable4Card_H.setLong("AssetFixedDtlOID", assetFixedDtlOID); //对应的转固明细的OID
					dataTable4Card_H.setLong("ContractDtlOID", srcDt.getLong(r, "ContractDtlOID")); //虚拟合同ID
					dataTable4Card_H.setLong("AssetsTypeID", srcDt.getLong(r, "AssetsTypeID")); //资产分类
					dataTable4Card_H.setString("Name", srcDt.getString(r, "Name")); //资产名称(物料描述)
					dataTable4Card_H.setString("Model", srcDt.getString(r, "Model")); //型号
					dataTable4Card_H.setString("Factory", srcDt.getString(r, "Factory")); //制造商
					dataTable4Card_H.setDateTime("FactoryDate", srcDt.getDateTime(r, "FactoryDate")); //出厂日期
					dataTable4Card_H.setString("FactoryNO", srcDt.getString(r, "FactoryNO")); //出厂序列号
					dataTable4Card_H.setString("National", srcDt.getString(r, "National")); //产地
					dataTable4Card_H.setLong("SupplierID", srcDt.getLong(r, "SupplierID")); //供应商
					dataTable4Card_H.setDateTime("DeliveryDate", srcDt.getDateTime(r, "DeliveryDate")); //交货日期
					dataTable4Card_H.setLong("DepartmentID", srcDt.getLong(r, "DepartmentID")); //部门
					dataTable4Card_H.setLong("PositionID", srcDt.getLong(r, "PositionID")); //位置
					dataTable4Card_H.setLong("ProductPositionID", srcDt.getLong(r, "ProductPositionID")); //投产位置
					dataTable4Card_H.setLong("Custodian", srcDt.getLong(r, "Custodian")); //保管人
					// Each card holds one unit. LoadAssetFixedDetails appends one transfer row
					// with Qty 1 per unit.
					dataTable4Card_H.setNumeric("Qty", BigDecimal.ONE); //数量 默认为1
					dataTable4Card_H.setString("Unit", srcDt.getString(r, "Unit")); //单位字典
					dataTable4Card_H.setLong("ManageDepartmentID", srcDt.getLong(r, "ManageDepartmentID")); //管理组织
					dataTable4Card_H.setLong("MaintainDepartmentID", srcDt.getLong(r, "MaintainDepartmentID")); //维修组织
					dataTable4Card_H.setLong("ABCTypeID", srcDt.getLong(r, "ABCTypeID")); //设备重要性分类
					dataTable4Card_H.setLong("SpecialPurpose", srcDt.getLong(r, "SpecialPurpose")); //专用程度字典
					dataTable4Card_H.setString("Notes", srcDt.getString(r, "Notes")); //备注
					dataTable4Card_H.setInt("Maintain", srcDt.getInt(r, "Maintain")); //是否维护
					dataTable4Card_H.setInt("CheckCode", srcDt.getInt(r, "CheckCode")); //检修代码码
					dataTable4Card_H.setLong("EquipTypeID", srcDt.getLong(r, "EquipTypeID")); //设备类型
	

					
					//返回资产资料的其他信息页签，更新
					String updateOthersAFSQL = "UPDATE EAM_AssetCard_Other SET SOID = ? WHERE AssetID = ?";
					// Other-info rows that were keyed by the detail row's OID are moved under the
					// new card's OID before the card is saved.
					context.getDBManager().execPrepareUpdate(updateOthersAFSQL, new Object[] {newOID, assetFixedDtlOID});
					//保存单据
					DefaultContext newContext = new DefaultContext(context);
					newContext.setFormKey("EAM_AssetCard");
					SaveData save = new SaveData(newMetaDataObject, null, newDocument);
					save.save(newContext);
					
					//回写设备编号和资产卡片ID
					String thisNewNo = dataTable4Card_H.getString("No"); //取新的资产卡片的编号
					// Writing the card OID back onto its detail row lets a later run see
					// AssetCardOID > 0 and take the update branch instead of creating a second
					// card.
					String updateSQL = "UPDATE " + (srcDt == dataTable4AssetFixed_Add ? "EAM_AssetFixed_Add" : "EAM_AssetFixed_TransFixed") + " SET EquipNO = ? ,AssetCardOID = ? WHERE OID = ?";
					context.getDBManager().execPrepareUpdate(updateSQL, new Object[] {thisNewNo, newOID, assetFixedDtlOID});
					
				} else { //资产资料存在,就更新
					//根据资产卡片OID，取到新的资产资料 更新数据
					Integer rowCounter = 0;
					BigDecimal amount = BigDecimal.ZERO;
				
					DefaultContext newContext = new DefaultContext(context);
					LoadData load = new LoadData("EAM_AssetCard", currAssetCardOID);
					// The existing card is loaded by OID in its own context, so the save below
					// does not touch the asset fixing document.
					Document srcDoc = load.load(newContext, null);
					DataTable srcHeadDT = srcDoc.get("EAM_AssetCard_H");
					
					srcHeadDT.setLong("AssetStatusID", thisAssetStatus);
					
					//取来源信息(转固或者增加)
					DataTable currDt;					
					// Transfer rows supply the original value from Amount, and addition rows
					// supply it from NewAmount.
					if(i < dataTable4AssetFixed_TransFixed.size()) {
						currDt = dataTable4AssetFixed_TransFixed;
						rowCounter = i;
						amount = currDt.getNumeric(rowCounter, "Amount");
					} else {
						currDt = dataTable4AssetFixed_Add;
						rowCounter = i - dataTable4AssetFixed_TransFixed.size();
						amount = currDt.getNumeric(rowCounter, "NewAmount");
					}
					srcHeadDT.setLong("DepartmentID", currDt.getLong(rowCounter, "DepartmentID"));//部门
					srcHeadDT.setNumeric("OriginalAmount", amount); //固定资产原值
					srcHeadDT.setLong("AssetsTypeID", currDt.getLong(rowCounter, "AssetsTypeID")); //资产分类
					srcHeadDT.setLong("DepartmentID", currDt.getLong(rowCounter, "DepartmentID")); //部门
					srcHeadDT.setString("Name", currDt.getString(rowCounter, "Name")); //资产名称(物料描述)
					srcHeadDT.setLong("DepartmentID", currDt.getLong(rowCounter, "DepartmentID")); //部门
					srcHeadDT.setString("Model", currDt.getString(rowCounter, "Model")); //型号
					srcHeadDT.setString("Factory", currDt.getString(rowCounter, "Factory")); //制造商
					srcHeadDT.setDateTime("FactoryDate", currDt.getDateTime(rowCounter, "FactoryDate")); //出厂日期
					srcHeadDT.setString("FactoryNO", currDt.getString(rowCounter, "FactoryNO")); //出厂序列号
					srcHeadDT.setString("National", currDt.getString(rowCounter, "National")); //产地
					srcHeadDT.setLong("SupplierID", currDt.getLong(rowCounter, "SupplierID")); //供应商
					srcHeadDT.setDateTime("DeliveryDate", currDt.getDateTime(rowCounter, "DeliveryDate")); //交货日期						
					srcHeadDT.setLong("DepartmentID", currDt.getLong(rowCounter, "DepartmentID")); //部门
					srcHeadDT.setLong("PositionID", currDt.getLong(rowCounter, "PositionID")); //位置
					srcHeadDT.setLong("ProductPositionID", currDt.getLong(rowCounter, "ProductPositionID")); //投产位置
					srcHeadDT.setLong("Custodian", currDt.getLong(rowCounter, "Custodian")); //保管人
					srcHeadDT.setString("Unit", currDt.getString(rowCounter, "Unit")); //单位字典
					srcHeadDT.setLong("ManageDepartmentID", currDt.getLong(rowCounter, "ManageDepartmentID")); //管理组织
					srcHeadDT.setLong("MaintainDepartmentID", currDt.getLong(rowCounter, "MaintainDepartmentID")); //维修组织
					srcHeadDT.setLong("ABCTypeID", currDt.getLong(rowCounter, "ABCTypeID")); //设备重要性分类
					srcHeadDT.setLong("SpecialPurpose", currDt.getLong(rowCounter, "SpecialPurpose")); //专用程度字典
					srcHeadDT.setString("Notes", currDt.getString(rowCounter, "Notes")); //备注
					srcHeadDT.setInt("Maintain", currDt.getInt(rowCounter, "Maintain")); //是否维护
					srcHeadDT.setInt("CheckCode", currDt.getInt(rowCounter, "CheckCode")); //检修代码码
					srcHeadDT.setLong("EquipTypeID", currDt.getLong(rowCounter, "EquipTypeID")); //设备类型
					
					// This save is built from the form key string, while the create branch uses
					// the metadata object. The form key is set on the context before save() runs.
					SaveData save = new SaveData("EAM_AssetCard", null, srcDoc);
					
					newContext.setFormKey("EAM_AssetCard");
					
					
					save.save(newContext);
					
				}
			}
		}
		
		//关联原资产
		for (int i = 0; i < dataTable4AssetFixed_TransFixed.size(); i++) {
			String ACardNoParent = dataTable4AssetFixed_TransFixed.getString(i,
					"RelationParent");
			// An empty RelationParent means the row has no parent card.
			if (!ACardNoParent.isEmpty()) {
				String ACardNo = dataTable4AssetFixed_TransFixed.getString(i,
						"AssetCardNO");
				// The same lookup by No serves both the child and the parent. Only the first
				// returned row of each is used.
				String sql = "select * from EAM_AssetCard_H where No=?";
				String AssetCardNo = "";
				String AssetCardName = "";
				Long AssetCardOID = 0L;
				DataTable cardQuery = context.getDBManager().execPrepareQuery(
						sql, new Object[] { ACardNo });
				DataTable parentCardQuery = context.getDBManager().execPrepareQuery(
						sql, new Object[] { ACardNoParent });
				if (parentCardQuery.size() > 0) {
					AssetCardNo = parentCardQuery.getString(0, "No");
					AssetCardOID = parentCardQuery.getLong(0, "OID");
					AssetCardName = parentCardQuery.getString(0, "Name");
				}
				// The child card is updated only when a card with the parent number and a card with
				// the child's number were both found.
				if (AssetCardOID > 0 && cardQuery.size() > 0) {
					// Copies the parent's number, OID and name onto the child card's header
					// directly in the database, without loading or saving the card document.
					String upSql = "update EAM_AssetCard_H set AssetCardNo=?,AssetCardOID=?,AssetCardName=? where OID=?";
					context.getDBManager().execPrepareUpdate(upSql,
							new Object[] { AssetCardNo, AssetCardOID,
									AssetCardName, cardQuery.getLong(0, "OID") });
				}
			}
		}			
		
		// Always returns null. The method's effects are the saved cards and the SQL updates.
		return null;
	}
	
	/*
	 * 删除指定合同明细对应的转固明细行
	 */
	public static DataTable DeleteFunction(DefaultContext context,Object paras0) throws Throwable{
		// Removes every transfer-detail row whose ContractDtlOID equals paras0 and returns the
		// same table with its filter cleared.
		Document document = context.getDocument(); 
		DataTable dataTable4AssetFixed_TransFixed  = document.get("EAM_AssetFixed_TransFixed");//转固明细
		
		Long ContractDtlOID = TypeConvertor.toLong(paras0);//合同明细OID
		dataTable4AssetFixed_TransFixed.setFilter("ContractDtlOID =="+ContractDtlOID);
		dataTable4AssetFixed_TransFixed.filter();
		// Deletes from the last filtered index downward, so each delete leaves the indexes still
		// to be visited unchanged. Example: with 3 matching rows, indexes 2, 1 and 0 are removed
		// in that order.
		for (int i=dataTable4AssetFixed_TransFixed.size()-1;i>=0;i--) {
			dataTable4AssetFixed_TransFixed.delete(i);	
		}
		dataTable4AssetFixed_TransFixed.clearFilter();
		
		return dataTable4AssetFixed_TransFixed;
	}
	
	/**
	 * paras0 is a contract detail OID, paras1 a project ledger number and paras2 the wanted row
	 * count for that detail. The method appends or deletes transfer rows until that detail has
	 * exactly paras2 rows, then returns the unfiltered table.
	 */
	public static DataTable LoadAssetFixedDetails(DefaultContext context,Object paras0,Object paras1,Object paras2) throws Throwable{
		Document document = context.getDocument(); 
		DataTable dataTable4AssetFixed_TransFixed  = document.get("EAM_AssetFixed_TransFixed");//转固明细
		
		Long ContractDtlOID = TypeConvertor.toLong(paras0);
		String projectLedgerNO = TypeConvertor.toString(paras1);
		Integer allQty = TypeConvertor.toInteger(paras2);

		boolean isIncrease = false;

		//判断资产转固明细表中对应的ContractDetailOID有多少行
		dataTable4AssetFixed_TransFixed.setFilter("ContractDtlOID ==" + ContractDtlOID);
		dataTable4AssetFixed_TransFixed.filter();

		int currSize = dataTable4AssetFixed_TransFixed.size();

		//由结果决定要增加行还是删除行
		isIncrease = allQty > currSize ? true : false;
		// The filter is cleared here, so the appends below run on the whole table. The delete
		// branch sets the filter again.
		dataTable4AssetFixed_TransFixed.clearFilter(); //清过滤



		if (isIncrease) {
			//对应当前的合同明细，增加行
			String contractDtlSQL = "SELECT a.OID, a.AssetsTypeID,a.Name,a.Model,a.Factory,a.Qty,a.TransferredQty,a.Unit,a.UnitAmount,a.Amount,a.Notes,a.DeliveryDate,b.SupplierID "
					+ "FROM EAM_ContractLedger_D a "
					+ "LEFT JOIN EAM_ContractLedger_H b ON a.SOID=b.OID  "
					+ "WHERE a.OID = ? ";

			String projectSQL = "SELECT DepartmentID,PositionID "
					+ "FROM EAM_ProjectLedger_H "
					+ "WHERE ProjNo = ?";

			//执行查询
			DataTable dt4ContractQuery = context.getDBManager().execPrepareQuery(contractDtlSQL, new Object[]{ContractDtlOID});
			DataTable dt4ProjectQuery = context.getDBManager().execPrepareQuery(projectSQL, new Object[]{projectLedgerNO});
			
			// Department and position come from the first matching project ledger row and are
			// shared by every appended row. With no such row they stay empty.
			Long DepartmentIDFromProj = dt4ProjectQuery.size() > 0 ? dt4ProjectQuery.getLong(0, "DepartmentID") : 0L;
			Long PositionIDFromProj = dt4ProjectQuery.size() > 0 ? dt4ProjectQuery.getLong(0, "PositionID") : 0L;
			
			// Appends exactly allQty - currSize rows. Example: 2 existing rows and a wanted count
			// of 5 append 3 rows.
			for (int i=0; i<allQty-currSize; i++) {

				//追加一行
				int newRowIndex = dataTable4AssetFixed_TransFixed.append();
				
				// Each row gets its own OID now. GenAssetCard later uses this OID as the card's
				// AssetFixedDtlOID and as the key for moving EAM_AssetCard_Other rows.
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "OID", context.applyNewOID()); //OID
				dataTable4AssetFixed_TransFixed.setNumeric(newRowIndex, "Qty", BigDecimal.ONE); //数量
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "PositionID", PositionIDFromProj); //位置
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "DepartmentID", DepartmentIDFromProj); //部门
				
				// New rows default to China as origin, to maintenance on and to check code 10. The
				// user can still change these before cards are generated.
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "National", "中国"); //默认中国
				dataTable4AssetFixed_TransFixed.setInt(newRowIndex, "Maintain", 1); //默认维护
				
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "SupplierID", dt4ContractQuery.getLong(0, "SupplierID")); //供应商
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "ContractDtlOID", dt4ContractQuery.getLong(0, "OID"));
				dataTable4AssetFixed_TransFixed.setLong(newRowIndex, "AssetsTypeID", dt4ContractQuery.getLong(0, "AssetsTypeID"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Name", dt4ContractQuery.getString(0, "Name"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Model", dt4ContractQuery.getString(0, "Model"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Factory", dt4ContractQuery.getString(0, "Factory"));
				dataTable4AssetFixed_TransFixed.setString(newRowIndex, "Unit", dt4ContractQuery.getString(0, "Unit"));
				dataTable4AssetFixed_TransFixed.setNumeric(newRowIndex, "Amount", dt4ContractQuery.getNumeric(0, "Amount"));
				dataTable4AssetFixed_TransFixed.setDateTime(newRowIndex, "DeliveryDate", dt4ContractQuery.getDateTime(0, "DeliveryDate"));
				dataTable4AssetFixed_TransFixed.setInt(newRowIndex, "CheckCode", 10); //检修代码码
			}
		} else if (!isIncrease) {
			//对应当前的合同明细行，删除明细行，直到行数等于指定的。
			dataTable4AssetFixed_TransFixed.setFilter("ContractDtlOID ==" + ContractDtlOID);
			dataTable4AssetFixed_TransFixed.filter();
			// Keeps the first allQty filtered rows and deletes the rest from the end. Example: 5
			// rows and a wanted count of 3 delete indexes 4 and 3.
			for (int i=dataTable4AssetFixed_TransFixed.size()-1;i>=0 && i >= allQty;i--) {
				dataTable4AssetFixed_TransFixed.delete(i);	
			}
			dataTable4AssetFixed_TransFixed.clearFilter();
		}
		
		return dataTable4AssetFixed_TransFixed;
	}

	//加载合同明细数据
	public static DataTable LoadContractDetail(DefaultContext context,Object paras0,Object paras1) throws Throwable{
		
		// paras1 chooses the work. 1 rebuilds the virtual contract rows and returns them, 2
		// rebuilds the link rows and returns them, and any other non-null value returns null.
		// paras0 is the contract ledger number that the query matches against the header's No.
		Integer functionType = TypeConvertor.toInteger(paras1);
		
		Document document = context.getDocument(); 
		DataTable dataTable4AssetFixed_VD = document.get("EAM_AssetFixed_VD"); //虚拟合同
		DataTable dataTable4AssetFixed_D  = document.get("EAM_AssetFixed_D");//虚拟合同关联ID
		DataTable dataTable4AssetFixed_Source = context.getDocument().get("EAM_AssetFixed_Source"); //合同来源明细
		DataTable dataTable4AssetFixed_H  = context.getDocument().get("EAM_AssetFixed_H");
				
		
		String contractLedgerNO = TypeConvertor.toString(paras0);
		HashMap<Long, BigDecimal> detailAndQty = new HashMap<Long, BigDecimal>();
		// Saved quantities are only restored for a document that is not new, because a new
		// document has no saved link rows to read them from.
		boolean isNew = document.isNew();

		String SQL = "SELECT a.OID, a.AssetsTypeID,a.Name,a.Model,a.Factory,a.Qty,a.TransferredQty,a.Unit,"
				+ "a.UnitAmount,a.Amount,a.Notes,a.DeliveryDate "
				+ "FROM EAM_ContractLedger_D a "
				+ "LEFT JOIN EAM_ContractLedger_H b ON a.SOID=b.OID "
				+ "WHERE b.No = ?";
		
		//存数量
		if(!isNew) {
			// Walks the link rows with the table's cursor. The getters without a row index read
			// the current row. If two rows share a ContractDtlOID, the later row's thisQty wins in
			// the map.
			dataTable4AssetFixed_D.beforeFirst();
			while (dataTable4AssetFixed_D.next()) {
				Long thisContractDtlOID = dataTable4AssetFixed_D.getLong("ContractDtlOID");
				BigDecimal thisQty = dataTable4AssetFixed_D.getNumeric("thisQty");
				detailAndQty.put(thisContractDtlOID, thisQty);
			}
		}
		
		//执行查询
		DataTable dt4Query = context.getDBManager().execPrepareQuery(SQL, new Object[]{contractLedgerNO});
		
		//1：重新加载虚拟合同明细，返回虚拟合同明细
		//2：重建合同明细ID，返回关联明细
		
		if (functionType != null && functionType == 1) {
			
			//清空原来的明细
			dataTable4AssetFixed_VD.clear();
			
			for (int i=0; i<dt4Query.size(); i++) {
				
				BigDecimal QtyBD = dt4Query.getNumeric(i, "Qty");
				BigDecimal TransferredQtyBD = dt4Query.getNumeric(i, "TransferredQty");
				Long contractDetailOID = dt4Query.getLong(i, "OID");
				boolean isDeleted = false;
				
				//检查是否是已经删除的行
				dataTable4AssetFixed_D.setFilter("DeleteTag == 1 && ContractDtlOID ==" + contractDetailOID);
				dataTable4AssetFixed_D.filter();
				if(dataTable4AssetFixed_D.size() > 0) {
					isDeleted = true;
				}
				dataTable4AssetFixed_D.clearFilter();
				
				//行没有被删除的话，就往虚拟合同新增明细。
				if (!isDeleted) {
					int newRowIndex = dataTable4AssetFixed_VD.append();
					
					if(!isNew && detailAndQty.containsKey(contractDetailOID)) { //保存后加载的话，此时虚拟合同明细为空，但是版本数据原来虚拟合同根据合同明细转固的数量还存在，需要加载
						dataTable4AssetFixed_VD.setNumeric(newRowIndex, "thisQty", detailAndQty.get(contractDetailOID));
					}
					
					// Pairs the new virtual row with the link row at the same position i. This
					// matches the order in which functionType 2 appends one link row per query
					// row.
					if (dataTable4AssetFixed_D.size() > i) { //一次性没保存，然后再加载的话，此时虚拟合同明细为空，版本数据有，再取一遍ID,避免虚拟合同保存/加载后会重复增加合同行的数据
						dataTable4AssetFixed_VD.setLong(newRowIndex, "OID", dataTable4AssetFixed_D.getLong(i, "OID"));
					}
						
						
					//所有都是新数据
					dataTable4AssetFixed_VD.setLong(newRowIndex, "ContractDtlOID", dt4Query.getLong(i, "OID"));
					dataTable4AssetFixed_VD.setLong(newRowIndex, "AssetsTypeID", dt4Query.getLong(i, "AssetsTypeID"));
					dataTable4AssetFixed_VD.setString(newRowIndex, "Name", dt4Query.getString(i, "Name"));
					dataTable4AssetFixed_VD.setString(newRowIndex, "Model", dt4Query.getString(i, "Model"));
					dataTable4AssetFixed_VD.setString(newRowIndex, "Factory", dt4Query.getString(i, "Factory"));
					dataTable4AssetFixed_VD.setNumeric(newRowIndex, "Qty", dt4Query.getNumeric(i, "Qty"));
					dataTable4AssetFixed_VD.setString(newRowIndex, "Unit", dt4Query.getString(i, "Unit"));
					dataTable4AssetFixed_VD.setNumeric(newRowIndex, "UnitAmount", dt4Query.getNumeric(i, "UnitAmount"));
					dataTable4AssetFixed_VD.setNumeric(newRowIndex, "Amount", dt4Query.getNumeric(i, "Amount"));
					dataTable4AssetFixed_VD.setString(newRowIndex, "Notes", dt4Query.getString(i, "Notes"));
					dataTable4AssetFixed_VD.setDateTime(newRowIndex, "DeliveryDate", dt4Query.getDateTime(i, "DeliveryDate"));

					BigDecimal count=BigDecimal.ZERO;
					BigDecimal TransferredAmount=BigDecimal.ZERO;
					BigDecimal amount=BigDecimal.ZERO;
					
					// Takes the newest source row, by highest OID, whose fixing header has status
					// above 2400. With FixedType 1 the quantity is TransferredQty plus thisQty.
					// Example: 2 and 3 give 5, and with UnitAmount 100 and TransAmount 50 the
					// amount is 5 × 100 + 50 = 550.
					String countTrans = "select s.* from EAM_AssetFixed_Source s,EAM_AssetFixed_H h where s.SOID=h.OID and h.status>2400 and s.ContractDtlOID=? order by s.OID DESC";
					DataTable countQuery = context.getDBManager().execPrepareQuery(countTrans, new Object[] {contractDetailOID});
					if(countQuery !=null && countQuery.size()>0)
					{
						if(countQuery.getInt(0, "FixedType")==1)
						{
							count = countQuery.getNumeric(0, "TransferredQty").add(countQuery.getNumeric(0, "thisQty"));
						}
						else {
							count = countQuery.getNumeric(0, "TransferredQty");
						}
						amount = countQuery.getNumeric(0,"TransAmount");
						TransferredAmount = count.multiply(dt4Query.getNumeric(i, "UnitAmount"));
					}
					else
					{
						// With no such source row, the quantity is the number of asset cards that
						// point at this contract detail, and amount stays 0. Example: 4 cards at
						// UnitAmount 100 give 400.
						String countTransByAC = "SELECT COUNT(ContractDtlOID)AS Count FROM EAM_AssetCard_H WHERE ContractDtlOID = ?";
						DataTable countQueryByAC = context.getDBManager().execPrepareQuery(countTransByAC, new Object[] {contractDetailOID});
						if(countQueryByAC !=null && countQueryByAC.size()>0)
						{
							count = new BigDecimal(countQueryByAC.getLong("Count").longValue());
							TransferredAmount = count.multiply(dt4Query.getNumeric(i, "UnitAmount"));
						}
					}
					TransferredAmount = TransferredAmount.add(amount);
					// Runs for every contract line that is not excluded during a type-1 reload. It
					// updates and commits the contract ledger's TransferredQty even when the
					// fixing document is never saved.
					ChangeContractQty(context,contractDetailOID,count);
					dataTable4AssetFixed_VD.setNumeric(newRowIndex, "TransferredQty", count);
					dataTable4AssetFixed_VD.setNumeric(newRowIndex, "TransferredAmount", TransferredAmount);
				}				
				
				
				
			}
			
			return dataTable4AssetFixed_VD;
		} else if (functionType == 2) {
			//清空原来的明细
			dataTable4AssetFixed_D.clear();
			
			// Replaces all link rows with one row per contract detail line, setting only
			// ContractDtlOID. Any earlier DeleteTag marks and saved thisQty values on those rows
			// are lost.
			for (int i=0; i<dt4Query.size(); i++) {
				int newRowIndex = dataTable4AssetFixed_D.append();
				dataTable4AssetFixed_D.setLong(newRowIndex, "ContractDtlOID", dt4Query.getLong(i, "OID"));
			}
			
			return dataTable4AssetFixed_D;
		}
		
		return null;
	}
	/**
	 * Overwrites TransferredQty of one contract detail line with count and commits through the
	 * context's database manager.
	 */
	private static void ChangeContractQty(DefaultContext context, Long contractDetailOID, BigDecimal count) throws Throwable{
		IDBManager db = context.getDBManager();
		String sqlUpdate = "update EAM_ContractLedger_D set TransferredQty=? where oid=?";
		db.execPrepareUpdate(sqlUpdate, new Object[] { count, contractDetailOID });
		db.commit();
	}
}
