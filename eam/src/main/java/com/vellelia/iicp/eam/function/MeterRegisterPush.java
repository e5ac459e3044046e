package com.vellelia.iicp.eam.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Static query function that returns meter definition data joined with register data.
 */
public class MeterRegisterPush implements IStaticMethodByNameExtServiceWrapper{

	/**
	 * 仪表定义推
	 * @param context 环境参数
	 * @throws Throwable 抛出异常
	 * 
	 */
	
	public static DataTable Push(DefaultContext context,Object meterOID,Object registerOID) throws Throwable {

		context.getVE().getMetaFactory();	//获取元数据实例
		IDBManager idbManager = context.getDBManager();//获取数据库管理器

		
        // meterOID is the meter definition's OID and registerOID that of a register. SrcType is
        // always returned as the constant 1.
        String registerSql = "select a.SerialNumber,a.OID MeterID,a.Code MeterCode,a.Name MeterName,a.MeterUnit MeterUnit,a.MeterType MeterType "
        		   + ",a.ReadingType ReadingType,b.PreviousQty PreviousQty,b.CumulativeReading CumulativeReading,b.LastReadingTime LastReadingTime,"
        		   + "b.LastReading LastReading,1 SrcType,b.ConstructionNo ConstructionNo from EAM_MeterDefine_H a left join "
        		   + "EAM_MeterRegister_H b on b.MeterID=a.oid where a.oid=? and b.oid=?";
        String meterSql = "select a.SerialNumber,a.OID MeterID,a.Code MeterCode,a.Name MeterName,a.MeterUnit MeterUnit,a.MeterType MeterType "
     		   + ",a.ReadingType ReadingType,b.PreviousQty PreviousQty,b.CumulativeReading CumulativeReading,b.LastReadingTime LastReadingTime,"
     		   + "b.LastReading LastReading,1 SrcType,b.ConstructionNo ConstructionNo from EAM_MeterDefine_H a left join "
     		   + "EAM_MeterRegister_H b on b.MeterID=a.oid where a.oid=?";
        
        // A positive registerOID narrows the result to that one register. Otherwise the query returns
        // one row per register of the meter, or a single row with empty register columns if the
        // meter has no register.
        if(TypeConvertor.toLong(registerOID) > 0) {
        	
        	return idbManager.execPrepareQuery(registerSql, meterOID,registerOID);
        }else {
        	
        	return idbManager.execPrepareQuery(meterSql, meterOID);
        }

	}
}
