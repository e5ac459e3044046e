/*
 * Creates new meter register records from the rows of the current document's
 * EAM_MeterRegisterView_H table. Add checks each row and, when its reading is newer and either its
 * reading type is 12 or its current reading exceeds the last one, builds and saves a separate
 * EAM_MeterRegister document whose last-reading fields carry this reading forward.
 */
package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

public class MeterRegisterAdd implements IStaticMethodByNameExtServiceWrapper{

	/**
	 * 仪表抄表新增
	 * @param context 环境参数
	 * @throws Throwable 抛出异常
	 * 
	 */
	
	public static int Add(DefaultContext context) throws Throwable {
		
		Document document = context.getDocument();//获取当前文档
		IMetaFactory iMetaFactory = context.getVE().getMetaFactory();	//获取元数据实例
		//创建仪表抄表
		MetaDataObject metaDataObject = iMetaFactory.getDataObject("EAM_MeterRegister");

		DataTable dataTable = document.get("EAM_MeterRegisterView_H");//获取仪表抄表单的动态数据集
		for(int i = 0;i < dataTable.size();i++) {//遍历抄表记录

			// A missing ReadingTime or LastReadingTime counts as 0, so a row with no ReadingTime
			// is never saved, because 0 > lastReadingTime fails for any last time of 0 or later.
			long readingTime = dataTable.getDateTime(i, "ReadingTime") != null ?
					 dataTable.getDateTime(i, "ReadingTime").getTime() : 0;
			long lastReadingTime = dataTable.getDateTime(i, "LastReadingTime") != null ?
					 dataTable.getDateTime(i, "LastReadingTime").getTime() : 0;
			
			if(readingTime > lastReadingTime) {

				// Readings are compared as numbers, not as text: CurrentReading "120" against
				// LastReading "100" passes, while "90" against "100" is skipped unless ReadingType
				// is 12.
				if(dataTable.getInt(i, "ReadingType") == 12 
						|| TypeConvertor.toBigDecimal(dataTable.getString(i, "CurrentReading")).compareTo(TypeConvertor.toBigDecimal(dataTable.getString(i, "LastReading"))) > 0) {

					Document newDocument = DocumentUtil.newDocument(metaDataObject);
					newDocument.setNew();
					 
					DataTable registerHead = newDocument.get("EAM_MeterRegister_H");//获取单据的表头
					// OID and SOID both take the same freshly applied OID.
					Long newOID = context.applyNewOID();//生成新的表头OID，这个OID表示下游单据的表头OID
					registerHead.setLong("OID", newOID);
					registerHead.setLong("SOID", newOID);
					registerHead.setInt("IsMobile", 0);
					registerHead.setLong("MeterID", dataTable.getLong(i, "MeterID"));
					registerHead.setDateTime("ReadingTime", dataTable.getDateTime(i, "ReadingTime"));
					registerHead.setString("CurrentReading", dataTable.getString(i, "CurrentReading"));
					registerHead.setNumeric("PreviousQty", dataTable.getNumeric(i, "PreviousQty"));
					registerHead.setNumeric("CumulativeReading",dataTable.getNumeric(i, "CumulativeReading"));
					registerHead.setDateTime("LastReadingTime", dataTable.getDateTime(i, "ReadingTime"));
					//本次读数作为下次的上次读数
					registerHead.setString("LastReading", dataTable.getString(i, "CurrentReading"));
					registerHead.setInt("SrcType", dataTable.getInt(i, "SrcType"));
					registerHead.setString("NewSerialNumber", dataTable.getString(i, "NewSerialNumber"));
					registerHead.setString("ConstructionNo", dataTable.getString(i, "ConstructionNo"));
					
	                //保存仪表抄表单
					DefaultContext newDefaultContext = new DefaultContext(context);
					SaveData saveData = new SaveData(metaDataObject, null, newDocument);
					saveData.save(newDefaultContext);
				}
			}
		}
		
		// Always returns 1, whether or not any row was saved.
		return 1;
	}
}
