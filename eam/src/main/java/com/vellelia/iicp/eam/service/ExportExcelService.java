/*
 * Writes some of a document's tables into an xlsx workbook, one sheet per table. exportData splits
 * a comma-separated list of table keys and hands it to setDataToExcel. For each table,
 * setDataToExcel puts a title row from getHeadtittle first, then data rows that getTableData
 * builds from the column keys in getTableColumn. The first key is the head table; each later table
 * is filtered to rows whose soid equals the oid of some head row. Titles and columns are fixed for
 * two form keys, so any other form or table key stops the export with an exception. Coded values,
 * dates and dictionary IDs are turned into readable text before being written.
 */
package com.vellelia.iicp.eam.service;

import com.vellelia.yes.excel.utils.ExcelFileUtil;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yes.tools.dic.proxy.IDictCacheProxy;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.excel.IExportService;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;
import com.vellelia.yigo.tools.ve.VE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

    public class ExportExcelService implements IExportService{

        @Override
        public FileData exportData(DefaultContext context, Document doc, FilterMap filterMap, ConditionParas condParas, String structStr, String gridGroup, boolean reportView, String fileName, boolean clientMode) throws Throwable {
            // The keys are split on bare commas with no trimming, so a space after a comma becomes
            // part of the next key, and doc.get then fails to find that table.
            String[] tableList = structStr.split(",");
            XSSFWorkbook wb = setDataToExcel(context,doc,tableList);
            // The sheets are built in memory, then converted in one step under the current form
            // key and the caller's file name.
            return ExcelFileUtil.convertWorkbookToFileData(context.getFormKey(), fileName, wb);
        }

        private XSSFWorkbook setDataToExcel(DefaultContext context,Document doc,String[] tableList)throws Throwable{
            // Kept outside the loop only so the current key is at hand; it is reassigned at the
            // start of every pass.
            String tableName = "";
            //获取工作簿对象
            XSSFWorkbook wb = new XSSFWorkbook();

            // The position i decides the table's role: 0 is the head table, and every later index
            // is a detail table filtered against it.
            for (int i=0;i<tableList.length;i++){
                ArrayList<String[]>	 tableData= new ArrayList<>();
                tableName = tableList[i];
                if(doc.get(tableName)==null) throw new Exception("找不到表"+tableName);
                // Titles and columns are looked up by the same form and table keys, and both
                // lookup methods cover the same combinations. Passing this null check therefore
                // also means getTableColumn returns an array, with the column at each index
                // pairing with the title at the same index.
                String[] headtittle = getHeadtittle(context.getFormKey(),tableName);
                if (headtittle == null || headtittle.length==0) throw new Exception("表单与表名错误，无法定位标题");
                tableData.add(headtittle);
                // The head table is always tableList[0]. On pass 0, masterTable and detailTable
                // are the same table, and no filter is applied.
                DataTable masterTable = doc.get(tableList[0]);
                DataTable detailTable = doc.get(tableList[i]);
                if(i>0){
                    // 明细表只保留属于头表各行的记录
                    String mainDetailCondition = "";
                    // The head table's cursor was already run to the end by getTableData on pass
                    // 0, so it must be rewound before the oids can be read again.
                    masterTable.beforeFirst();
                    while(masterTable.next()) {
                        // With head oids 11 and 12, this loop builds "soid==11||soid==12||". The
                        // cut below turns that into "soid==11||soid==12".
                        mainDetailCondition += "soid==" + TypeConvertor.toString(masterTable.getLong("oid")) + "||";
                    }
                    // Cuts the trailing "||" left by the loop. With no head rows no detail row
                    // belongs, so the filter then matches no soid.
                    mainDetailCondition = mainDetailCondition.isEmpty() ? "soid==-1" : mainDetailCondition.substring(0,mainDetailCondition.length()-2);
                    // The expression is set first and then applied with filter(), so that the row
                    // walk in getTableData reads only matching detail rows.
                    detailTable.setFilter(mainDetailCondition);
                    detailTable.filter();
                }

                // Data rows are appended after the title row already in tableData, so row 0 of
                // every sheet is the title row.
                tableData = getTableData(context.getVE(),detailTable,tableData,getTableColumn(context.getFormKey(),tableName));
                XSSFSheet dataSheet;
                // Sheet names follow position, not table key: the third key, for example, gives
                // "明细表2".
                if(i==0){
                    dataSheet = wb.createSheet("头表");
                }else{
                    dataSheet = wb.createSheet("明细表"+i);
                }

                for(int j = 0; j<tableData.size(); j++){
                    XSSFRow row = dataSheet.createRow(j);
                    // Every cell is written with a String, so numbers and amounts arrive in the
                    // sheet as text, not as numeric cells.
                    for(int k=0;k<tableData.get(j).length;k++) {
                        XSSFCell cell = row.createCell(k);
                        cell.setCellValue(tableData.get(j)[k]);
                    }
                }
            }

            return wb;
        }

        /**
         * Turns a dictionary ID, or a comma-separated run of IDs, into the item's Name. IDs with
         * no item are skipped, and an empty string is returned when nothing is found.
         */
        private String getDictCaption(VE ve, String dictKey, Object oid) throws Throwable {
            String Name = "";
            Item nameItem = null;
            IDictCacheProxy dictCache = ve.getDictCache();
            String oidText = TypeConvertor.toString(oid);
            // For "3,5" where only 5 has an item named X, the loop builds ",X" and the leading
            // comma is then dropped, giving "X".
            if (oidText.contains(",")) {
                String[] oidList = oidText.split(",");
                int oidLength = oidList.length;
                for (int i = 0; i < oidLength; i++) {
                    long Oid = TypeConvertor.toLong(oidList[i]);
                    nameItem = dictCache.getItem(dictKey, Oid);
                    if (nameItem != null) {
                        Name = Name + "," + TypeConvertor.toString(nameItem.getValue("Name"));
                    }
                }
                if (!Name.isEmpty()) {
                    Name = Name.substring(1);
                }
            } else {
                // A single ID with no dictionary item leaves Name as the empty string.
                nameItem = dictCache.getItem(dictKey, TypeConvertor.toLong(oid));
                if (nameItem != null) {
                    Name = TypeConvertor.toString(nameItem.getValue("Name"));
                }
            }
            return Name;
        }

        private ArrayList<String[]> getTableData(VE ve, DataTable table, ArrayList<String[]> tableData,String[] tableColumn)throws Throwable{
            // Rewinding makes the walk start at the first visible row even if the cursor was moved
            // earlier.
            table.beforeFirst();
            while (table.next()){
                String[] tableRecord = new String[tableColumn.length];
                for(int j=0;j<tableColumn.length;j++){
                    // Columns are matched by name before their value type is checked, so Status,
                    // Building and Annual always take their code mappings. Any code not listed in
                    // a mapping is written as its number.
                    if(tableColumn[j].equals("Status")){
                        switch(table.getInt(tableColumn[j])){
                            // Only the codes 100 and 2400 have text here; for instance, 300 would
                            // be written as "300".
                            case 100:
                                tableRecord[j] = "已输入";
                                break;
                            case 2400:
                                tableRecord[j] = "已确认";
                                break;
                            default:
                                tableRecord[j] = TypeConvertor.toString(table.getInt(tableColumn[j]));
                                break;
                        }
                    }else if(tableColumn[j].equals("Building")){
                        switch(table.getInt(tableColumn[j])){
                            case 0:
                                tableRecord[j] = "否";
                                break;
                            case 1:
                                tableRecord[j] = "是";
                                break;
                            default:
                                tableRecord[j] = TypeConvertor.toString(table.getInt(tableColumn[j]));
                                break;
                        }
                    }else if(tableColumn[j].equals("Annual")){
                        // Codes 1 through 9 map to the years 2022 through 2030, that is 2021 plus
                        // the code: 3 becomes "2024", and 10 falls to the default and becomes
                        // "10".
                        switch(table.getInt(tableColumn[j])){
                            case 1:
                                tableRecord[j] = "2022";
                                break;
                            case 2:
                                tableRecord[j] = "2023";
                                break;
                            case 3:
                                tableRecord[j] = "2024";
                                break;
                            case 4:
                                tableRecord[j] = "2025";
                                break;
                            case 5:
                                tableRecord[j] = "2026";
                                break;
                            case 6:
                                tableRecord[j] = "2027";
                                break;
                            case 7:
                                tableRecord[j] = "2028";
                                break;
                            case 8:
                                tableRecord[j] = "2029";
                                break;
                            case 9:
                                tableRecord[j] = "2030";
                                break;
                            default:
                                tableRecord[j] = TypeConvertor.toString(table.getInt(tableColumn[j]));
                                break;
                        }
                    }else if(table.getObject(tableColumn[j]) instanceof Date){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        tableRecord[j] = sdf.format(table.getObject(tableColumn[j]));
                   }else if(tableColumn[j].equals("SupplierID")){
                        // Each ID column is resolved against its own dictionary key through
                        // getDictCaption, so the sheet shows the item's Name instead of the raw
                        // ID.
                        tableRecord[j] = getDictCaption(ve,"EAM_Supplier",table.getLong(tableColumn[j]));
                    }else if(tableColumn[j].equals("ProjectTypeID")){
                        tableRecord[j] = getDictCaption(ve,"EAM_ProjectType",table.getLong(tableColumn[j]));
                    }else if(tableColumn[j].equals("SecretLevelID")){
                        tableRecord[j] = getDictCaption(ve,"EAM_SecretLevel",table.getLong(tableColumn[j]));
                    }else if(tableColumn[j].equals("AssetsTypeID")){
                        tableRecord[j] = getDictCaption(ve,"EAM_AssetsType",table.getLong(tableColumn[j]));
                    }else if(tableColumn[j].equals("PositionID")){
                        tableRecord[j] = getDictCaption(ve,"EAM_Position",table.getLong(tableColumn[j]));
                    }else if(tableColumn[j].equals("EmployeeID")||tableColumn[j].equals("Preparer")||tableColumn[j].equals("ProjectApplicationEmployeeID")){
                        tableRecord[j] = getDictCaption(ve,"EAM_Employee",table.getLong(tableColumn[j]));
                    }else if(tableColumn[j].equals("CentralizedDepartmentID")||tableColumn[j].equals("DepartmentID")||tableColumn[j].equals("CentralizedDepartmentID")){
                        tableRecord[j] = getDictCaption(ve,"EAM_Department",table.getLong(tableColumn[j]));
                    }else{
                        // Any other column is written as its value's string form.
                        tableRecord[j] = TypeConvertor.toString(table.getObject(tableColumn[j]));
                    }
                }
                tableData.add(tableRecord);
            }
            return tableData;
        }

        /**
         * Returns the column keys for a form and table pair, or null for any pair not listed. The
         * order of keys here must stay in step with the titles in getHeadtittle, since cells are
         * matched to titles by index.
         */
        private String[] getTableColumn(String FormKey,String TableKey){
            String[] tableColumn = null;
            if(FormKey.equals("EAM_ContractLedgerView")) {
                if (TableKey.equals("EAM_ContractLedger_VH")) {
                    tableColumn = new String[]{"No", "Name", "Status", "ContractNO", "Type", "Source", "SigningDate", "EffectiveDate",
                            "Payment", "SupplierID", "Amount", "PriceDescription","ProjectTypeID", "ProjectLedgerNO", "SecretLevelID"};
                } else if (TableKey.equals("EAM_ContractLedger_VD")) {
                    tableColumn = new String[]{"No","ConName", "AssetsTypeID", "Name", "Model", "Factory", "Qty", "TransferredQty", "Unit", "UnitAmount",
                            "Amount", "DeliveryDate", "Notes"};
                }
            }else if(FormKey.equals("EAM_ProjectLedgerView")){
                // In this form, the head table's key is the same as the form key.
                if (TableKey.equals("EAM_ProjectLedgerView")) {
                    tableColumn = new String[]{"ProjNo", "BillDate", "Status", "ProjectTypeID", "OneLedgerNO","ApplicationNo","Name"
                    ,"Building","DepartmentID", "EmployeeID", "CentralizedDepartmentID", "PreparerPhone","BeginDate", "EndDate", "Period"
                    , "SupplierID","WorkOrder","PositionID","TotalAmount","SecretLevelID","LeadTime","Necessity","Content","Preparer"};
                } else if (TableKey.equals("EAM_ProjectLedger_VB")) {
                    tableColumn = new String[]{"ProjNo","Annual","OneLedgerNO","Amount","Target","ProjectAmount"};
                }else if (TableKey.equals("EAM_ProjectLedger_VA")){
                    tableColumn = new String[]{"ProjNo","ProjectApplicationNO","ProjectApplicationDate","ProjectApplicationDescription"
                            ,"ProjectApplicationAmount","ProjectApplicationWorkOrder","ProjectApplicationEmployeeID"};
                }
            }
            return tableColumn;
        }
        /**
         * Returns the title row for a form and table pair, or null for any pair not listed.
         * setDataToExcel turns that null into the exception that stops the export.
         */
        private String[] getHeadtittle(String FormKey,String TableKey){
            String[] headTittle = null;
            if(FormKey.equals("EAM_ContractLedgerView")) {
                if (TableKey.equals("EAM_ContractLedger_VH")) {
                    headTittle = new String[]{"合同序号", "合同名称", "单据状态", "签章合同编号", "合同类型", "合同来源",
                            "签订日期", "生效日期", "付款方式", "供应商", "合同金额", "合同价格说明","项目类型", "项目编号", "项目密级"};
                } else if (TableKey.equals("EAM_ContractLedger_VD")) {
                    headTittle = new String[]{"合同编号","合同名称", "资产分类", "资产名称", "规格型号", "生产厂家", "数量", "已转数量", "单位", "单位金额（元）",
                            "总额（元）", "交货日期", "备注"};
                }
            }else if(FormKey.equals("EAM_ProjectLedgerView")){
                if (TableKey.equals("EAM_ProjectLedgerView")) {
                    headTittle = new String[]{"项目编号", "单据日期", "单据状态", "项目类型", "一号文编号","关联申请编号","项目名称"
                            ,"是否在建工程","项目所属部门","项目负责人", "归口管理部门","填报人电话", "项目开始日期", "项目结束日期", "实施周期（月）"
                            ,"供应商","关联来源工单","实施地点","总项目概算（万元）","项目密级","前置实施时间","必要性说明","内容说明","填报人"};
                } else if (TableKey.equals("EAM_ProjectLedger_VB")) {
                    headTittle = new String[]{"项目编号","年份","一号文编号", "预算金额", "预算指标", "项目概算（万元）"};
                }else if (TableKey.equals("EAM_ProjectLedger_VA")){
                    headTittle = new String[]{"项目编号","申请单编号","申请日期", "申请说明", "项目概算（万元）","关联来源工单","申请人"};
                }
            }
            return headTittle;
        }
    }
