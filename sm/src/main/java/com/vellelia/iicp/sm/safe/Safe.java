/*
 * Safe exposes one mid-tier function, JudgeDocMentNumber. It checks a document number's format
 * and, when a department id is given, matches two of its characters against that department's
 * DepDetail codes. It returns null when the number is valid and reports any failure by throwing an
 * exception.
 */
package com.vellelia.iicp.sm.safe;

import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.parser.BaseMidFunctionImpl;
import com.vellelia.yigo.parser.BaseFunImplCluster;
import com.vellelia.yigo.parser.IExecutor;
import com.vellelia.yigo.struct.datatable.DataTable;

public class Safe extends BaseFunImplCluster{
	@Override
	public Object[][] getImplTable() {
		return new Object[][]{
			{"JudgeDocMentNumber", new JudgeDocMentNumber()}
		};
	}
	
	public class JudgeDocMentNumber extends BaseMidFunctionImpl {

		// Checks the document number: eight characters, 'D' first, two digits, then the department's branch code
		@Override
		public Object evalImpl(String funclongname, DefaultContext context, Object[] args, IExecutor executor)
				throws Throwable {
			IDBManager db = context.getDBManager();
			StringBuffer sql = new StringBuffer();
			String documentNo = args[0].toString();
			Long SummaryDepID = TypeConvertor.toLong(args[1]);
			
			sql.append("SELECT * FROM DepDetail WHERE ClassDep =?");
			
			if (documentNo.length() != 8) {
				throw new Exception("单据编号长度必须为八位！");
			} else {
				// A lowercase 'd' is accepted as well.
				if (!(documentNo.substring(0, 1).equals("D") || documentNo.substring(0, 1).equals("d"))) {
					throw new Exception("单据编号首位必须为字母D！");
				} else {
					// The length is already 8 here, so the substring has two characters and both
					// must be digits: "D12…" passes, "D1A…" fails.
					if (!documentNo.substring(1, 3).matches("[0-9]*")) {
						throw new Exception("单据编号第二位第三位必须为数字！");
					} else {
						String strCode = "";
						// A null or zero department skips the lookup, leaving only the format
						// checks.
						if(SummaryDepID != null && SummaryDepID != 0){
							DataTable dt = db.execPrepareQuery(sql.toString(), new Object[]{SummaryDepID});
							if(dt.isEmpty()){
								throw new Exception("该单位不存在分厂号！");
							}else{
								dt.beforeFirst();
								while (dt.next()) {
									strCode = dt.getString("Code");									
									// Every matching row must carry the code at characters four
									// and five: "D1203xyz" passes for a single row whose Code is
									// "03".
									if(!strCode.equals(documentNo.substring(3,5))){
										throw new Exception("单据编号第四位第五位必须为正确分厂号！");
									}
								}
							}
						}						
					}
				}
			}
			return null;
		}

	}
}
