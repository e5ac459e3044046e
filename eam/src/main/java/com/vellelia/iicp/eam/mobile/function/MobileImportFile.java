/*
 * Unpacks a mobile data archive, reads the JSON files found in it and applies their rows to mid
 * tables and to the stored business documents. decompress extracts the archive and returns the
 * JSON paths. importFile reads each path through readJson and dispatches each head key to its
 * case. For each head row it copies the head and its matching detail rows into a new mid document,
 * then loads or creates the matching source document, updates it when the row qualifies and saves
 * it. Construction heads with Status 2500 then go through workFinish, and patrol registers with
 * incoming Status 2400, 2500 or 2600 go through ConfirmationFunction or CancelFunction. Within one
 * row the mid copy is saved first, then the source document, then any helper, which reloads what
 * was just saved.
 */
package com.vellelia.iicp.eam.mobile.function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.iicp.eam.mobile.Util.MobileUtil;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Its public static methods are exposed through IStaticMethodByNameExtServiceWrapper. They unpack
 * a mobile data package and apply it to the mid tables and the source documents.
 */
public class MobileImportFile implements IStaticMethodByNameExtServiceWrapper {
	/**
	 * Unpacks zipFile into a folder named after the archive under the import path. Returns the
	 * full paths of the entries whose extension is .json, ignoring case, in the archive's entry
	 * order. Existing files with the same path are overwritten. Every failure surfaces as a
	 * RuntimeException, nested once per enclosing catch.
	 */
	public static ArrayList<String> decompress(DefaultContext context, File zipFile) throws Throwable {
		// 取得压缩包名字
		String zipFileName = zipFile.getName();
		// 取得压缩包去掉后缀.zip的文件夹名
		String targetDirName = zipFileName.substring(0, zipFileName.indexOf("."));
		// 解压目标目录
		String importFilePath = MobileUtil.getImportFilePath(context) + "/" + targetDirName;
		// The folder name is the archive name cut at its first dot, so "batch.2.zip" and
		// "batch.zip" both extract into "batch". The name must contain a dot, or substring gets an
		// end index of -1 and throws.
		File importFile = new File(importFilePath);
		// The list holds paths built by joining strings with "/" separators, not canonical paths.
		// importFile turns each one back into a File, so the extraction folder must still exist
		// when the list is used.
		ArrayList<String> jsonFilePathArrayList = new ArrayList<String>();
		// 创建解压目标目录
		if (!importFile.exists()) {
			// The extraction folder is created before the archive is opened, so it exists even
			// when opening the archive fails or the archive is empty. Files from an earlier
			// archive with the same cut name stay in this folder too.
			importFile.mkdirs();
		}
		// 开始解压
		try (ZipFile zip = new ZipFile(zipFile);) {
			// Entries are enumerated in the archive's own order. That order becomes the order of
			// the returned list, and therefore the order in which importFile processes the JSON
			// files.
			Enumeration<ZipArchiveEntry> entries = zip.getEntries();
			// 循环对压缩包里的每一个文件进行解压
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				// 跳过macOS创建的压缩包的一些文件
				String entryName = entry.getName();
				// The test looks at the whole entry name, so an entry is skipped if "__MACOSX"
				// appears at any depth of its path. Skipped entries are neither written nor added
				// to the returned list.
				if (entryName.contains("__MACOSX")) {
					continue;
				}
				// 输入流
				try (InputStream in = zip.getInputStream(entry);) {
					// 输出文件路径信息
					String outPath = importFilePath + "/" + entryName;
					// 输出路径必须位于解压目标目录之内
					String baseCanonicalPath = importFile.getCanonicalPath();
					String outCanonicalPath = new File(outPath).getCanonicalPath();
					// The canonical form resolves ".." segments and absolute entry names, so any
					// entry that would land outside importFile is rejected. The rejection is an
					// IOException, which is wrapped below, so one such entry aborts the whole
					// decompress. The separator suffix keeps a sibling folder such as "abc2" from
					// passing as a child of "abc". Entries extracted before the bad one stay on
					// disk.
					if (!outCanonicalPath.equals(baseCanonicalPath)
							&& !outCanonicalPath.startsWith(baseCanonicalPath + File.separator)) {
						throw new IOException("压缩包条目路径超出解压目录：" + entryName);
					}
					// 处理JSON文件至ArrayList
					if ((outPath.lastIndexOf(".") != -1)
							? outPath.substring(outPath.lastIndexOf(".")).equalsIgnoreCase(".json")
							: false) {
						// The path is recorded before the directory check, so the list depends
						// only on the entry name's extension. The dot is searched in the whole
						// path, including folder names.
						jsonFilePathArrayList.add(outPath);
					}
					// 创建输出目录
					File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
					// The parent folder is cut at the last "/" of outPath. outPath always contains
					// the "/" joined after importFilePath, so the index is never -1. For a
					// directory entry "sub/", the cut yields the "sub" folder itself, which is
					// created here.
					if (!file.exists()) {
						file.mkdirs();
					}
					// 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
					if (new File(outPath).isDirectory()) {
						// The parent cut above has already created a directory entry as a folder,
						// so nothing is copied for it. A file entry whose target path is an
						// existing folder is skipped the same way.
						continue;
					}
					// 输出文件路径信息
					try (OutputStream out = new FileOutputStream(outPath);) {
						// 缓冲区
						byte[] buf1 = new byte[4096];
						// Copying goes in chunks of at most 4096 bytes. An entry of 10,000 bytes
						// takes three writes, of 4096, 4096 and 1808 bytes.
						int len;
						// read returns -1 only at the end of the entry. A zero-length read writes
						// nothing and the loop continues.
						while ((len = in.read(buf1)) >= 0) {
							out.write(buf1, 0, len);
						}
					} catch (IOException e) {
						// A failure while opening or writing the output file ends the whole
						// extraction. The partly written file stays on disk, along with the
						// entries finished before it.
						throw new RuntimeException("解压失败！", e);
					}
				} catch (IOException e) {
					// This catch receives the IOExceptions from opening the entry stream, from
					// resolving canonical paths and from the out-of-folder rejection above. It
					// turns each one into a RuntimeException, which the outer catch wraps again.
					throw new RuntimeException("解压失败！", e);
				}
			}
		} catch (Exception e) {
			// This also catches the RuntimeExceptions thrown inside the loop, so the caller may
			// see up to three nested wrappers around the original IOException.
			throw new RuntimeException("解压失败！", e);
		}
		// The list is returned only after every entry has been handled. Any failure throws
		// instead, so a caller never receives a partial list.
		return jsonFilePathArrayList;
	}

	/**
	 * Decodes the whole file as UTF-8, one char at a time. Returns null instead of throwing when
	 * reading fails. importFile treats a null parse result as a malformed file.
	 */
	public static String readJson(File jsonFile) throws Throwable {
		// Both resources are closed before the catch block runs and before the value is returned,
		// so no handle to the file stays open after this method.
		try (FileReader fileReader = new FileReader(jsonFile);
				Reader reader = new InputStreamReader(new FileInputStream(jsonFile), "utf-8")) {
			int ch = 0;
			StringBuffer sBuffer = new StringBuffer();
			// read yields one UTF-16 char per call. A byte order mark at the start is decoded as
			// the char U+FEFF and kept in the returned text. Characters outside the basic plane
			// arrive as two chars, which are appended in order.
			while ((ch = reader.read()) != -1) {
				sBuffer.append((char) ch);
			}
			// An empty file returns an empty string, not null.
			return sBuffer.toString();
		} catch (IOException e) {
			// The stack trace is the only trace of the failure. The caller receives null and
			// reports a format error for the file.
			e.printStackTrace();
			// Malformed UTF-8 bytes do not lead here, because the reader replaces them with
			// U+FFFD. Null is returned only when opening or reading the file throws an
			// IOException.
			return null;
		}
	}

	/**
	 * Each file must hold an object whose "data" array contains objects mapping table names to
	 * arrays of rows. Head keys are dispatched by the switch. Detail keys are skipped there and
	 * picked up only through the nested search under their head. Messages are appended to
	 * returnMessage, which is also returned.
	 */
	public static StringBuffer importFile(DefaultContext context, ArrayList<String> jsonFilePathArrayList,
			StringBuffer returnMessage, String thisZipName) throws Throwable {

		// Each file is handled on its own. The detail searches below scan only this file's data
		// array, so a head in one file never picks up detail rows sent in another file.
		for (int Num = 0; Num < jsonFilePathArrayList.size(); Num++) {
			File jsonFile = new File(jsonFilePathArrayList.get(Num));
			// The notice is appended before parsing. A malformed file therefore produces this line
			// followed by the format error line from the else branch.
			returnMessage.append("已读取到JSON文件： " + jsonFile.getName() + " 。" + "\r\n");
			// The cast requires the top level of the file to be a JSON object. A top-level array
			// or scalar fails the cast and ends the whole import with an exception rather than a
			// format message, and later files are not read.
			JSONObject parse = (JSONObject) JSONObject.parse(readJson(jsonFile));
			// A file goes on only when it parsed to an object that has a "data" array. A missing
			// object or a missing array both lead to the format error message.
			JSONArray jsonData = parse != null ? parse.getJSONArray("data") : null;
			if (parse != null && jsonData != null) {

				// Elements of data are visited in array order. The index i of this loop is
				// separate from the index k of the detail searches. Those searches restart at 0
				// for every head row and can look at elements before or after element i.
				for (int i = 0; i < jsonData.size(); i++) {
					
					JSONObject tableData = jsonData.getJSONObject(i);
					// The counters reset for each element of data but are shared by every head key
					// inside that element. A message printed for a later key in the same element
					// also includes counts from earlier keys.
					int changeTableNumber = 0;
					int changeFirstDetailNumber = 0;
					int changeSecondDetailNumber = 0;
					// Keys inside one element are visited in the parsed object's map iteration
					// order, which is not necessarily the order written in the file. Two head keys
					// in the same element can therefore run in either order.
					for (Map.Entry<String, Object> entry : tableData.entrySet()) {
						String tableName = entry.getKey();
						// Every value in a data element must be a JSON array. Any other value
						// fails this cast, even under a key the switch ignores.
						JSONArray tableDataArray = (JSONArray) entry.getValue();
						// Key matching here is case-sensitive, while detail keys below are matched
						// with equalsIgnoreCase.
						switch (tableName) {
						// ********************************   EAM_ConstructionAssign   ************************************//
						case "EAM_ConstructionAssign_H":

							// Each head case empties its _Mid tables before inserting. So the mid
							// tables keep only the rows of the last element or file that carried
							// this key. Rows from an earlier file in the same import are wiped.
							String deleteSQL = "delete from EAM_ConstructionAssign_H_Mid";
							// The delete runs once for each occurrence of this key, before any of
							// its rows is read. An element that carries an empty array for the key
							// still empties both mid tables.
							context.getDBManager().execPrepareUpdate(deleteSQL);
							String deleteSQL2 = "delete from EAM_ConstructionAssign_D_Mid";
							// The detail mid table is emptied together with the head table, even
							// when no detail rows for these heads follow.
							context.getDBManager().execPrepareUpdate(deleteSQL2);
							// Each row is cast to a JSON object. A row that is not an object fails
							// the cast and stops the import.
							for (Object billData : tableDataArray) {
								JSONObject thisBillData = (JSONObject) billData;
								// The incoming OID ties this head together. It becomes the mid
								// row's OID, it is the key used to load the source document, and
								// detail rows must carry it in SOID.
								Long jsonOID = TypeConvertor.toLong(thisBillData.get("OID"));
								Long jsonSOID = TypeConvertor.toLong(thisBillData.get("SOID"));
								Long jsonPOID = TypeConvertor.toLong(thisBillData.get("POID"));
								Integer jsonVERID = TypeConvertor.toInteger(thisBillData.get("VERID"));
								Integer jsonDVERID = TypeConvertor.toInteger(thisBillData.get("DVERID"));
								Long jsonClusterID = TypeConvertor.toLong(thisBillData.get("ClusterID"));
								Long jsonCreator = TypeConvertor.toLong(thisBillData.get("Creator"));
								Integer jsonStatus = TypeConvertor.toInteger(thisBillData.get("Status"));
								String jsonBillKey = TypeConvertor.toString(thisBillData.get("BillKey"));
								Long jsonModifier = TypeConvertor.toLong(thisBillData.get("Modifier"));
								Date jsonModifyTime = TypeConvertor.toDate(thisBillData.get("ModifyTime"));
								Date jsonCreateTime = TypeConvertor.toDate(thisBillData.get("CreateTime"));
								Long jsonWorkflowTypeDtlID = TypeConvertor
										.toLong(thisBillData.get("WorkflowTypeDtlID"));
								String jsonDescription = TypeConvertor.toString(thisBillData.get("Description"));
								String jsonFeedback = TypeConvertor.toString(thisBillData.get("Feedback"));
								String jsonFileName = TypeConvertor.toString(thisBillData.get("FileName"));
								String jsonIsSynchronize = TypeConvertor.toString(thisBillData.get("IsSynchronize"));
								String jsonNO = TypeConvertor.toString(thisBillData.get("NO"));
								Date jsonPlanDateBegin = TypeConvertor.toDate(thisBillData.get("PlanDateBegin"));
								Date jsonPlanDateEnd = TypeConvertor.toDate(thisBillData.get("PlanDateEnd"));
								Long jsonDepartmentID = TypeConvertor.toLong(thisBillData.get("DepartmentID"));
								Long jsonTeamID = TypeConvertor.toLong(thisBillData.get("TeamID"));
								Long jsonEmployeeID = TypeConvertor.toLong(thisBillData.get("EmployeeID"));
								Long jsonMaintainStatusID = TypeConvertor
										.toLong(thisBillData.get("MaintainStatusID"));
								Date jsonBillDate = TypeConvertor.toDate(thisBillData.get("BillDate"));
								Date jsonActualDateBegin = TypeConvertor
										.toDate(thisBillData.get("ActualDateBegin"));
								Date jsonActualDateEnd = TypeConvertor.toDate(thisBillData.get("ActualDateEnd"));
								Date jsonInsertionTime = TypeConvertor.toDate(thisBillData.get("InsertionTime"));

								// 保存单据
								MidVE ve = context.getVE();
								IMetaFactory metaFactory = ve.getMetaFactory();
								MetaDataObject dataObject = metaFactory
										.getDataObject("EAM_Construction_Mid");
								// A new document is built for each head row, so every head and the
								// details matched to it are saved as a separate mid document.
								Document newDocument = DocumentUtil.newDocument(dataObject);

								newDocument.setNew();
								// The mid document always gets a full copy of the incoming head
								// and matching details. The handled flag only adds IsHandle = "Y"
								// on the copy.
								DataTable newTable = newDocument.get("EAM_ConstructionAssign_H_Mid");
								// The detail mid table starts empty and receives rows only in the
								// detail search below. A head without matching details is saved
								// with no detail rows.
								DataTable newDetailTable = newDocument
										.get("EAM_ConstructionAssign_D_Mid");
								// jsonMaintainStatusID is not copied to the mid head. It is
								// written only into the source head, and only when the head is
								// handled.
								newTable.setLong("OID", jsonOID);
								newTable.setLong("SOID", jsonSOID);
								newTable.setLong("POID", jsonPOID);
								newTable.setLong("ClusterID", jsonClusterID);
								newTable.setLong("Creator", jsonCreator);
								newTable.setLong("Modifier", jsonModifier);
								newTable.setLong("DepartmentID", jsonDepartmentID);
								newTable.setLong("TeamID", jsonTeamID);
								newTable.setLong("EmployeeID", jsonEmployeeID);
								newTable.setInt("VERID", jsonVERID);
								newTable.setInt("DVERID", jsonDVERID);
								newTable.setInt("Status", jsonStatus);
								newTable.setString("BillKey", jsonBillKey);
								newTable.setLong("WorkflowTypeDtlID", jsonWorkflowTypeDtlID);
								newTable.setString("Description", jsonDescription);
								newTable.setString("Feedback", jsonFeedback);
								newTable.setString("FileName", jsonFileName);
								newTable.setString("IsSynchronize", jsonIsSynchronize);
								newTable.setString("NO", jsonNO);
								newTable.setDateTime("ModifyTime", jsonModifyTime);
								newTable.setDateTime("CreateTime", jsonCreateTime);
								newTable.setDateTime("PlanDateBegin", jsonPlanDateBegin);
								newTable.setDateTime("PlanDateEnd", jsonPlanDateEnd);
								newTable.setDateTime("BillDate", jsonBillDate);
								newTable.setDateTime("ActualDateBegin", jsonActualDateBegin);
								newTable.setDateTime("ActualDateEnd", jsonActualDateEnd);
								newTable.setDateTime("InsertionTime", jsonInsertionTime);

								
								// 进行更新
								DefaultContext newContext = new DefaultContext(context);
								// The source document is loaded for every incoming head, before
								// the status test, because it is saved again further down whether
								// or not anything changed.
								LoadData load = new LoadData("EAM_ConstructionAssign", jsonOID);
								Document srcDoc = load.load(newContext, null);

								DataTable srcHeadDT = srcDoc.get("EAM_ConstructionAssign_H");
								DataTable srcDetailDT = srcDoc.get("EAM_ConstructionAssign_D");

								// isHandle carries the Status decision into the detail write-back
								// and into the workFinish call after the saves.
								boolean isHandle = false;

								// Only a head whose incoming Status is 2500 writes back into the
								// source document, marks its details and triggers workFinish.
								// Other heads are still copied to the mid table, and srcDoc is
								// still saved unchanged. A missing Status fails on equals.
								if (jsonStatus.equals(2500)) {
									// The counter counts handled heads only. Three heads with
									// Status 2500, 2400 and 2500 give a count of 2, and all three
									// are still copied to the mid table.
									changeTableNumber++;
									isHandle = true;
									// The source head receives the incoming Status, both actual
									// dates, MaintainStatusID and Feedback. Other incoming head
									// fields reach only the mid copy.
									srcHeadDT.setInt("Status", jsonStatus);
									srcHeadDT.setDateTime("ActualDateBegin", jsonActualDateBegin);
									srcHeadDT.setDateTime("ActualDateEnd", jsonActualDateEnd);
									srcHeadDT.setLong("MaintainStatusID", jsonMaintainStatusID);
									srcHeadDT.setString("Feedback", jsonFeedback);
									newTable.setString("IsHandle", "Y");
								}
								//*******************************      以下为二级明细表       **********************************
								for (int k = 0; k < jsonData.size(); k++) {
									// Detail rows are not nested under their head. They are looked
									// up across every element of data, and only the first element
									// that has the detail key is scanned, because isDone stops the
									// outer loop. A row belongs to this head when its SOID equals
									// the head OID. A detail row without SOID fails on equals.
									JSONObject tableData2 = jsonData.getJSONObject(k);
									// isDone is reset for each element. It turns true only once an
									// element holding the detail key has been scanned.
									boolean isDone = false;
									for (Map.Entry<String, Object> entry2 : tableData2.entrySet()) {
										String tableName2 = entry2.getKey();
										JSONArray tableDataArray2 = (JSONArray) entry2.getValue();
										
										// The detail key is matched without regard to case, so
										// "eam_constructionassign_d" is found here. The switch
										// above needs the exact case for head keys.
										if (!tableName2.equalsIgnoreCase("EAM_ConstructionAssign_D")) {
											continue;
										}
										// Every incoming detail row is tested against every head,
										// so the work grows as heads times details. 50 heads and
										// 400 detail rows mean 20,000 SOID comparisons.
										for (Object thisData : tableDataArray2) {
											JSONObject thisDetailData = (JSONObject) thisData;
											Long thisDetailSOID = TypeConvertor.toLong(thisDetailData.get("SOID"));
											// thisDetailOID serves twice: as the OID of the new
											// mid detail row, and as the key used to find the
											// stored detail row to update.
											Long thisDetailOID = TypeConvertor.toLong(thisDetailData.get("OID"));
											if (thisDetailSOID.equals(jsonOID)) {
												// append returns the index of the row it adds. Every
												// setter below writes through that index, so the
												// values land on this new row.
												int newIndex = newDetailTable.append();
												newDetailTable.setLong(newIndex, "OID",
														thisDetailOID);
												newDetailTable.setLong(newIndex, "SOID",
														TypeConvertor.toLong(thisDetailData.get("SOID")));
												newDetailTable.setLong(newIndex, "POID",
														TypeConvertor.toLong(thisDetailData.get("POID")));
												newDetailTable.setLong(newIndex, "WorkOrderTypeID",
														TypeConvertor.toLong(thisDetailData.get("WorkOrderTypeID")));
												newDetailTable.setLong(newIndex, "PositionID",
														TypeConvertor.toLong(thisDetailData.get("PositionID")));
												newDetailTable.setLong(newIndex, "ProductPositionID",
														TypeConvertor.toLong(thisDetailData.get("ProductPositionID")));
												newDetailTable.setLong(newIndex, "MaintainStatusID",
														TypeConvertor.toLong(thisDetailData.get("MaintainStatusID")));
												newDetailTable.setLong(newIndex, "SrcOID",
														TypeConvertor.toLong(thisDetailData.get("SrcOID")));
												newDetailTable.setLong(newIndex, "SrcEquipTypeID",
														TypeConvertor.toLong(thisDetailData.get("SrcEquipTypeID")));
												newDetailTable.setLong(newIndex, "SrcKeepItemDtlOID",
														TypeConvertor.toLong(thisDetailData.get("SrcKeepItemDtlOID")));
												newDetailTable.setLong(newIndex, "SourceDetailID",
														TypeConvertor.toLong(thisDetailData.get("SourceDetailID")));
												newDetailTable.setLong(newIndex, "DepartmentID",
														TypeConvertor.toLong(thisDetailData.get("DepartmentID")));
												newDetailTable.setLong(newIndex, "MaintainDtlOID",
														TypeConvertor.toLong(thisDetailData.get("MaintainDtlOID")));
												newDetailTable.setLong(newIndex, "EquipDtlOID",
														TypeConvertor.toLong(thisDetailData.get("EquipDtlOID")));
												newDetailTable.setLong(newIndex, "SrcSOID",
														TypeConvertor.toLong(thisDetailData.get("SrcSOID")));
												newDetailTable.setLong(newIndex, "SrcOIDD",
														TypeConvertor.toLong(thisDetailData.get("SrcOIDD")));
												newDetailTable.setInt(newIndex, "VERID",
														TypeConvertor.toInteger(thisDetailData.get("VERID")));
												newDetailTable.setInt(newIndex, "DVERID",
														TypeConvertor.toInteger(thisDetailData.get("DVERID")));
												newDetailTable.setInt(newIndex, "Sequence",
														TypeConvertor.toInteger(thisDetailData.get("Sequence")));
												newDetailTable.setInt(newIndex, "IsPush",
														TypeConvertor.toInteger(thisDetailData.get("IsPush")));
												newDetailTable.setInt(newIndex, "MaintainType",
														TypeConvertor.toInteger(thisDetailData.get("MaintainType")));
												newDetailTable.setString(newIndex, "JobContent",
														TypeConvertor.toString(thisDetailData.get("JobContent")));
												newDetailTable.setString(newIndex, "AssetCardName",
														TypeConvertor.toString(thisDetailData.get("AssetCardName")));
												newDetailTable.setString(newIndex, "AssetCardNO",
														TypeConvertor.toString(thisDetailData.get("AssetCardNO")));
												// EmployeeID goes into the detail mid row as a
												// string, while the head mid row writes its
												// EmployeeID with setLong.
												newDetailTable.setString(newIndex, "EmployeeID",
														TypeConvertor.toString(thisDetailData.get("EmployeeID")));
												newDetailTable.setString(newIndex, "Notes",
														TypeConvertor.toString(thisDetailData.get("Notes")));
												newDetailTable.setString(newIndex, "SrcNO",
														TypeConvertor.toString(thisDetailData.get("SrcNO")));
												newDetailTable.setString(newIndex, "SourceType",
														TypeConvertor.toString(thisDetailData.get("SourceType")));
												newDetailTable.setString(newIndex, "SourceInitType",
														TypeConvertor.toString(thisDetailData.get("SourceInitType")));
												newDetailTable.setString(newIndex, "Model",
														TypeConvertor.toString(thisDetailData.get("Model")));
												newDetailTable.setString(newIndex, "ParticularYear",
														TypeConvertor.toString(thisDetailData.get("ParticularYear")));
												newDetailTable.setString(newIndex, "MaintainItem",
														TypeConvertor.toString(thisDetailData.get("MaintainItem")));
												newDetailTable.setString(newIndex, "MapKey",
														TypeConvertor.toString(thisDetailData.get("MapKey")));
												newDetailTable.setString(newIndex, "FileName",
														TypeConvertor.toString(thisDetailData.get("FileName")));
												// IsHandle is first taken from the incoming row. The
												// write-back below replaces it with "Y" only when a
												// stored detail row matches.
												newDetailTable.setString(newIndex, "IsHandle",
														TypeConvertor.toString(thisDetailData.get("IsHandle")));
												newDetailTable.setString(newIndex, "IsSynchronize",
														TypeConvertor.toString(thisDetailData.get("IsSynchronize")));
												newDetailTable.setDateTime(newIndex, "ActualDateBegin",
														TypeConvertor.toDate(thisDetailData.get("ActualDateBegin")));
												newDetailTable.setDateTime(newIndex, "ActualDateEnd",
														TypeConvertor.toDate(thisDetailData.get("ActualDateEnd")));
												newDetailTable.setDateTime(newIndex, "InsertionTime",
														TypeConvertor.toDate(thisDetailData.get("InsertionTime")));
												newDetailTable.setNumeric(newIndex, "DowntimeHours",
														TypeConvertor.toBigDecimal(thisDetailData.get("DowntimeHours")));


												// A detail row is written back only when its OID
												// already exists in the loaded source detail table.
												// Unknown detail OIDs are copied to the mid table
												// only.
												if (isHandle) {
													// The stored detail rows are scanned one by one for
													// each matching incoming detail. The scan does not
													// stop at a match, so several stored rows with the
													// same OID would all be updated and counted.
													for (int j = 0; j < srcDetailDT.size(); j++) {
														
														// Long.equals compares values, so OIDs outside the
														// small boxed-value cache still match. Comparing the
														// boxed objects with == would not do that.
														if (srcDetailDT.getLong(j, "OID").equals(thisDetailOID)) {
															// The counter counts matched stored rows, not
															// incoming detail rows. Two incoming details of
															// which one matches a stored row add 1.
															changeFirstDetailNumber++;
															srcDetailDT.setDateTime(j, "ActualDateBegin",
																	TypeConvertor.toDate(thisDetailData.get("ActualDateBegin")));
															srcDetailDT.setDateTime(j, "ActualDateEnd",
																	TypeConvertor.toDate(thisDetailData.get("ActualDateEnd")));
															srcDetailDT.setLong(j, "MaintainStatusID",
																	TypeConvertor.toLong(thisDetailData.get("MaintainStatusID")));
															srcDetailDT.setNumeric(j, "DowntimeHours",
																	TypeConvertor.toBigDecimal(thisDetailData.get("DowntimeHours")));
															newDetailTable.setString(newIndex, "IsHandle", "Y");

														}
													}
												}

											}
										}
										// The scan ends after the first element that holds the
										// detail key, even when none of its rows belonged to this
										// head. Detail rows placed in a later element are not
										// reached.
										isDone = true;
										break;
									}
									// Leaving the element loop here limits the search to that
									// first element. Without this break, later elements with the
									// same key would be scanned too.
									if (isDone) {
										break;
									}
								}

								// The mid document gets its own derived context. It is separate
								// from newContext, which loaded the source document and saves it
								// below.
								DefaultContext tgtContext = new DefaultContext(context);
								SaveData save = new SaveData(dataObject, null, newDocument);
								// The mid copy is saved before the source document, so if the
								// source save throws, the mid copy has already been saved.
								save.save(tgtContext);

								// The source document is saved for every row, handled or not,
								// using the same newContext it was loaded with.
								SaveData sa = new SaveData("EAM_ConstructionAssign", null, srcDoc);
								sa.save(newContext);

								// Status was already set to the same value above when isHandle
								// became true. Both assignments require isHandle.
								if (isHandle) {
									// 完工
									srcHeadDT.setInt("Status", 2500);
									// workFinish receives a fresh derived context rather than
									// newContext, and loads the construction again through it.
									DefaultContext oldOrderContext = new DefaultContext(context);
									// workFinish loads its own copy of the construction document,
									// saved just above, so it sees the imported dates and
									// MaintainStatusID. workFinish also commits the DB manager of
									// the context it is given.
									workFinish(oldOrderContext,jsonOID);
								}

							}
							// The messages are appended once per occurrence of this key, after all
							// its rows. An element with two handled heads and five matched stored
							// details reports 2 and 5.
							returnMessage.append("施工单头表：EAM_ConstructionAssign_H 更新了" + changeTableNumber + " 条。" + "\r\n");
							returnMessage.append("施工单明细表：EAM_ConstructionAssign_D 更新了" + changeFirstDetailNumber + " 条。" + "\r\n");
							// The break ends only the switch. The loop goes on with the next key
							// in the same element.
							break;

						// ********************************   END ===EAM_ConstructionAssign   ************************************//

						// ********************************    EAM_ItemEquip_History    ************************************//
						case "EAM_ItemEquip_History":

							String deleteSQL3 = "delete from EAM_ItemEquip_History_Mid";
							// The keep-item mid document spans three tables. All three are emptied
							// before any history row of this key is inserted.
							context.getDBManager().execPrepareUpdate(deleteSQL3);
							String deleteSQL4 = "delete from EAM_KeepItemMaterial_His_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL4);
							String deleteSQL5 = "delete from EAM_KeepItemDetail_His_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL5);

							// The WHERE condition on b.Status drops history rows with no matching
							// construction, despite the LEFT JOIN. Only histories linked to a
							// construction in status 2500 qualify. The query reads stored
							// statuses, so a construction completed earlier in this same import
							// counts only if its save is visible to this query.
							String SQL = "SELECT a.oid " + "FROM " + "EAM_ItemEquip_History a "
									+ "LEFT JOIN EAM_ConstructionAssign_H b ON a.ConstructionOID = b.oid "
									+ "WHERE " + "b.Status = 2500 ";
							// The qualifying OIDs are fetched once per occurrence of this key and
							// reused for all its rows, rather than queried again for each row.
							DataTable dataTable4Query = context.getDBManager().execPrepareQuery(SQL);
							ArrayList<Long> keepHistoryOIDList = new ArrayList<Long>();
							for (int j = 0; j < dataTable4Query.size(); j++) {
								keepHistoryOIDList.add(dataTable4Query.getLong(j, "OID"));
							}

							for (Object billData : tableDataArray) {
								JSONObject thisBillData = (JSONObject) billData;
								// OID is the history row's key. It is matched against the
								// qualifying list, used to load the source document, and compared
								// with the SOID of material and keep-item detail rows.
								Long OID = TypeConvertor.toLong(thisBillData.get("OID"));
								Long SOID = TypeConvertor.toLong(thisBillData.get("SOID"));
								Long POID = TypeConvertor.toLong(thisBillData.get("POID"));
								Integer VERID = TypeConvertor.toInteger(thisBillData.get("VERID"));
								Integer DVERID = TypeConvertor.toInteger(thisBillData.get("DVERID"));
								Integer Status = TypeConvertor.toInteger(thisBillData.get("Status"));
								Long WorkOrderStatusID = TypeConvertor.toLong(thisBillData.get("WorkOrderStatusID"));
								Long SrcOID = TypeConvertor.toLong(thisBillData.get("SrcOID"));
								Long SrcEquipTypeID = TypeConvertor.toLong(thisBillData.get("SrcEquipTypeID"));
								String NO = TypeConvertor.toString(thisBillData.get("NO"));
								String SrcNo = TypeConvertor.toString(thisBillData.get("SrcNo"));
								String SrcItemName = TypeConvertor.toString(thisBillData.get("SrcItemName"));
								String SrcType = TypeConvertor.toString(thisBillData.get("SrcType"));
								String SrcInitType = TypeConvertor.toString(thisBillData.get("SrcInitType"));
								String AssetCardNO = TypeConvertor.toString(thisBillData.get("AssetCardNO"));
								String AssetCardName = TypeConvertor.toString(thisBillData.get("AssetCardName"));
								String ConstructionNO = TypeConvertor.toString(thisBillData.get("ConstructionNO"));
								Date CurrentDate = TypeConvertor.toDate(thisBillData.get("CurrentDate"));
								Date ConstructionBillDate = TypeConvertor
										.toDate(thisBillData.get("ConstructionBillDate"));
								Date PreviousDate = TypeConvertor.toDate(thisBillData.get("PreviousDate"));
								Date BillDate = TypeConvertor.toDate(thisBillData.get("BillDate"));
								Long SrcWorkOrderTypeID = TypeConvertor.toLong(thisBillData.get("SrcWorkOrderTypeID"));
								Long SrcKeepItemDtlOID = TypeConvertor.toLong(thisBillData.get("SrcKeepItemDtlOID"));
								Long SrcDtlOID = TypeConvertor.toLong(thisBillData.get("SrcDtlOID"));
								Long PositionID = TypeConvertor.toLong(thisBillData.get("PositionID"));
								Long ProductPositionID = TypeConvertor.toLong(thisBillData.get("ProductPositionID"));
								Long DepartmentID = TypeConvertor.toLong(thisBillData.get("DepartmentID"));
								Long CalendarAlertStatusID = TypeConvertor
										.toLong(thisBillData.get("CalendarAlertStatusID"));
								Long MeterAlertStatusID = TypeConvertor.toLong(thisBillData.get("MeterAlertStatusID"));
								Long YieldAlertStatusID = TypeConvertor.toLong(thisBillData.get("YieldAlertStatusID"));
								Long ConstructionOID = TypeConvertor.toLong(thisBillData.get("ConstructionOID"));
								Long ConstructionDtlOID = TypeConvertor.toLong(thisBillData.get("ConstructionDtlOID"));
								Long MaintainStatusID = TypeConvertor.toLong(thisBillData.get("MaintainStatusID"));
								BigDecimal PreviousMeter = TypeConvertor
										.toBigDecimal(thisBillData.get("PreviousMeter"));
								BigDecimal PreviousYield = TypeConvertor
										.toBigDecimal(thisBillData.get("PreviousYield"));
								BigDecimal CalendarInterval = TypeConvertor
										.toBigDecimal(thisBillData.get("CalendarInterval"));
								BigDecimal MeterInterval = TypeConvertor
										.toBigDecimal(thisBillData.get("MeterInterval"));
								BigDecimal YieldInterval = TypeConvertor
										.toBigDecimal(thisBillData.get("YieldInterval"));
								BigDecimal ItemCalendarInterval = TypeConvertor
										.toBigDecimal(thisBillData.get("ItemCalendarInterval"));
								BigDecimal MeterICalendarInterval = TypeConvertor
										.toBigDecimal(thisBillData.get("MeterICalendarInterval"));
								BigDecimal YieldCalendarInterval = TypeConvertor
										.toBigDecimal(thisBillData.get("YieldCalendarInterval"));
								BigDecimal CurrentMeter = TypeConvertor.toBigDecimal(thisBillData.get("CurrentMeter"));
								BigDecimal CurrentYield = TypeConvertor.toBigDecimal(thisBillData.get("CurrentYield"));
								Long MeterRegisterOID = TypeConvertor.toLong(thisBillData.get("MeterRegisterOID"));
								Long MeterID = TypeConvertor.toLong(thisBillData.get("MeterID"));
								Date ReadingTime = TypeConvertor.toDate(thisBillData.get("ReadingTime"));
								BigDecimal PreviousQty = TypeConvertor.toBigDecimal(thisBillData.get("PreviousQty"));
								BigDecimal CumulativeReading = TypeConvertor
										.toBigDecimal(thisBillData.get("CumulativeReading"));
								Integer ConstructionAssignSrcType = TypeConvertor
										.toInteger(thisBillData.get("ConstructionAssignSrcType"));
								String MobileMeterRegisterOID = TypeConvertor
										.toString(thisBillData.get("MobileMeterRegisterOID"));

								// 保存单据
								MidVE ve = context.getVE();
								IMetaFactory metaFactory = ve.getMetaFactory();
								MetaDataObject dataObject = metaFactory
										.getDataObject("EAM_KeepItem_Mid");
								Document newDocument = DocumentUtil.newDocument(dataObject);

								newDocument.setNew();
								// newTable receives the history head, newDetailTable the material
								// rows and newDetailTable2 the keep-item detail rows.
								DataTable newTable = newDocument.get("EAM_ItemEquip_History_Mid");
								DataTable newDetailTable = newDocument
										.get("EAM_KeepItemMaterial_His_Mid");
								DataTable newDetailTable2 = newDocument.get("EAM_KeepItemDetail_His_Mid");
								newTable.setLong("OID", OID);
								newTable.setLong("SOID", SOID);
								newTable.setLong("POID", POID);
								newTable.setLong("WorkOrderStatusID", WorkOrderStatusID);
								newTable.setLong("SrcOID", SrcOID);
								newTable.setLong("SrcEquipTypeID", SrcEquipTypeID);
								newTable.setLong("SrcWorkOrderTypeID", SrcWorkOrderTypeID);
								newTable.setLong("SrcKeepItemDtlOID", SrcKeepItemDtlOID);
								newTable.setLong("SrcDtlOID", SrcDtlOID);
								newTable.setLong("PositionID", PositionID);
								newTable.setLong("ProductPositionID", ProductPositionID);
								newTable.setLong("DepartmentID", DepartmentID);
								newTable.setLong("CalendarAlertStatusID", CalendarAlertStatusID);
								newTable.setLong("MeterAlertStatusID", MeterAlertStatusID);
								newTable.setLong("YieldAlertStatusID", YieldAlertStatusID);
								newTable.setLong("ConstructionOID", ConstructionOID);
								newTable.setLong("ConstructionDtlOID", ConstructionDtlOID);
								newTable.setLong("MaintainStatusID", MaintainStatusID);
								newTable.setInt("VERID", VERID);
								newTable.setInt("DVERID", DVERID);
								newTable.setInt("Status", Status);
								newTable.setString("NO", NO);
								newTable.setString("SrcNo", SrcNo);
								newTable.setString("SrcItemName", SrcItemName);
								newTable.setString("SrcType", SrcType);
								newTable.setString("SrcInitType", SrcInitType);
								newTable.setString("AssetCardNO", AssetCardNO);
								newTable.setString("AssetCardName", AssetCardName);
								newTable.setString("ConstructionNO", ConstructionNO);
								newTable.setDateTime("CurrentDate", CurrentDate);
								newTable.setDateTime("ConstructionBillDate", ConstructionBillDate);
								newTable.setDateTime("PreviousDate", PreviousDate);
								newTable.setDateTime("BillDate", BillDate);
								newTable.setNumeric("PreviousMeter", PreviousMeter);
								newTable.setNumeric("PreviousYield", PreviousYield);
								newTable.setNumeric("CalendarInterval", CalendarInterval);
								newTable.setNumeric("MeterInterval", MeterInterval);
								newTable.setNumeric("YieldInterval", YieldInterval);
								newTable.setNumeric("ItemCalendarInterval", ItemCalendarInterval);
								newTable.setNumeric("MeterICalendarInterval", MeterICalendarInterval);
								newTable.setNumeric("YieldCalendarInterval", YieldCalendarInterval);
								newTable.setNumeric("CurrentMeter", CurrentMeter);
								newTable.setNumeric("CurrentYield", CurrentYield);
								newTable.setLong("MeterRegisterOID", MeterRegisterOID);
								newTable.setLong("MeterID", MeterID);
								newTable.setInt("ConstructionAssignSrcType", ConstructionAssignSrcType);
								newTable.setNumeric("PreviousQty", PreviousQty);
								newTable.setNumeric("CumulativeReading", CumulativeReading);
								newTable.setDateTime("ReadingTime", ReadingTime);
								newTable.setString("MobileMeterRegisterOID", MobileMeterRegisterOID);



								// 进行更新
								DefaultContext newContext = new DefaultContext(context);
								// The stored keep-item history is loaded for every incoming row,
								// qualifying or not, because it is saved after the detail passes
								// in either case.
								LoadData load = new LoadData("EAM_KeepItem_History", OID);
								Document srcDoc = load.load(newContext, null);

								DataTable srcHeadDT = srcDoc.get("EAM_ItemEquip_History");
								// Only the material history table of the source document is taken
								// here. It is the target of the ActualQty write-back below.
								DataTable srcDetailDT = srcDoc.get("EAM_KeepItemMaterial_History");
								boolean isHandle = false;
								// contains is a linear scan of the qualifying OIDs, repeated once
								// per incoming row.
								if (keepHistoryOIDList.contains(OID)) {
									// A history qualifies when its OID is in the list returned by
									// the query. No field of the incoming row takes part in this
									// test.
									changeTableNumber++;
									isHandle = true;
									// Unlike the construction case, the Status written here is
									// whatever the incoming row carries. The qualifying test does
									// not look at it.
									srcHeadDT.setInt("Status", Status);
									srcHeadDT.setDateTime("CurrentDate", CurrentDate);
									srcHeadDT.setNumeric("CurrentMeter", CurrentMeter);
									srcHeadDT.setNumeric("CurrentYield", CurrentYield);
									srcHeadDT.setLong("MeterRegisterOID", MeterRegisterOID);
									srcHeadDT.setLong("MeterID", MeterID);
									srcHeadDT.setInt("ConstructionAssignSrcType", ConstructionAssignSrcType);
									srcHeadDT.setNumeric("PreviousQty", PreviousQty);
									srcHeadDT.setNumeric("CumulativeReading", CumulativeReading);
									srcHeadDT.setDateTime("ReadingTime", ReadingTime);
									srcHeadDT.setString("MobileMeterRegisterOID", MobileMeterRegisterOID);
									newTable.setString("IsHandle", "Y");
								}
								//*******************************      以下为二级明细表       **********************************
								for (int k = 0; k < jsonData.size(); k++) {
									// Material rows are written back only for ActualQty. Keep-item
									// detail rows, handled in the next loop, go to the mid table
									// only and are not counted.
									JSONObject tableData2 = jsonData.getJSONObject(k);
									// As in the construction case, only the first element holding
									// the material key is scanned for this history.
									boolean isDone = false;
									for (Map.Entry<String, Object> entry2 : tableData2.entrySet()) {
										String tableName2 = entry2.getKey();
										JSONArray tableDataArray2 = (JSONArray) entry2.getValue();
										
										// The material key is matched without regard to case, like
										// the construction detail key.
										if (!tableName2.equalsIgnoreCase("EAM_KeepItemMaterial_History")) {
											continue;
										}
										for (Object thisData : tableDataArray2) {
											JSONObject thisDetailData = (JSONObject) thisData;
											Long thisDetailSOID = TypeConvertor.toLong(thisDetailData.get("SOID"));
											Long thisDetailOID = TypeConvertor.toLong(thisDetailData.get("OID"));
											if (thisDetailSOID.equals(OID)) {
												int newIndex = newDetailTable.append();
												// thisOID is read again from the same field, so it
												// equals thisDetailOID.
												Long thisOID = TypeConvertor.toLong(thisDetailData.get("OID"));
												newDetailTable.setLong(newIndex, "OID", thisOID);
												newDetailTable.setLong(newIndex, "SOID",
														TypeConvertor.toLong(thisDetailData.get("SOID")));
												newDetailTable.setLong(newIndex, "POID",
														TypeConvertor.toLong(thisDetailData.get("POID")));
												newDetailTable.setLong(newIndex, "MaintainOID",
														TypeConvertor.toLong(thisDetailData.get("MaintainOID")));
												newDetailTable.setInt(newIndex, "VERID",
														TypeConvertor.toInteger(thisDetailData.get("VERID")));
												newDetailTable.setInt(newIndex, "DVERID",
														TypeConvertor.toInteger(thisDetailData.get("DVERID")));
												newDetailTable.setInt(newIndex, "Sequence",
														TypeConvertor.toInteger(thisDetailData.get("Sequence")));
												newDetailTable.setString(newIndex, "Model",
														TypeConvertor.toString(thisDetailData.get("Model")));
												newDetailTable.setString(newIndex, "Unit",
														TypeConvertor.toString(thisDetailData.get("Unit")));
												newDetailTable.setString(newIndex, "Code",
														TypeConvertor.toString(thisDetailData.get("Code")));
												newDetailTable.setString(newIndex, "Name",
														TypeConvertor.toString(thisDetailData.get("Name")));
												newDetailTable.setString(newIndex, "FileName",
														TypeConvertor.toString(thisDetailData.get("FileName")));
												newDetailTable.setString(newIndex, "IsHandle",
														TypeConvertor.toString(thisDetailData.get("IsHandle")));
												newDetailTable.setString(newIndex, "IsSynchronize",
														TypeConvertor.toString(thisDetailData.get("IsSynchronize")));
												newDetailTable.setDateTime(newIndex, "InsertionTime",
														TypeConvertor.toDate(thisDetailData.get("InsertionTime")));
												newDetailTable.setNumeric(newIndex, "Qty",
														TypeConvertor.toBigDecimal(thisDetailData.get("Qty")));
												newDetailTable.setNumeric(newIndex, "ActualQty",
														TypeConvertor.toBigDecimal(thisDetailData.get("ActualQty")));
												// Write-back happens only for qualifying histories.
												// For other histories the material rows reach the
												// mid table with their incoming IsHandle and
												// IsSynchronize.
												if (isHandle) {
													for (int j = 0; j < srcDetailDT.size(); j++) {
														
														if (srcDetailDT.getLong(j, "OID").equals(thisDetailOID)) {
															// The counter counts stored material rows whose OID
															// matches, added up across all histories of this
															// element.
															changeFirstDetailNumber++;
															srcDetailDT.setNumeric(j, "ActualQty",
																	TypeConvertor.toBigDecimal(thisDetailData.get("ActualQty")));
															newDetailTable.setString(newIndex, "IsHandle", "Y");
															// Matched material rows also get IsSynchronize "Y"
															// on the mid copy, which matched construction
															// details do not get.
															newDetailTable.setString(newIndex, "IsSynchronize", "Y");

														}
													}
												}

											}
										}
										isDone = true;
										break;
									}
									if (isDone) {
										break;
									}
								}

								// A second, independent pass over the data array collects the
								// keep-item detail rows. It restarts at element 0 and stops at the
								// first element holding that key.
								for (int k = 0; k < jsonData.size(); k++) {
									JSONObject tableData2 = jsonData.getJSONObject(k);
									boolean isDone = false;
									for (Map.Entry<String, Object> entry2 : tableData2.entrySet()) {
										String tableName2 = entry2.getKey();
										JSONArray tableDataArray2 = (JSONArray) entry2.getValue();
										
										if (!tableName2.equalsIgnoreCase("EAM_KeepItemDetail_History")) {
											continue;
										}
										// Matching rows are copied into the second mid detail
										// table. The source document is not touched here.
										for (Object thisData : tableDataArray2) {
											JSONObject thisDetailData = (JSONObject) thisData;
											Long thisDetailSOID = TypeConvertor.toLong(thisDetailData.get("SOID"));
											// A keep-item detail row belongs to this history when
											// its SOID equals the history OID, the same rule as
											// for material rows.
											if (thisDetailSOID.equals(OID)) {
												int newIndex = newDetailTable2.append();
												Long thisOID = TypeConvertor.toLong(thisDetailData.get("OID"));
												newDetailTable2.setLong(newIndex, "OID", thisOID);
												newDetailTable2.setLong(newIndex, "SOID",
														TypeConvertor.toLong(thisDetailData.get("SOID")));
												newDetailTable2.setLong(newIndex, "POID",
														TypeConvertor.toLong(thisDetailData.get("POID")));
												newDetailTable2.setLong(newIndex, "MaintainOID",
														TypeConvertor.toLong(thisDetailData.get("MaintainOID")));
												newDetailTable2.setInt(newIndex, "VERID",
														TypeConvertor.toInteger(thisDetailData.get("VERID")));
												newDetailTable2.setInt(newIndex, "DVERID",
														TypeConvertor.toInteger(thisDetailData.get("DVERID")));
												newDetailTable2.setInt(newIndex, "Sequence",
														TypeConvertor.toInteger(thisDetailData.get("Sequence")));
												newDetailTable2.setString(newIndex, "MaintainPosition",
														TypeConvertor.toString(thisDetailData.get("MaintainPosition")));
												newDetailTable2.setString(newIndex, "Description",
														TypeConvertor.toString(thisDetailData.get("Description")));
												newDetailTable2.setString(newIndex, "Standard",
														TypeConvertor.toString(thisDetailData.get("Standard")));
												newDetailTable2.setString(newIndex, "Acceptance",
														TypeConvertor.toString(thisDetailData.get("Acceptance")));
												newDetailTable2.setString(newIndex, "FileName",
														TypeConvertor.toString(thisDetailData.get("FileName")));
												newDetailTable2.setString(newIndex, "IsHandle",
														TypeConvertor.toString(thisDetailData.get("IsHandle")));
												newDetailTable2.setString(newIndex, "IsSynchronize",
														TypeConvertor.toString(thisDetailData.get("IsSynchronize")));
												newDetailTable2.setDateTime(newIndex, "InsertionTime",
														TypeConvertor.toDate(thisDetailData.get("InsertionTime")));
												newDetailTable2.setDateTime(newIndex, "ExpiringDate",
														TypeConvertor.toDate(thisDetailData.get("ExpiringDate")));
												newDetailTable2.setNumeric(newIndex, "StepOrder",
														TypeConvertor.toBigDecimal(thisDetailData.get("StepOrder")));
												
												
											}
										}
										isDone = true;
										break;
									}
									if (isDone) {
										break;
									}
								}
								// The saves follow the construction order: the mid copy first,
								// through its own context, then the source history through
								// newContext.
								DefaultContext tgtContext = new DefaultContext(context);
								SaveData save = new SaveData(dataObject, null, newDocument);
								save.save(tgtContext);

								SaveData sa = new SaveData("EAM_KeepItem_History", null, srcDoc);
								sa.save(newContext);

							}
							// Only the head and material counts are reported. Keep-item detail
							// rows are copied but not counted.
							returnMessage.append(
									"保养中间表明细表头表（项目关联设备历史表）：EAM_ItemEquip_History 更新了" + changeTableNumber + " 条。" + "\r\n");
							returnMessage.append(
									"保养中间表明细表（更换物料历史表）：EAM_KeepItemMaterial_History 更新了" + changeFirstDetailNumber + " 条。" + "\r\n");
							break;

						// ********************************     END ===EAM_ItemEquip_History   ************************************//

						// ********************************    EAM_PatrolItemHistory_H    ************************************//
						case "EAM_PatrolItemHistory_H":

							// The patrol history mid document spans a head, a step table and an
							// item table, and all three are emptied before inserting.
							String deleteSQL6 = "delete from EAM_PatrolItemHis_H_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL6);
							String deleteSQL7 = "delete from EAM_PatrolItemHis_Step_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL7);
							String deleteSQL8 = "delete from EAM_PatrolItemHis_Item_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL8);

							// Same qualifying pattern as above but with construction status 2400.
							// The WHERE condition on b again excludes unlinked histories.
							String SQL2 = "SELECT a.oid " + "FROM " + "EAM_PatrolItemHistory_H a "
									+ "LEFT JOIN EAM_ConstructionAssign_H b ON a.ConstructionOID = b.oid "
									+ "WHERE " + "b.Status = 2400  ";
							// Patrol histories qualify through a construction in status 2400,
							// while keep-item histories above qualify through status 2500.
							DataTable dataTable4Query2 = context.getDBManager().execPrepareQuery(SQL2);
							ArrayList<Long> patrolHistoryOIDList = new ArrayList<Long>();
							for (int j = 0; j < dataTable4Query2.size(); j++) {
								patrolHistoryOIDList.add(dataTable4Query2.getLong(j, "OID"));
							}

							for (Object billData : tableDataArray) {
								JSONObject thisBillData = (JSONObject) billData;
								// Only OID is held in a local. Every other head field goes
								// straight from the incoming row into the mid head.
								Long OID = TypeConvertor.toLong(thisBillData.get("OID"));

								// 保存单据
								MidVE ve = context.getVE();
								IMetaFactory metaFactory = ve.getMetaFactory();
								MetaDataObject dataObject = metaFactory
										.getDataObject("EAM_PatrolItemHis_Mid");
								Document newDocument = DocumentUtil.newDocument(dataObject);

								newDocument.setNew();
								// newDetailTable receives step rows and newDetailTable2 receives
								// item rows. Only item rows can lead to a write-back.
								DataTable newTable = newDocument.get("EAM_PatrolItemHis_H_Mid");
								DataTable newDetailTable = newDocument.get("EAM_PatrolItemHis_Step_Mid");
								DataTable newDetailTable2 = newDocument.get("EAM_PatrolItemHis_Item_Mid");
								newTable.setLong("OID", OID);
								newTable.setLong("SOID", TypeConvertor.toLong(thisBillData.get("SOID")));
								newTable.setLong("POID", TypeConvertor.toLong(thisBillData.get("POID")));
								newTable.setLong("WorkOrderStatusID",
										TypeConvertor.toLong(thisBillData.get("WorkOrderStatusID")));
								newTable.setLong("SrcOID", TypeConvertor.toLong(thisBillData.get("SrcOID")));
								newTable.setLong("WorkOrderTypeID",
										TypeConvertor.toLong(thisBillData.get("WorkOrderTypeID")));
								newTable.setLong("MaintainDtlOID",
										TypeConvertor.toLong(thisBillData.get("MaintainDtlOID")));
								newTable.setLong("ItemEquipDtlOID",
										TypeConvertor.toLong(thisBillData.get("ItemEquipDtlOID")));
								newTable.setLong("PositionID", TypeConvertor.toLong(thisBillData.get("PositionID")));
								newTable.setLong("ProductPositionID",
										TypeConvertor.toLong(thisBillData.get("ProductPositionID")));
								newTable.setLong("AlertStatusID", TypeConvertor.toLong(thisBillData.get("AlertStatusID")));
								newTable.setLong("MaintainStatusID",
										TypeConvertor.toLong(thisBillData.get("MaintainStatusID")));
								newTable.setLong("ConstructionOID",
										TypeConvertor.toLong(thisBillData.get("ConstructionOID")));
								newTable.setLong("ConstructionDtlOID",
										TypeConvertor.toLong(thisBillData.get("ConstructionDtlOID")));
								newTable.setLong("SrcMaintainStatusID",
										TypeConvertor.toLong(thisBillData.get("SrcMaintainStatusID")));
								newTable.setLong("MaintainOID", TypeConvertor.toLong(thisBillData.get("MaintainOID")));
								newTable.setInt("VERID", TypeConvertor.toInteger(thisBillData.get("VERID")));
								newTable.setInt("DVERID", TypeConvertor.toInteger(thisBillData.get("DVERID")));
								newTable.setInt("Status", TypeConvertor.toInteger(thisBillData.get("Status")));
								newTable.setInt("SrcParticularYear",
										TypeConvertor.toInteger(thisBillData.get("SrcParticularYear")));
								newTable.setInt("MaintainType", TypeConvertor.toInteger(thisBillData.get("MaintainType")));
								newTable.setString("NO", TypeConvertor.toString(thisBillData.get("NO")));
								newTable.setString("SrcNo", TypeConvertor.toString(thisBillData.get("SrcNo")));
								newTable.setString("SrcItemName",
										TypeConvertor.toString(thisBillData.get("SrcItemName")));
								newTable.setString("MaintainItem",
										TypeConvertor.toString(thisBillData.get("MaintainItem")));
								newTable.setString("AssetCardNO",
										TypeConvertor.toString(thisBillData.get("AssetCardNO")));
								newTable.setString("AssetCardName",
										TypeConvertor.toString(thisBillData.get("AssetCardName")));
								newTable.setString("WorkOrderNO",
										TypeConvertor.toString(thisBillData.get("WorkOrderNO")));
								newTable.setString("SrcType", TypeConvertor.toString(thisBillData.get("SrcType")));
								newTable.setString("SrcInitType",
										TypeConvertor.toString(thisBillData.get("SrcInitType")));
								newTable.setString("ConstructionNO",
										TypeConvertor.toString(thisBillData.get("ConstructionNO")));
								newTable.setString("FileName", TypeConvertor.toString(thisBillData.get("FileName")));
								// The incoming IsHandle is copied first. It is replaced with "Y"
								// below when the history qualifies.
								newTable.setString("IsHandle", TypeConvertor.toString(thisBillData.get("IsHandle")));
								newTable.setString("IsSynchronize",
										TypeConvertor.toString(thisBillData.get("IsSynchronize")));
								newTable.setDateTime("ConstructionBillDate",
										TypeConvertor.toDate(thisBillData.get("ConstructionBillDate")));
								newTable.setDateTime("WorkOrderDate",
										TypeConvertor.toDate(thisBillData.get("WorkOrderDate")));
								newTable.setDateTime("PlanDate", TypeConvertor.toDate(thisBillData.get("PlanDate")));
								newTable.setDateTime("BillDate", TypeConvertor.toDate(thisBillData.get("BillDate")));
								newTable.setDateTime("InsertionTime",
										TypeConvertor.toDate(thisBillData.get("InsertionTime")));
								newTable.setNumeric("IntervalDays",
										TypeConvertor.toBigDecimal(thisBillData.get("IntervalDays")));

								// 进行更新
								DefaultContext newContext = new DefaultContext(context);
								// The stored patrol history is loaded and saved for every incoming
								// row. Only its item table can change.
								LoadData load = new LoadData("EAM_PatrolItemHistory", OID);
								Document srcDoc = load.load(newContext, null);

								// The item table is the only part of the source document this case
								// edits. Its head and steps are saved as they were loaded.
								DataTable srcDetailDT = srcDoc.get("EAM_PatrolItemHistory_Item");
								boolean isHandle = false;
								// For patrol histories, a qualifying head only gets IsHandle on
								// the mid copy. The source head fields are not updated.
								if (patrolHistoryOIDList.contains(OID)) {
									// The counter counts qualifying histories in this element.
									changeTableNumber++;
									isHandle = true;
									newTable.setString("IsHandle", "Y");
								}
								//*******************************      以下为二级明细表       **********************************
								for (int k = 0; k < jsonData.size(); k++) {
									// Step rows are copied to the mid table only. The write-back
									// below happens in the item loop.
									JSONObject tableData2 = jsonData.getJSONObject(k);
									// The step pass scans only the first element holding the step
									// key, and matches rows by SOID as the other passes do.
									boolean isDone = false;
									for (Map.Entry<String, Object> entry2 : tableData2.entrySet()) {
										String tableName2 = entry2.getKey();
										JSONArray tableDataArray2 = (JSONArray) entry2.getValue();
										
										if (!tableName2.equalsIgnoreCase("EAM_PatrolItemHistory_Step")) {
											continue;
										}
										for (Object thisData : tableDataArray2) {
											JSONObject thisDetailData = (JSONObject) thisData;
											Long thisDetailSOID = TypeConvertor.toLong(thisDetailData.get("SOID"));
											if (thisDetailSOID.equals(OID)) {
												int newIndex = newDetailTable.append();
												Long thisOID = TypeConvertor.toLong(thisDetailData.get("OID"));
												newDetailTable.setLong(newIndex, "OID", thisOID);
												newDetailTable.setLong(newIndex, "SOID",
														TypeConvertor.toLong(thisDetailData.get("SOID")));
												newDetailTable.setLong(newIndex, "POID",
														TypeConvertor.toLong(thisDetailData.get("POID")));
												newDetailTable.setLong(newIndex, "MaintainOID",
														TypeConvertor.toLong(thisDetailData.get("MaintainOID")));
												newDetailTable.setInt(newIndex, "VERID",
														TypeConvertor.toInteger(thisDetailData.get("VERID")));
												newDetailTable.setInt(newIndex, "DVERID",
														TypeConvertor.toInteger(thisDetailData.get("DVERID")));
												newDetailTable.setInt(newIndex, "Sequence",
														TypeConvertor.toInteger(thisDetailData.get("Sequence")));
												newDetailTable.setString(newIndex, "Step",
														TypeConvertor.toString(thisDetailData.get("Step")));
												newDetailTable.setString(newIndex, "Content",
														TypeConvertor.toString(thisDetailData.get("Content")));
												newDetailTable.setString(newIndex, "Standard",
														TypeConvertor.toString(thisDetailData.get("Standard")));
												newDetailTable.setString(newIndex, "Danger",
														TypeConvertor.toString(thisDetailData.get("Danger")));
												newDetailTable.setString(newIndex, "Description",
														TypeConvertor.toString(thisDetailData.get("Description")));
												newDetailTable.setString(newIndex, "FileName",
														TypeConvertor.toString(thisDetailData.get("FileName")));
												newDetailTable.setString(newIndex, "IsHandle",
														TypeConvertor.toString(thisDetailData.get("IsHandle")));
												newDetailTable.setString(newIndex, "IsSynchronize",
														TypeConvertor.toString(thisDetailData.get("IsSynchronize")));
												newDetailTable.setDateTime(newIndex, "InsertionTime",
														TypeConvertor.toDate(thisDetailData.get("InsertionTime")));
												
											}
										}
										isDone = true;
										break;
									}
									if (isDone) {
										break;
									}
								}

								// The item pass runs after the step pass and again starts from
								// element 0, so steps and items may sit in different elements.
								for (int k = 0; k < jsonData.size(); k++) {
									JSONObject tableData2 = jsonData.getJSONObject(k);
									boolean isDone = false;
									for (Map.Entry<String, Object> entry2 : tableData2.entrySet()) {
										String tableName2 = entry2.getKey();
										JSONArray tableDataArray2 = (JSONArray) entry2.getValue();
										
										if (!tableName2.equalsIgnoreCase("EAM_PatrolItemHistory_Item")) {
											continue;
										}
										for (Object thisData : tableDataArray2) {
											JSONObject thisDetailData = (JSONObject) thisData;
											Long thisDetailSOID = TypeConvertor.toLong(thisDetailData.get("SOID"));
											Long thisDetailOID = TypeConvertor.toLong(thisDetailData.get("OID"));
											// An item row belongs to this history when its SOID
											// equals the history OID.
											if (thisDetailSOID.equals(OID)) {
												int newIndex = newDetailTable2.append();
												Long thisOID = TypeConvertor.toLong(thisDetailData.get("OID"));
												newDetailTable2.setLong(newIndex, "OID", thisOID);
												newDetailTable2.setLong(newIndex, "SOID",
														TypeConvertor.toLong(thisDetailData.get("SOID")));
												newDetailTable2.setLong(newIndex, "POID",
														TypeConvertor.toLong(thisDetailData.get("POID")));
												newDetailTable2.setLong(newIndex, "MaintainOID",
														TypeConvertor.toLong(thisDetailData.get("MaintainOID")));
												newDetailTable2.setInt(newIndex, "VERID",
														TypeConvertor.toInteger(thisDetailData.get("VERID")));
												newDetailTable2.setInt(newIndex, "DVERID",
														TypeConvertor.toInteger(thisDetailData.get("DVERID")));
												newDetailTable2.setString(newIndex, "Model",
														TypeConvertor.toString(thisDetailData.get("Model")));
												newDetailTable2.setString(newIndex, "Unit",
														TypeConvertor.toString(thisDetailData.get("Unit")));
												newDetailTable2.setString(newIndex, "Code",
														TypeConvertor.toString(thisDetailData.get("Code")));
												newDetailTable2.setString(newIndex, "Name",
														TypeConvertor.toString(thisDetailData.get("Name")));
												newDetailTable2.setString(newIndex, "FileName",
														TypeConvertor.toString(thisDetailData.get("FileName")));
												newDetailTable2.setString(newIndex, "IsHandle",
														TypeConvertor.toString(thisDetailData.get("IsHandle")));
												newDetailTable2.setString(newIndex, "IsSynchronize",
														TypeConvertor.toString(thisDetailData.get("IsSynchronize")));
												newDetailTable2.setDateTime(newIndex, "InsertionTime",
														TypeConvertor.toDate(thisDetailData.get("InsertionTime")));
												newDetailTable2.setNumeric(newIndex, "Qty",
														TypeConvertor.toBigDecimal(thisDetailData.get("Qty")));
												newDetailTable2.setNumeric(newIndex, "ActualQty",
														TypeConvertor.toBigDecimal(thisDetailData.get("ActualQty")));
												// Write-back here compares item OIDs against the
												// rows of srcDetailDT and counts matches in
												// changeSecondDetailNumber.
												if (isHandle) {
													for (int j = 0; j < srcDetailDT.size(); j++) {
														
														if (srcDetailDT.getLong(j, "OID").equals(thisDetailOID)) {
															// Matches are counted in changeSecondDetailNumber,
															// which only this case raises and reports.
															changeSecondDetailNumber++;
															srcDetailDT.setNumeric(j, "ActualQty",
																	TypeConvertor.toBigDecimal(thisDetailData.get("ActualQty")));
															newDetailTable2.setString(newIndex, "IsHandle", "Y");
															newDetailTable2.setString(newIndex, "IsSynchronize", "Y");

														}
													}
												}
												
												
											}
										}
										isDone = true;
										break;
									}
									if (isDone) {
										break;
									}
								}

								DefaultContext tgtContext = new DefaultContext(context);
								SaveData save = new SaveData(dataObject, null, newDocument);
								// The mid copy is saved first, then the source history through the
								// context that loaded it.
								save.save(tgtContext);

								SaveData sa = new SaveData("EAM_PatrolItemHistory", null, srcDoc);
								sa.save(newContext);

							}
							// The messages report qualifying heads and matched stored items. Step
							// rows are copied but not counted.
							returnMessage.append(
									"巡检历史表头表：EAM_PatrolItemHistory_H 更新了" + changeTableNumber + " 条。" + "\r\n");
							returnMessage.append(
									"巡检历史表明细表（更换物料历史表）：EAM_PatrolItemHistory_Item 更新了" + changeSecondDetailNumber + " 条。" + "\r\n");
							break;

						// ********************************   END ===EAM_PatrolItemHistory_H   ************************************//

						// ********************************     EAM_PatrolRegister_H    ************************************//
						case "EAM_PatrolRegister_H":

							// The register mid document has a head table and a detail table. Both
							// are emptied before this key's rows are inserted.
							String deleteSQL9 = "delete from EAM_PatrolRegister_H_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL9);
							String deleteSQL10 = "delete from EAM_PatrolRegister_D_Mid";
							context.getDBManager().execPrepareUpdate(deleteSQL10);

							// Registers qualify by their own stored Status of 100, not through a
							// construction join.
							String SQL3 = "SELECT " + "oid " + "FROM " + "EAM_PatrolRegister_H " + "WHERE "
									+ "Status = 100 ";
							// Like the other lists, this one is built once per occurrence of the
							// key and reused for all its rows.
							DataTable dataTable4Query3 = context.getDBManager().execPrepareQuery(SQL3);
							ArrayList<Long> patrolRegisterOIDList = new ArrayList<Long>();
							for (int j = 0; j < dataTable4Query3.size(); j++) {
								patrolRegisterOIDList.add(dataTable4Query3.getLong(j, "OID"));
							}

							for (Object billData : tableDataArray) {
								JSONObject thisBillData = (JSONObject) billData;
								// Only OID is held in a local. The head fields go straight into
								// the mid head.
								Long OID = TypeConvertor.toLong(thisBillData.get("OID"));

								// 保存单据
								MidVE ve = context.getVE();
								IMetaFactory metaFactory = ve.getMetaFactory();
								MetaDataObject dataObject = metaFactory
										.getDataObject("EAM_PatrolRegister_Mid");
								Document newDocument = DocumentUtil.newDocument(dataObject);

								newDocument.setNew();
								// newDetailTable receives the register detail rows matched below
								// by SOID.
								DataTable newTable = newDocument.get("EAM_PatrolRegister_H_Mid");
								DataTable newDetailTable = newDocument.get("EAM_PatrolRegister_D_Mid");
								newTable.setLong("OID", OID);
								newTable.setLong("SOID", TypeConvertor.toLong(thisBillData.get("SOID")));
								newTable.setLong("POID", TypeConvertor.toLong(thisBillData.get("POID")));
								newTable.setLong("AlertStatusID", TypeConvertor.toLong(thisBillData.get("AlertStatusID")));
								newTable.setLong("DepartmentID", TypeConvertor.toLong(thisBillData.get("DepartmentID")));
								newTable.setLong("TeamID", TypeConvertor.toLong(thisBillData.get("TeamID")));
								newTable.setLong("EmployeeID", TypeConvertor.toLong(thisBillData.get("EmployeeID")));
								newTable.setLong("PatrolEmployeeID",
										TypeConvertor.toLong(thisBillData.get("PatrolEmployeeID")));
								newTable.setInt("VERID", TypeConvertor.toInteger(thisBillData.get("VERID")));
								newTable.setInt("DVERID", TypeConvertor.toInteger(thisBillData.get("DVERID")));
								newTable.setInt("Status", TypeConvertor.toInteger(thisBillData.get("Status")));
								newTable.setString("NO", TypeConvertor.toString(thisBillData.get("NO")));
								newTable.setString("ItemName", TypeConvertor.toString(thisBillData.get("ItemName")));
								newTable.setString("Notes", TypeConvertor.toString(thisBillData.get("Notes")));
								newTable.setString("PatrolItemNO",
										TypeConvertor.toString(thisBillData.get("PatrolItemNO")));
								newTable.setString("FileName", TypeConvertor.toString(thisBillData.get("FileName")));
								newTable.setString("IsHandle", TypeConvertor.toString(thisBillData.get("IsHandle")));
								newTable.setString("IsSynchronize",
										TypeConvertor.toString(thisBillData.get("IsSynchronize")));
								newTable.setDateTime("PreviousDate",
										TypeConvertor.toDate(thisBillData.get("PreviousDate")));
								newTable.setDateTime("EndDate", TypeConvertor.toDate(thisBillData.get("EndDate")));
								newTable.setDateTime("PlanDate", TypeConvertor.toDate(thisBillData.get("PlanDate")));
								newTable.setDateTime("BillDate", TypeConvertor.toDate(thisBillData.get("BillDate")));
								newTable.setDateTime("InsertionTime",
										TypeConvertor.toDate(thisBillData.get("InsertionTime")));
								newTable.setDateTime("StartDate", TypeConvertor.toDate(thisBillData.get("StartDate")));
								newTable.setNumeric("PlanTime",
										TypeConvertor.toBigDecimal(thisBillData.get("PlanTime")));
								newTable.setNumeric("IntervalPeriod",
										TypeConvertor.toBigDecimal(thisBillData.get("IntervalPeriod")));

								// 进行更新
								DefaultContext newContext = new DefaultContext(context);
								LoadData load = new LoadData("EAM_PatrolRegister", OID);
								Document srcDoc = load.load(newContext, null);

								DataTable srcHeadDT = srcDoc.get("EAM_PatrolRegister_H");
								DataTable srcDetailDT = srcDoc.get("EAM_PatrolRegister_D");

								// The incoming Status is read once and used twice. It is written
								// into the source head when the register qualifies, and after the
								// saves it chooses the confirm or cancel helper.
								Integer newStatus = TypeConvertor.toInteger(thisBillData.get("Status"));

								boolean isHandle = false;

								// A qualifying register takes StartDate, EndDate, Notes and the
								// incoming Status into its source head.
								if (patrolRegisterOIDList.contains(OID)) {
									// A register qualifies only if its stored Status was still 100
									// when the list was built.
									isHandle = true;
									changeTableNumber++;
									srcHeadDT.setDateTime("StartDate", TypeConvertor.toDate(thisBillData.get("StartDate")));
									srcHeadDT.setDateTime("EndDate", TypeConvertor.toDate(thisBillData.get("EndDate")));
									srcHeadDT.setString("Notes", TypeConvertor.toString(thisBillData.get("Notes")));
									// Once saved, the register carries the incoming status, for
									// example 2400. The Status 100 query of a later import no
									// longer selects it, so its fields are not written back again.
									srcHeadDT.setInt("Status", newStatus);
									newTable.setString("IsHandle", "Y");

								}
								//*******************************      以下为二级明细表       **********************************
								for (int k = 0; k < jsonData.size(); k++) {
									JSONObject tableData2 = jsonData.getJSONObject(k);
									boolean isDone = false;
									for (Map.Entry<String, Object> entry2 : tableData2.entrySet()) {
										String tableName2 = entry2.getKey();
										JSONArray tableDataArray2 = (JSONArray) entry2.getValue();
										
										if (!tableName2.equalsIgnoreCase("EAM_PatrolRegister_D")) {
											continue;
										}
										for (Object thisData : tableDataArray2) {
											JSONObject thisDetailData = (JSONObject) thisData;
											Long thisDetailSOID = TypeConvertor.toLong(thisDetailData.get("SOID"));
											Long thisDetailOID = TypeConvertor.toLong(thisDetailData.get("OID"));
											// A register detail belongs to this head when its SOID
											// equals the register OID.
											if (thisDetailSOID.equals(OID)) {
												int newIndex = newDetailTable.append();
												// The device sends Result as text. "未检查" maps to 0,
												// "符合" to 1 and "异常" to 2, and any other text stays
												// 0. The same integer goes to both the mid row and
												// the matched source row.
												String thisResultString = TypeConvertor
														.toString(thisDetailData.get("Result"));
												// thisResult starts at 0, so text that matches none
												// of the three values ends up as 0.
												int thisResult = 0;
												if (thisResultString.equals("未检查")) {
													thisResult = 0;
												} else if (thisResultString.equals("符合")) {
													thisResult = 1;
												} else if (thisResultString.equals("异常")) {
													thisResult = 2;
												}
												Long thisOID = TypeConvertor.toLong(thisDetailData.get("OID"));
												newDetailTable.setLong(newIndex, "OID", thisOID);
												newDetailTable.setLong(newIndex, "SOID",
														TypeConvertor.toLong(thisDetailData.get("SOID")));
												newDetailTable.setLong(newIndex, "POID",
														TypeConvertor.toLong(thisDetailData.get("POID")));
												newDetailTable.setLong(newIndex, "PositionID",
														TypeConvertor.toLong(thisDetailData.get("PositionID")));
												newDetailTable.setLong(newIndex, "ProductPositionID",
														TypeConvertor.toLong(thisDetailData.get("ProductPositionID")));
												// The mid row gets the mapped integer, not the
												// incoming text.
												newDetailTable.setInt(newIndex, "Result", thisResult);
												newDetailTable.setInt(newIndex, "VERID",
														TypeConvertor.toInteger(thisDetailData.get("VERID")));
												newDetailTable.setInt(newIndex, "DVERID",
														TypeConvertor.toInteger(thisDetailData.get("DVERID")));
												newDetailTable.setInt(newIndex, "Sequence",
														TypeConvertor.toInteger(thisDetailData.get("Sequence")));
												newDetailTable.setString(newIndex, "AssetCardNO",
														TypeConvertor.toString(thisDetailData.get("AssetCardNO")));
												newDetailTable.setString(newIndex, "AssetCardName",
														TypeConvertor.toString(thisDetailData.get("AssetCardName")));
												newDetailTable.setString(newIndex, "Item",
														TypeConvertor.toString(thisDetailData.get("Item")));
												newDetailTable.setString(newIndex, "Part",
														TypeConvertor.toString(thisDetailData.get("Part")));
												newDetailTable.setString(newIndex, "Standard",
														TypeConvertor.toString(thisDetailData.get("Standard")));
												newDetailTable.setString(newIndex, "FileName",
														TypeConvertor.toString(thisDetailData.get("FileName")));
												newDetailTable.setString(newIndex, "IsHandle",
														TypeConvertor.toString(thisDetailData.get("IsHandle")));
												newDetailTable.setString(newIndex, "IsSynchronize",
														TypeConvertor.toString(thisDetailData.get("IsSynchronize")));
												newDetailTable.setString(newIndex, "Abnormal",
														TypeConvertor.toString(thisDetailData.get("Abnormal")));
												newDetailTable.setString(newIndex, "Tool",
														TypeConvertor.toString(thisDetailData.get("Tool")));
												newDetailTable.setDateTime(newIndex, "InsertionTime",
														TypeConvertor.toDate(thisDetailData.get("InsertionTime")));


												// Only Result and Abnormal are written back into
												// existing detail rows. Matches here are not counted
												// in any message.
												if (isHandle) {
													// As in the other cases, the stored rows are scanned
													// in full for each matching incoming detail.
													for (int j = 0; j < srcDetailDT.size(); j++) {
														
														if (srcDetailDT.getLong(j, "OID").equals(thisDetailOID)) {
															// The stored detail row receives the same mapped
															// integer as the mid row.
															srcDetailDT.setInt(j, "Result", thisResult);
															srcDetailDT.setString(j, "Abnormal",
																	TypeConvertor.toString(thisDetailData.get("Abnormal")));
															newDetailTable.setString(newIndex, "IsHandle", "Y");
															newDetailTable.setString(newIndex, "IsSynchronize", "Y");

														}
													}
												}
												
												
											}
										}
										isDone = true;
										break;
									}

									if (isDone) {
										break;
									}
								}

								DefaultContext tgtContext = new DefaultContext(context);
								SaveData save = new SaveData(dataObject, null, newDocument);
								// The mid copy is saved first, then the source register.
								save.save(tgtContext);
								// The register source document is saved before the confirm or
								// cancel helper runs.
								SaveData sa = new SaveData("EAM_PatrolRegister", null, srcDoc);
								sa.save(newContext);
								// This branch runs on the incoming Status alone, whether or not
								// isHandle matched. Both helpers reload the register from storage
								// after srcDoc is saved, so they read the EndDate set above. Both
								// helpers commit.
								if (newStatus.equals(2400) || newStatus.equals(2500) ) {
									// Both helpers receive newContext, the context that loaded and
									// saved the register. workFinish above is called with a fresh
									// derived context instead.
									ConfirmationFunction(newContext,OID);
								} else if (newStatus.equals(2600)) {
									// Status 2600 selects CancelFunction. Any other status,
									// including 100, calls neither helper.
									CancelFunction(newContext,OID);
								}

							}
							// For registers, only the count of qualifying heads is reported.
							returnMessage.append("巡检登记表头表：EAM_PatrolRegister_H 更新了" + changeTableNumber + " 条。" + "\r\n");
							break;

						// ********************************    END ===EAM_PatrolRegister_H   ************************************//

						//********************************    EAM_Remain_H    ************************************//
						case "EAM_Remain_H":
							
							String deleteSQL11 = "delete from EAM_Remain_His_H_Mid";
							// Only the head mid table exists for remain records, so only that
							// table is emptied.
							context.getDBManager().execPrepareUpdate(deleteSQL11);

							for (Object billData : tableDataArray) {
								// isEdit starts true. It turns false only when the incoming OID is
								// missing or zero.
								boolean isEdit = true;
								JSONObject thisBillData = (JSONObject) billData;
								Long OID = TypeConvertor.toLong(thisBillData.get("OID"));
								 // A missing or zero OID marks a record created on the device. It
								 // gets a fresh OID and takes the insert branch. Any other OID is
								 // loaded and overwritten in place.
								 if(OID == null || OID.equals(0L)) {
									// The OID returned by applyNewOID is used for the mid copy and
									// for the new history record, so both carry the same OID and
									// SOID.
									OID = context.applyNewOID();
									isEdit = false;
								}

								// 保存单据
								MidVE ve = context.getVE();
								IMetaFactory metaFactory = ve.getMetaFactory();
								MetaDataObject dataObject = metaFactory
										.getDataObject("EAM_Remain_His_Mid");
								Document newDocument = DocumentUtil.newDocument(dataObject);

								newDocument.setNew();
								DataTable newTable = newDocument.get("EAM_Remain_His_H_Mid");
								newTable.setLong("OID", OID);
								// SOID is forced equal to OID here, for both edited and new
								// records, instead of being copied from the JSON.
								newTable.setLong("SOID", OID);
								// POID on the mid copy comes from the incoming row, while a new
								// history record below gets POID 0.
								newTable.setLong("POID", TypeConvertor.toLong(thisBillData.get("POID")));
								newTable.setLong("SrcBillOID", TypeConvertor.toLong(thisBillData.get("SrcBillOID")));
								newTable.setLong("DepartmentID", TypeConvertor.toLong(thisBillData.get("DepartmentID")));
								newTable.setLong("TeamID", TypeConvertor.toLong(thisBillData.get("TeamID")));
								newTable.setLong("EmployeeID", TypeConvertor.toLong(thisBillData.get("EmployeeID")));
								newTable.setLong("PositionID", TypeConvertor.toLong(thisBillData.get("PositionID")));
								newTable.setLong("ProductPositionID", TypeConvertor.toLong(thisBillData.get("ProductPositionID")));
								newTable.setLong("AssetCardOID", TypeConvertor.toLong(thisBillData.get("AssetCardOID")));
								newTable.setLong("WorkOrderTypeID", TypeConvertor.toLong(thisBillData.get("WorkOrderTypeID")));
								newTable.setLong("WorkOrderStatusID", TypeConvertor.toLong(thisBillData.get("WorkOrderStatusID")));
								newTable.setLong("MaintainStatusID", TypeConvertor.toLong(thisBillData.get("MaintainStatusID")));
								newTable.setLong("RemainCauseID", TypeConvertor.toLong(thisBillData.get("RemainCauseID")));
								newTable.setLong("ConstructionAssignOID", TypeConvertor.toLong(thisBillData.get("ConstructionAssignOID")));
								newTable.setLong("ConstructionAssignDtlOID", TypeConvertor.toLong(thisBillData.get("ConstructionAssignDtlOID")));
								newTable.setLong("MobileID", TypeConvertor.toLong(thisBillData.get("MobileID")));

								newTable.setInt("VERID", TypeConvertor.toInteger(thisBillData.get("VERID")));
								newTable.setInt("DVERID", TypeConvertor.toInteger(thisBillData.get("DVERID")));
								newTable.setInt("Status", TypeConvertor.toInteger(thisBillData.get("Status")));
								newTable.setInt("IsMobile", TypeConvertor.toInteger(thisBillData.get("IsMobile")));

								newTable.setString("NO", TypeConvertor.toString(thisBillData.get("NO")));
								newTable.setString("SourceType",TypeConvertor.toString(thisBillData.get("SourceType")));
								newTable.setString("SourceInitType", TypeConvertor.toString(thisBillData.get("SourceInitType")));
								// SrcWorkOrderTypeID and SrcDtlOID are written as strings on the
								// mid copy. The history head receives SrcDtlOID through setLong.
								newTable.setString("SrcWorkOrderTypeID", TypeConvertor.toString(thisBillData.get("SrcWorkOrderTypeID")));
								newTable.setString("SrcNo",TypeConvertor.toString(thisBillData.get("SrcNo")));
								newTable.setString("SrcDtlOID", TypeConvertor.toString(thisBillData.get("SrcDtlOID")));
								newTable.setString("Content", TypeConvertor.toString(thisBillData.get("Content")));
								newTable.setString("ConstructionAssignNO", TypeConvertor.toString(thisBillData.get("ConstructionAssignNO")));
								newTable.setString("EquipmentNo",TypeConvertor.toString(thisBillData.get("EquipmentNo")));
								newTable.setDateTime("BillDate", TypeConvertor.toDate(thisBillData.get("BillDate")));
								newTable.setDateTime("ConstructionAssignDate", TypeConvertor.toDate(thisBillData.get("ConstructionAssignDate")));
								
								// 保存单据
								DefaultContext tgtContext = new DefaultContext(context);
								SaveData save = new SaveData(dataObject, null, newDocument);
								// The mid copy is saved through its own derived context.
								save.save(tgtContext);
								// The mid copy is saved before the branch, so it is stored even if
								// the load or save of the history document fails afterwards.
								if(isEdit) {
									//修改
									DefaultContext newContext = new DefaultContext(context);
									// The stored remain history is loaded by the incoming OID.
									// Every head field is then overwritten from the incoming row,
									// including VERID, DVERID and Status.
									LoadData load = new LoadData("EAM_Remain_History", OID);
									Document srcDoc = load.load(newContext, null);

									DataTable srcHeadDT = srcDoc.get("EAM_Remain_H");
									
									// The counter is raised for each edited record before its
									// fields are written, whatever the values. Three edits and two
									// new records in one array report 5.
									changeTableNumber++;
									srcHeadDT.setLong("SrcBillOID", TypeConvertor.toLong(thisBillData.get("SrcBillOID")));
									srcHeadDT.setLong("DepartmentID", TypeConvertor.toLong(thisBillData.get("DepartmentID")));
									srcHeadDT.setLong("TeamID", TypeConvertor.toLong(thisBillData.get("TeamID")));
									srcHeadDT.setLong("EmployeeID", TypeConvertor.toLong(thisBillData.get("EmployeeID")));
									srcHeadDT.setLong("PositionID", TypeConvertor.toLong(thisBillData.get("PositionID")));
									srcHeadDT.setLong("ProductPositionID", TypeConvertor.toLong(thisBillData.get("ProductPositionID")));
									srcHeadDT.setLong("AssetCardOID", TypeConvertor.toLong(thisBillData.get("AssetCardOID")));
									srcHeadDT.setLong("WorkOrderTypeID", TypeConvertor.toLong(thisBillData.get("WorkOrderTypeID")));
									srcHeadDT.setLong("WorkOrderStatusID", TypeConvertor.toLong(thisBillData.get("WorkOrderStatusID")));
									srcHeadDT.setLong("MaintainStatusID", TypeConvertor.toLong(thisBillData.get("MaintainStatusID")));
									srcHeadDT.setLong("RemainCauseID", TypeConvertor.toLong(thisBillData.get("RemainCauseID")));
									srcHeadDT.setLong("ConstructionAssignOID", TypeConvertor.toLong(thisBillData.get("ConstructionAssignOID")));
									srcHeadDT.setLong("ConstructionAssignDtlOID", TypeConvertor.toLong(thisBillData.get("ConstructionAssignDtlOID")));
									srcHeadDT.setLong("MobileID", TypeConvertor.toLong(thisBillData.get("MobileID")));

									srcHeadDT.setInt("VERID", TypeConvertor.toInteger(thisBillData.get("VERID")));
									srcHeadDT.setInt("DVERID", TypeConvertor.toInteger(thisBillData.get("DVERID")));
									srcHeadDT.setInt("Status", TypeConvertor.toInteger(thisBillData.get("Status")));
									srcHeadDT.setInt("IsMobile", TypeConvertor.toInteger(thisBillData.get("IsMobile")));

									srcHeadDT.setString("NO", TypeConvertor.toString(thisBillData.get("NO")));
									srcHeadDT.setString("SourceType",TypeConvertor.toString(thisBillData.get("SourceType")));
									srcHeadDT.setString("SourceInitType", TypeConvertor.toString(thisBillData.get("SourceInitType")));
									srcHeadDT.setString("SrcWorkOrderTypeID", TypeConvertor.toString(thisBillData.get("SrcWorkOrderTypeID")));
									srcHeadDT.setString("SrcNo",TypeConvertor.toString(thisBillData.get("SrcNo")));
									srcHeadDT.setLong("SrcDtlOID", TypeConvertor.toLong(thisBillData.get("SrcDtlOID")));
									srcHeadDT.setString("Content", TypeConvertor.toString(thisBillData.get("Content")));
									srcHeadDT.setString("ConstructionAssignNO", TypeConvertor.toString(thisBillData.get("ConstructionAssignNO")));
									srcHeadDT.setString("EquipmentNo",TypeConvertor.toString(thisBillData.get("EquipmentNo")));
									srcHeadDT.setDateTime("BillDate", TypeConvertor.toDate(thisBillData.get("BillDate")));
									srcHeadDT.setDateTime("ConstructionAssignDate", TypeConvertor.toDate(thisBillData.get("ConstructionAssignDate")));

									SaveData sa = new SaveData("EAM_Remain_History", null, srcDoc);
									// The edited history is saved through the context that loaded
									// it.
									sa.save(newContext);
								}else if(!isEdit) {
									//新增
									DefaultContext newContext = new DefaultContext(context);
									// New history records get POID 0 and take OID and SOID from
									// the OID applied above. VERID and DVERID are not set on this
									// path.
									IMetaFactory newMetaFactory = context.getVE().getMetaFactory();
									// The new history document is built from metadata instead of
									// being loaded, because no stored record exists for the
									// applied OID.
									MetaDataObject newDataObject = newMetaFactory.getDataObject("EAM_Remain_History");
									Document newDoc4EAM_Remain_History = DocumentUtil.newDocument(newDataObject);
									
									newDoc4EAM_Remain_History.setNew();
									DataTable newDT4Remain_H = newDoc4EAM_Remain_History.get("EAM_Remain_H");
									newDT4Remain_H.setLong("OID", OID);
									newDT4Remain_H.setLong("SOID", OID);
									// POID is fixed at 0 for records created from the device.
									newDT4Remain_H.setLong("POID", 0L);

									newDT4Remain_H.setLong("SrcBillOID", TypeConvertor.toLong(thisBillData.get("SrcBillOID")));
									newDT4Remain_H.setLong("DepartmentID", TypeConvertor.toLong(thisBillData.get("DepartmentID")));
									newDT4Remain_H.setLong("TeamID", TypeConvertor.toLong(thisBillData.get("TeamID")));
									newDT4Remain_H.setLong("EmployeeID", TypeConvertor.toLong(thisBillData.get("EmployeeID")));
									newDT4Remain_H.setLong("PositionID", TypeConvertor.toLong(thisBillData.get("PositionID")));
									newDT4Remain_H.setLong("ProductPositionID", TypeConvertor.toLong(thisBillData.get("ProductPositionID")));
									newDT4Remain_H.setLong("AssetCardOID", TypeConvertor.toLong(thisBillData.get("AssetCardOID")));
									newDT4Remain_H.setLong("WorkOrderTypeID", TypeConvertor.toLong(thisBillData.get("WorkOrderTypeID")));
									newDT4Remain_H.setLong("WorkOrderStatusID", TypeConvertor.toLong(thisBillData.get("WorkOrderStatusID")));
									newDT4Remain_H.setLong("MaintainStatusID", TypeConvertor.toLong(thisBillData.get("MaintainStatusID")));
									newDT4Remain_H.setLong("RemainCauseID", TypeConvertor.toLong(thisBillData.get("RemainCauseID")));
									newDT4Remain_H.setLong("ConstructionAssignOID", TypeConvertor.toLong(thisBillData.get("ConstructionAssignOID")));
									newDT4Remain_H.setLong("ConstructionAssignDtlOID", TypeConvertor.toLong(thisBillData.get("ConstructionAssignDtlOID")));
									newDT4Remain_H.setLong("MobileID", TypeConvertor.toLong(thisBillData.get("MobileID")));

									newDT4Remain_H.setInt("Status", TypeConvertor.toInteger(thisBillData.get("Status")));
									newDT4Remain_H.setInt("IsMobile", TypeConvertor.toInteger(thisBillData.get("IsMobile")));

									newDT4Remain_H.setString("NO", TypeConvertor.toString(thisBillData.get("NO")));
									newDT4Remain_H.setString("SourceType",TypeConvertor.toString(thisBillData.get("SourceType")));
									newDT4Remain_H.setString("SourceInitType", TypeConvertor.toString(thisBillData.get("SourceInitType")));
									newDT4Remain_H.setString("SrcWorkOrderTypeID", TypeConvertor.toString(thisBillData.get("SrcWorkOrderTypeID")));
									newDT4Remain_H.setString("SrcNo",TypeConvertor.toString(thisBillData.get("SrcNo")));
									newDT4Remain_H.setLong("SrcDtlOID", TypeConvertor.toLong(thisBillData.get("SrcDtlOID")));
									newDT4Remain_H.setString("Content", TypeConvertor.toString(thisBillData.get("Content")));
									newDT4Remain_H.setString("ConstructionAssignNO", TypeConvertor.toString(thisBillData.get("ConstructionAssignNO")));
									newDT4Remain_H.setString("EquipmentNo",TypeConvertor.toString(thisBillData.get("EquipmentNo")));
									newDT4Remain_H.setDateTime("BillDate", TypeConvertor.toDate(thisBillData.get("BillDate")));
									newDT4Remain_H.setDateTime("ConstructionAssignDate", TypeConvertor.toDate(thisBillData.get("ConstructionAssignDate")));
									
									SaveData newSave = new SaveData(newDataObject, null, newDoc4EAM_Remain_History);
									// The new record is saved through newContext, which is created
									// only for this insert.
									newSave.save(newContext);
									// The counter is raised only after the save returns, so a
									// failing insert throws before it is counted.
									changeTableNumber++;
								}
								
							}
							// One count covers both edited and inserted remain records.
							returnMessage.append("遗留工单头表：EAM_Remain_H 更新了" + changeTableNumber + " 条。" + "\r\n");
							break;

						// ********************************    END ===EAM_Remain_H    ************************************//
							
						}
					}
				}
			} else {
				// A malformed file only adds this message. The loop continues with the next file.
				returnMessage.append("JSON文件： " + jsonFile.getName() + " 格式与预设有误，该文件读取失败！！" + "\r\n");
			}

		}
		// The success line depends only on whether any .json file was found. It is appended even
		// when some files were reported as malformed.
		if (jsonFilePathArrayList.size() > 0) {
			returnMessage.append("数据同步成功！！" + "\r\n");
		} else if (jsonFilePathArrayList.size() <= 0) {
			// A list cannot have a negative size, so this branch covers exactly the case where
			// decompress found no .json entry.
			returnMessage.append("该文件包不含任何JSON文件，请确认！" + "\r\n");
		}
		// The buffer passed in is returned, with this call's lines appended after whatever it
		// already held.
		return returnMessage;
	}

	/**
	 * Applies completion to every pushed detail row of one construction, according to its
	 * SourceType. Then it moves open remain records, those in Status 100, that reference this
	 * construction to 2400, and commits.
	 */
	public static void workFinish(DefaultContext context,Long thisOID) throws Throwable {
		// The construction is loaded through its own derived context, so it reflects what
		// importFile saved just before the call.
		DefaultContext thisNewContext = new DefaultContext(context);
		LoadData newLoad = new LoadData("EAM_ConstructionAssign", thisOID);
		Document document = newLoad.load(thisNewContext, null);
		// The head supplies the No used in the OVERHAUL branch and in the remain update at the
		// end. It also supplies the BillDate used in the OVERHAUL branch.
		DataTable head = document.get("EAM_ConstructionAssign_H");
		DataTable detail = document.get("EAM_ConstructionAssign_D");

		// dbManager serves the status lookups. The remain update at the end takes the manager from
		// context again and commits it.
		IDBManager dbManager = context.getDBManager();
		// The cursor must start at the first row because the loop below advances with next until
		// isValid turns false.
		detail.first();
		// Both repair codes are fetched into one table. The branches below compare a detail's
		// MaintainStatusID against its rows 0 and 1.
		String repairSql = "select oid from EAM_MaintainStatus_H where code='20_REPAIRED' or code='30_PARTIALREPAIRED'";
		DataTable repair = dbManager.execPrepareQuery(repairSql);
		// The NORMAL alert status OID is looked up once per call and reused for every repaired
		// row.
		String alertSql = "select oid from EAM_AlertStatus_H where code='NORMAL'";
		// getLong(0) reads the first column of the current row. The code takes it as the NORMAL
		// alert status OID.
		Long alert = dbManager.execPrepareQuery(alertSql).getLong(0);
		// The loop walks every detail row of the loaded construction, not only the rows the import
		// matched. Each pushed row with a recognised source type is completed again on every call.
		while (detail.isValid()) {
			// 明细是否推送
			int isPush = detail.getInt("IsPush");

			// Rows with IsPush other than 1 are skipped entirely and only advance the cursor.
			if (isPush == 1) {
				// 来源单据类型
				String srcType = detail.getString("SourceType");
				// 来源单据单头单身标识
				String srcInitType = detail.getString("SourceInitType");

				// MAINTAIN rows require srcInitType to equal whatever TypeConvertor.toString
				// returns for null. The OVERHAUL branch below takes a blank or null init type.
				if (srcType.equals("MAINTAIN") && TypeConvertor.toString(null).equals(srcInitType)) {
					// 保养历史
					DefaultContext newContext = new DefaultContext(context);
					// The detail's SrcOID names the keep-item history to complete.
					LoadData load = new LoadData("EAM_KeepItem_History", detail.getLong("SrcOID"));
					Document srcDoc = load.load(newContext, null);
					DataTable IEHistory = srcDoc.get("EAM_ItemEquip_History");

					// The FINISHED status OID is queried again for every matching detail row.
					IEHistory.setLong("WorkOrderStatusID", dbManager
							.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'")
							.getLong(0));
					// The history takes the detail's MaintainStatusID, which importFile wrote into
					// the stored detail row when the OIDs matched.
					IEHistory.setLong("MaintainStatusID", detail.getLong("MaintainStatusID"));

					// 表记登记单
					MidVE ve = context.getVE();
					IMetaFactory metaFactory = ve.getMetaFactory();
					MetaDataObject newMetaDataObject = metaFactory
							.getDataObject("EAM_MeterRegister");
					Document newDoc = DocumentUtil.newDocument(newMetaDataObject);
					newDoc.setNew();
					// A new meter register is created for each completed MAINTAIN detail and
					// filled from the history's reading fields.
					DataTable MRHead = newDoc.get("EAM_MeterRegister_H");
					// Each completed MAINTAIN row creates a new meter register with its own
					// applied OID. OID and SOID are equal here. The same reading is written as
					// both the current and the last reading.
					Long thisNewOID = context.applyNewOID();
					MRHead.setLong("OID",thisNewOID);
					MRHead.setLong("SOID",thisNewOID);
					MRHead.setLong("MeterID",IEHistory.getLong("MeterID"));
					MRHead.setDateTime("ReadingTime",IEHistory.getDateTime("ReadingTime"));
					// CurrentMeter is read as a string and stored as the register's CurrentReading
					// and also as its LastReading.
					MRHead.setString("CurrentReading",IEHistory.getString("CurrentMeter"));
					MRHead.setNumeric("PreviousQty",IEHistory.getNumeric("PreviousQty"));
					MRHead.setNumeric("CumulativeReading",IEHistory.getNumeric("CumulativeReading"));
					MRHead.setInt("SrcType",IEHistory.getInt("ConstructionAssignSrcType"));
					MRHead.setString("ConstructionNo",IEHistory.getString("ConstructionNO"));
					MRHead.setDateTime("LastReadingTime",IEHistory.getDateTime("ReadingTime"));
					MRHead.setString("LastReading",IEHistory.getString("CurrentMeter"));
					DefaultContext MRContext = new DefaultContext(context);
					SaveData newSave = new SaveData(newMetaDataObject, null,newDoc);
					// The meter register is saved before the item equipment is updated. Its OID
					// therefore already belongs to a saved record when IEDetail stores it as
					// MeterRegisterOID.
					newSave.save(MRContext);
					
					DefaultContext IEContext = new DefaultContext(context);
					// SrcOIDD names the item-equipment document. The row to update inside it is
					// the one whose OID equals SourceDetailID.
					LoadData IEload = new LoadData("EAM_ItemEquip", detail.getLong("SrcOIDD"));
					// The item equipment document is loaded through its own derived context and
					// saved through the same one.
					Document IEDoc = IEload.load(IEContext, null);
					DataTable IEDetail = IEDoc.get("EAM_ItemEquip_D");
					// Both repair codes are matched by comparing against rows 0 and 1 of repair,
					// so both codes are expected to exist. Row order does not matter because both
					// rows are checked.
					if (detail.getLong("MaintainStatusID").compareTo(repair.getLong(0, "oid")) == 0
							|| detail.getLong("MaintainStatusID").compareTo(repair.getLong(1, "oid")) == 0){
						IEDetail.first();
						while (IEDetail.isValid()) {
							// Long.compareTo returns 0 on equal values, so this is a value
							// comparison of the row OID with SourceDetailID.
							if(IEDetail.getLong("OID").compareTo(detail.getLong("SourceDetailID")) == 0){
								IEDetail.setLong("CalendarAlertStatusID",alert);
								IEDetail.setLong("MeterAlertStatusID",alert);
								IEDetail.setLong("YieldAlertStatusID",alert);
								IEDetail.setDateTime("PreviousDate",IEHistory.getDateTime("CurrentDate"));
								IEDetail.setString("PreviousMeter",IEHistory.getString("CurrentMeter"));
								IEDetail.setNumeric("PreviousYield",IEHistory.getNumeric("CurrentYield"));
								// With a repair status the three intervals restart at 0, and the
								// previous values take the history's current date, meter and
								// yield.
								IEDetail.setNumeric("CalendarInterval",TypeConvertor.toBigDecimal(0));
								IEDetail.setNumeric("MeterInterval",TypeConvertor.toBigDecimal(0));
								IEDetail.setNumeric("YieldInterval",TypeConvertor.toBigDecimal(0));
								// MRHead's OID is thisNewOID, so the equipment row points at the
								// meter register created above.
								IEDetail.setLong("MeterRegisterOID",MRHead.getLong("OID"));
								IEDetail.setDateTime("ReadingTime",MRHead.getDateTime("ReadingTime"));
								// This loop stops at the first matching row. The non-repair loop
								// below keeps walking and updates every row whose OID matches
								// SourceDetailID.
								break;
							}else{
								IEDetail.next();
							}
						}
					}else {
						// When the status is not one of the repair codes, only the alert statuses
						// are copied from the history. Previous values and intervals stay as
						// stored.
						IEDetail.first();
						while (IEDetail.isValid()) {
							if(IEDetail.getLong("OID").compareTo(detail.getLong("SourceDetailID")) == 0){
								IEDetail.setLong("CalendarAlertStatusID",IEHistory.getLong("CalendarAlertStatusID"));
								IEDetail.setLong("MeterAlertStatusID",IEHistory.getLong("MeterAlertStatusID"));
								IEDetail.setLong("YieldAlertStatusID",IEHistory.getLong("YieldAlertStatusID"));
							}
							// The cursor moves on after every row, matched or not, so all rows are
							// visited.
							IEDetail.next();
						}
					}
					SaveData IESave = new SaveData("EAM_ItemEquip", null,IEDoc);
					// The save order for a MAINTAIN row is: meter register, then item equipment,
					// then the keep-item history.
					IESave.save(IEContext);
					
					SaveData save = new SaveData("EAM_KeepItem_History", null, srcDoc);
					save.save(newContext);
				} else if ("OVERHAUL".equals(srcType) && TypeConvertor.toString(null).equals(TypeConvertor.toString(srcInitType))) {
					// For OVERHAUL rows, the associated device is found by EquipDtlOID inside the
					// maintain item named by SrcOIDD. WorkOrderNO and WorkOrderDate come from the
					// construction head.
					DefaultContext newContext = new DefaultContext(context);
					// The detail's SrcOID names the patrol history to complete for an OVERHAUL
					// row.
					LoadData load = new LoadData("EAM_PatrolItemHistory", detail.getLong("SrcOID"));
					Document srcDoc = load.load(newContext, null);
					DataTable PIHistory = srcDoc.get("EAM_PatrolItemHistory_H");
					PIHistory.setLong("WorkOrderStatusID", dbManager
							.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'")
							.getLong(0));
					PIHistory.setLong("MaintainStatusID", detail.getLong("MaintainStatusID"));
					
					DefaultContext MIContext = new DefaultContext(context);
					// SrcOIDD names the maintain item whose associated-devices table is searched.
					LoadData MIload = new LoadData("EAM_MaintainItem", detail.getLong("SrcOIDD"));
					Document MIDoc = MIload.load(MIContext, null);
					DataTable MIDetail = MIDoc.get("EAM_AssociateDevices");
					// The cursor is rewound so the search starts from the first associated device.
					MIDetail.first();
					while (MIDetail.isValid()) {
						// Only the first matching row is updated. The loop breaks on the match.
						if(MIDetail.getLong("OID").compareTo(detail.getLong("EquipDtlOID")) ==0){
							if (detail.getLong("MaintainStatusID").compareTo(repair.getLong(0, "oid")) == 0
									|| detail.getLong("MaintainStatusID").compareTo(repair.getLong(1, "oid")) == 0){
								// With a repair status the device alert becomes NORMAL. Otherwise
								// it takes the alert status stored on the patrol history.
								MIDetail.setLong("AlertStatusID",alert);
							}else {
								MIDetail.setLong("AlertStatusID",PIHistory.getLong("AlertStatusID"));
							}
							// The device row takes the construction's No and BillDate, and the
							// detail's MaintainStatusID.
							MIDetail.setString("WorkOrderNO", head.getString("No"));
							MIDetail.setDateTime("WorkOrderDate", head.getDateTime("BillDate"));
							MIDetail.setLong("MaintainStatusID", detail.getLong("MaintainStatusID"));
							break;
						}else {
							MIDetail.next();
						}
					}
					SaveData MISave = new SaveData("EAM_MaintainItem", null, MIDoc);
					// The maintain item is saved before the patrol history, each through the
					// context that loaded it.
					MISave.save(MIContext);
					
					SaveData save = new SaveData("EAM_PatrolItemHistory", null, srcDoc);
					save.save(newContext);
				}else if ("REMAIN".equals(srcType) && TypeConvertor.toString(null).equals(srcInitType)) {
					// REMAIN rows only get the FINISHED work-order status and the detail's
					// MaintainStatusID. No other document is touched.
					DefaultContext newContext = new DefaultContext(context);
					// The detail's SrcOID names the remain history record for a REMAIN row.
					LoadData load = new LoadData("EAM_Remain_History", detail.getLong("SrcOID"));
					Document srcDoc = load.load(newContext, null);
					DataTable RHistory = srcDoc.get("EAM_Remain_H");
					RHistory.setLong("WorkOrderStatusID", dbManager
							.execPrepareQuery("select oid from EAM_WorkOrderStatus_H where code='FINISHED'")
							.getLong(0));
					RHistory.setLong("MaintainStatusID", detail.getLong("MaintainStatusID"));
					SaveData RSave = new SaveData("EAM_Remain_History", null, srcDoc);
					RSave.save(newContext);
				}
					
				

			}
			// next is called once per pass for every detail row, pushed or not, and this is what
			// lets isValid end the loop.
			detail.next();
		}
		// The construction's No and OID form the SrcNo and SrcBillOID pair that identifies the
		// remain records raised from it.
		String no = head.getString("No");
		IDBManager db = context.getDBManager();
		// The filter on Status 100 makes this repeatable. Remain records already moved to another
		// status are left alone.
		String sql = "update EAM_Remain_H set Status=2400 where SrcNo=? and SrcBillOID=? and Status=100";
		db.execPrepareUpdate(sql, no, thisOID);
		// The commit comes after all document saves of this call and after the remain update.
		db.commit();
	}

	/**
	 * Called for registers whose incoming Status is 2400 or 2500. It resets the linked patrol
	 * item's alert to NORMAL, sets its PreviousDate to the register EndDate and zeroes
	 * IntervalPeriod. Then it moves linked remain records from Status 100 to 2400 and commits.
	 */
	public static void ConfirmationFunction(DefaultContext context,Long thisOID) throws Throwable {
		
		DefaultContext thisNewContext = new DefaultContext(context);
		LoadData newLoad = new LoadData("EAM_PatrolRegister", thisOID);
		// The register is loaded from storage, so the method reads the EndDate, PatrolItemNO, NO
		// and OID that importFile saved just before.
		Document document = newLoad.load(thisNewContext, null);
		DataTable dataTable = document.get("EAM_PatrolRegister_H");

		String sql = "select OID from EAM_PatrolItem_H where No=?";
		String alertSql = "select OID from EAM_AlertStatus_H where Code=?";
		IDBManager idbManager = context.getDBManager();
		// The NORMAL lookup runs even when PatrolItemNO is empty. Its result is used only when a
		// patrol item is found.
		DataTable normalAlertDT = idbManager.execPrepareQuery(alertSql, "NORMAL");
		// The patrol item is looked up by number. When PatrolItemNO is empty, only the remain
		// update below runs.
		if (!dataTable.getString("PatrolItemNO").equals("")) {
			DefaultContext newContext = new DefaultContext(context);
			// The patrol item is found by the number stored on the register, through a
			// parameterised query.
			DataTable patrolItemDT = idbManager.execPrepareQuery(sql, dataTable.getString("PatrolItemNO"));
			// With no patrol item found, the update is skipped instead of loading an OID from an
			// empty table.
			if(patrolItemDT.size() > 0) {
				LoadData load = new LoadData("EAM_PatrolItem", patrolItemDT.getLong("OID"));
				Document srcDoc = load.load(newContext, null);
				DataTable srcHeadDT = srcDoc.get("EAM_PatrolItem_H");
				// PreviousDate takes the register's stored EndDate. importFile copied that value
				// from the incoming row when the register qualified.
				srcHeadDT.setDateTime("PreviousDate", dataTable.getDateTime("EndDate"));
				srcHeadDT.setLong("AlertStatusID", normalAlertDT.getLong("OID"));
				srcHeadDT.setNumeric("IntervalPeriod", TypeConvertor.toBigDecimal(0));
				SaveData save = new SaveData("EAM_MaintainItem", null, srcDoc);
				// The patrol item document is saved through the context that loaded it.
				save.save(newContext);
			}
		}
		// The remain update is keyed on the register's stored NO and OID, the same SrcNo and
		// SrcBillOID pair that workFinish uses for constructions.
		long oid = dataTable.getLong("OID");
		String no = dataTable.getString("NO");
		IDBManager db = context.getDBManager();
		String sql2 = "update EAM_Remain_H set Status=2400 where SrcNo=? and SrcBillOID=? and Status=100";
		// The update binds the register NO as SrcNo and the register OID as SrcBillOID. Only
		// remain records still at Status 100 move to 2400.
		db.execPrepareUpdate(sql2, no, oid);
		// The commit follows the patrol item save and the remain update.
		db.commit();
	}
	

	/**
	 * Called for registers whose incoming Status is 2600. It copies the register's stored
	 * AlertStatusID onto the linked patrol item. Then it moves linked remain records from Status
	 * 100 to 2600 and commits.
	 */
	public static void CancelFunction(DefaultContext context,Long thisOID) throws Throwable {
		
		DefaultContext thisNewContext = new DefaultContext(context);
		LoadData newLoad = new LoadData("EAM_PatrolRegister", thisOID);
		// The register is loaded from storage, after importFile has saved it.
		Document document = newLoad.load(thisNewContext, null);
		DataTable dataTable = document.get("EAM_PatrolRegister_H");
		
		String sql = "select OID from EAM_PatrolItem_H where No=?";
		IDBManager idbManager = context.getDBManager();
		// An empty PatrolItemNO skips straight to the remain update.
		if (!dataTable.getString("PatrolItemNO").equals("")) {
			DefaultContext newContext = new DefaultContext(context);
			DataTable patrolItemDT = idbManager.execPrepareQuery(sql, dataTable.getString("PatrolItemNO"));
			// As in ConfirmationFunction, with no patrol item found the update is skipped.
			if(patrolItemDT.size() > 0) {
				LoadData load = new LoadData("EAM_PatrolItem", patrolItemDT.getLong("OID"));
				Document srcDoc = load.load(newContext, null);			
				DataTable srcHeadDT = srcDoc.get("EAM_PatrolItem_H");
				// The register's AlertStatusID here is the stored value. importFile copies an
				// incoming AlertStatusID only to the mid copy, not into the source register head.
				srcHeadDT.setLong("AlertStatusID", dataTable.getLong("AlertStatusID"));
				SaveData save = new SaveData("EAM_MaintainItem", null, srcDoc);
				save.save(newContext);
			}
		}
		long oid = dataTable.getLong("OID");
		String no = dataTable.getString("NO");
		IDBManager db = context.getDBManager();
		// Cancelled registers move their open remain records to 2600, while confirmation moves
		// them to 2400.
		String sql2 = "update EAM_Remain_H set Status=2600 where SrcNo=? and SrcBillOID=? and Status=100";
		db.execPrepareUpdate(sql2, no, oid);
		// The commit follows the patrol item save and the remain update.
		db.commit();
	}

}
