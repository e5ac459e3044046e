/*
 * Exports three department and team tables to a zipped JSON file in the export directory.
 * exportFile gathers each table through exportTable into one "data" array and writes it as
 * pretty-printed JSON named by the current timestamp. It then renames the file to include its MD5
 * hash, zips that single file under the timestamp name, deletes the unzipped JSON and returns the
 * zip's path.
 */
package com.vellelia.iicp.eam.mobile.function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.iicp.eam.mobile.cfg.MobileConfigManager;
import com.vellelia.oa.util.FileUtil;
import com.vellelia.yes.common.util.DateUtil;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.twmacinta.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import jodd.io.ZipUtil;

public class MobileDemo implements IStaticMethodByNameExtServiceWrapper {

    public static String exportFile(DefaultContext context) throws Throwable {
        JSONObject exportJson = new JSONObject();
        JSONArray exportArray = new JSONArray();
        exportJson.put("data",exportArray);
        // Each call appends one object of the form {table: [rows]} to the array, so the JSON keeps
        // this table order.
        exportTable(context,exportArray,"EAM_Department_H");
        exportTable(context,exportArray,"EAM_Team_H");
        exportTable(context,exportArray,"EAM_Department_Person");

        String dateFileName = DateUtil.getDateFormatText(new Date(),"yyyyMMddHHmmss");
        String exportFilePath = MobileConfigManager.getMobileConfig().getExportFilePath();
        // Same fallback directory as MobileUtil.getExportFilePath.
        if(StringUtil.isBlankOrNull(exportFilePath)){
            exportFilePath = FileUtil.getAttachDataPath(context) + "/" + "/EAM_MobileManage/"+"PCEXPDATA";
        }

        File filePath = new File(exportFilePath);
        if(!filePath.exists()){
            filePath.mkdirs();
        }

        String exportFileName = exportFilePath+"/"+dateFileName+".json";

        File exportFile = new File(exportFileName);

        try (FileOutputStream fos = new FileOutputStream(exportFile)) {


            // WriteMapNullValue keeps columns whose value is null, so every row lists every
            // column.
            JSONObject.writeJSONString(fos,exportJson, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat);
        }

        // The hash covers the finished JSON, which is why the stream is closed before hashing; the
        // file becomes <timestamp>_<32 hex digits>.json.
        String hash = MD5.asHex(MD5.getHash(exportFile));

        String exportMd5FileName = exportFilePath+"/"+dateFileName+"_"+hash+".json";
        File md5File = new File(exportMd5FileName);
        exportFile.renameTo(md5File);



        String zipFile = exportFilePath+"/"+dateFileName+".zip";

        try (FileOutputStream zipFileOutputStream = new FileOutputStream(zipFile);
                ZipOutputStream zipOutputStream = new ZipOutputStream(zipFileOutputStream)) {

            // The zip holds only the hashed JSON file; the zip's own name carries the timestamp
            // but not the hash.
            ZipUtil.addToZip(zipOutputStream,md5File,null,null,false);
        }
        md5File.delete();

        return zipFile;
    }


    protected static void exportTable(DefaultContext context, JSONArray exportArray, String table) throws Throwable {
        JSONObject exportData = new JSONObject();
        exportArray.add(exportData);
        JSONArray exportTable = new JSONArray();
        exportData.put(table,exportTable);

        // Rows with an oid of 0 or less are left out of the export.
        String sql="select * from "+table+" where oid>0";


        DataTable dataTable = context.getDBManager().execPrepareQuery(sql);
        if(dataTable.size()>0) {
            DataTableMetaData dataTableMetaData = dataTable.getMetaData();
            dataTable.beforeFirst();
            while (dataTable.next()) {
                JSONObject exportRow = new JSONObject();
                exportTable.add(exportRow);
                // Columns are read by position and keyed by column key, so each row object maps
                // every column key to its value.
                for (int i = 0; i < dataTableMetaData.getColumnCount(); i++) {
                    String key = dataTableMetaData.getColumnInfo(i).getColumnKey();
                    Object value = dataTable.getObject(i);
                    exportRow.put(key, value);
                }
            }
        }


    }

}
