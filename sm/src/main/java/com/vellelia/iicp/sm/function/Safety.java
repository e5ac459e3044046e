/*
 * Form-side calculations for safety grading and for the safety workload detail. setSafetyGrade
 * tallies the clause types and scores of SafetyGradeDetail into the header and mirrors each detail
 * row into StatisticsDtl. chooseCityScoreDate copies the clauses ticked in a child form's
 * ScoreClauseDetail into the parent form's SafetyGradeDetail, labelling each type through
 * getClauseTypeD. qureyMoney looks up a class group's end money for the current month, and
 * sumClassGroup rolls Safe_DangerWorkDaysDetail rows up by class group while leader-post rows keep
 * their own figures.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Safety implements IStaticMethodByNameExtServiceWrapper {
	
	
	 /**
	  * One StatisticsDtl row is appended for each detail row, after whatever rows StatisticsDtl
	  * already holds, and only the type column that matches ClauseType is set to 1. Clause type 4,
	  * or any other value, is counted in none of the three tallies, but its score still goes into
	  * the total. The results go to row 0 of SafetyGradeHead, so the header must already have a
	  * row; the method returns 1.
	  */
	 public static Integer setSafetyGrade(DefaultContext _context) throws  Throwable  {
    	 Document document=_context.getDocument();
         DataTable gradeHead = document.get("SafetyGradeHead");
         //typeA 类别出现次数       typeB 类别出现次数     typeC 类别出现次数       total  总分
         Integer typea= 0;
         Integer typeb= 0;
         Integer typec= 0;
         BigDecimal total = null;
         //Score 分值

         //通标   通标细节
         DataTable gradeDetail = document.get("SafetyGradeDetail");
         //通标   通标统计细节 (各班组检查和整改情况统计)
         DataTable statisticsDtl =document.get("StatisticsDtl");
         gradeDetail.beforeFirst();
         while(gradeDetail.next()) {
        		int index   = statisticsDtl.append();  //新增一行并获取行号
       			statisticsDtl.setLong(index, "GroupFactory", gradeDetail.getLong("Team"));
       			statisticsDtl.setLong(index, "DutyPerson", gradeDetail.getLong("ConfirmPeople"));
       			statisticsDtl.setString(index, "YearMonth", gradeDetail.getString("YearMonth"));
       			statisticsDtl.setString(index, "Expalin", gradeDetail.getString("Expalin"));
        		if (gradeDetail.getInt("ClauseType") == 1) { 
        			typea =typea+ 1;
           			statisticsDtl.setInt(index, "TypeA", 1);
        		}  
           		if (gradeDetail.getInt("ClauseType") == 2) { 
        			typeb =typeb+ 1;
           			statisticsDtl.setInt(index, "TypeB", 1);
        		}  
           		if (gradeDetail.getInt("ClauseType") == 3) { 
        			typec =typec+ 1;
           			statisticsDtl.setInt(index, "TypeC", 1);
        		}  
           		// total starts as null, so an empty detail grid leaves the header total null
           		// rather than 0. Worked example: scores 2 and 3.5 give 5.5.
           		if (total == null ) {
        			total =gradeDetail.getNumeric("Score");
           		}else {
           			total= total.add(gradeDetail.getNumeric("Score")) ;
           		}
         }
         gradeHead.setInt(0,"TypeA",typea);
         gradeHead.setInt(0,"TypeB",typeb);
         gradeHead.setInt(0,"TypeC",typec);
         gradeHead.setNumeric(0,"Tltal",total);
    	 return 1;
     }
   /**
    * Must be called with the child form's context, because the target table is taken from the
    * parent context's document. A row is copied only when its SelectField is 1, and the copies are
    * appended after the rows SafetyGradeDetail already has.
    */
   public static void chooseCityScoreDate(DefaultContext childContext) throws Throwable{
       
       DefaultContext context = childContext.getParentContext();
       Document document = context.getDocument();
       DataTable safetyGradeDetail = document.get("SafetyGradeDetail");
       
       // 从子单获取数据 
       Document childDocument=childContext.getDocument();
       DataTable scoreClauseDetail=childDocument.get("ScoreClauseDetail");
       scoreClauseDetail.beforeFirst();
       while(scoreClauseDetail.next()) {
      		//    		 选择字段有值，表示被选中
      		//    	 主表检查数据表格新增一条数据
         if(scoreClauseDetail.getLong("SelectField")==1) {
       		     int index = safetyGradeDetail.append(); //新增一行并获取行号
       		     
       		     // ClauseTypeD holds the letter for the numeric ClauseType; for example, 2 becomes
       		     // B.
       		     String clauseTypeD = getClauseTypeD(scoreClauseDetail.getInt("ClauseType"));
       		     safetyGradeDetail.setString(index, "ClauseTypeD", clauseTypeD);
       		     safetyGradeDetail.setInt(index, "ClauseType", scoreClauseDetail.getInt("ClauseType"));
       		     safetyGradeDetail.setString(index, "SFWZ", scoreClauseDetail.getString("SFWZ"));
       		     safetyGradeDetail.setNumeric(index, "Score",  scoreClauseDetail.getNumeric("Score"));
       		     
         }
       }
          
   }
   
   /**
    * Maps 1 to 4 onto A to D; any other value gives an empty string.
    */
   private static String getClauseTypeD(int clauseType) {
       switch (clauseType) {
           case 1:
               return "A";
           case 2:
               return "B";
           case 3:
               return "C";
           case 4:
               return "D";
           default:
               return "";
       }
   }
   
   //  查询班组当月的安全工作量金额
   public static BigDecimal qureyMoney(DefaultContext _context,String sClassGroup) throws  Throwable  {
   	 // The month key is the current month as a yyyyMM integer, compared with the Month column,
   	 // while the class group is matched against Name.
   	 Document document=_context.getDocument();
   	 IDBManager dbManager = _context.getDBManager();
    // 当月安全工作量
       document.get("Safe_DangerWorkDays");
       StringBuffer stringBuffer = new StringBuffer();
       SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMM");
       Date date = new Date();
       String format = formatter.format(date);
       Integer month = Integer.valueOf(format);
       String sql = "SELECT endmoney FROM Safe_DangerWorkDaysDetail WHERE Name = ? and Month = ?";
       stringBuffer.append(sql);
       DataTable moneyRows = dbManager.execPrepareQuery(sql, new Object[] {sClassGroup, month});
       BigDecimal classGroupNumSum = new BigDecimal("0");
       // Only the first matching row's endmoney is used even if several rows match; with no match
       // the result stays 0.
       if (moneyRows.size()>0) {
       	BigDecimal endMoney = moneyRows.getNumeric(0,"endmoney");
       	classGroupNumSum = classGroupNumSum.add(endMoney);
       }
   	 return classGroupNumSum;
    }
	
	 /**
	  * Runs in three passes that must stay in this order: collect distinct class groups; write
	  * group totals onto non-leader rows and zero the leader rows; then overwrite the leader rows
	  * with their own figures. A row counts as a leader row when its Post equals the OID of a post
	  * named 分厂领导, 所领导, 所部领导 or 中心领导. If the last pass ran first or were removed, the leader rows
	  * would end up zero.
	  */
	 public static void sumClassGroup(DefaultContext _context) throws  Throwable  {
	    	 Document document=_context.getDocument();
	    	 DataTable dataDetail=document.get("Safe_DangerWorkDaysDetail");
	    	 List<Long> classGroups = new ArrayList<Long>();//分管领导以外的班组
	    	 List<Long> leaderClassGroups = new ArrayList<Long>();//分管及相关领导的班组
	    	 StringBuilder sql=new StringBuilder();
	 		 sql.append("select OID from PostDictHead where Name in ('分厂领导','所领导','所部领导','中心领导')");
	 		 DataTable leaderPosts = _context.getDBManager().execPrepareQuery(sql.toString(), new Object[0]);
	 		 // 将班组加入列表中并去除重复数值
	    	 for(int i=0;i<dataDetail.size();i++) {
	    		 // Across this loop, classGroups collects each distinct ClassGroup of the
	    		 // non-leader rows, plus the nonzero groups of leader rows, in the order they are
	    		 // first seen.
	    		 Boolean notLeader = true;//用于判断当前岗位是否为领导岗位
	    		 for(int j=0;j<leaderPosts.size();j++) {
	    			 if(leaderPosts.getLong(j,"OID").equals(dataDetail.getLong(i,"Post"))) {
	    				 notLeader = false;
	    			 }
	    		 }
		    	 // Leader rows with ClassGroup 0 go toward leaderClassGroups. Every other row,
		    	 // including leader rows with a nonzero group, goes toward classGroups.
		    	 if(!notLeader &&dataDetail.getLong(i, "ClassGroup")==0) {
		    		 if(!notLeader || dataDetail.getLong(i, "ClassGroup")!=0) {
		    			 int sum=0;
			    		 for(Long classGroup : leaderClassGroups) {
			    			 if (!classGroup.equals(dataDetail.getLong(i, "ClassGroup"))) {
			    				 sum+=1;
			    			 }
			    		 }
		    			 if(i==0) {
		    				 leaderClassGroups.add(dataDetail.getLong(i, "ClassGroup"));
		    			 }else if (sum==classGroups.size()) {
		    				 leaderClassGroups.add(dataDetail.getLong(i, "ClassGroup"));
		        	 	 }
		    		 }
	    		}else {
	    			 // sum counts the entries that differ from this row's group, so sum ==
	    			 // classGroups.size() means the group is not yet in classGroups. This keeps
	    			 // classGroups free of duplicates.
	    			 int sum=0;
		    		 for(Long classGroup : classGroups) {
		    			 if (!classGroup.equals(dataDetail.getLong(i, "ClassGroup"))) {
		    				 sum+=1;
		    			 }
		    		 }
	    			 // For the first row the list is still empty, so sum is 0 and the size test
	    			 // alone would already add it.
	    			 if(i==0) {
	    				 classGroups.add(dataDetail.getLong(i, "ClassGroup"));
	    			 }else if (sum==classGroups.size()) {
	    				 classGroups.add(dataDetail.getLong(i, "ClassGroup"));
	        	 	 }
	    		}
	    	 }
	    	 // 根据班组数值计算子表中班组数值
	    	 for (Long classGroup : classGroups) {
	    		 // Totals for one group are built from non-leader rows only; isClass records
	    		 // whether any of those rows has SFBZ 1, and firstOne tracks the first row written
	    		 // when none does.
	    		 BigDecimal Person1 = new BigDecimal(0);
	    		 BigDecimal Person2 = new BigDecimal(0);
	    		 BigDecimal Person3 = new BigDecimal(0);
	    		 BigDecimal Person4 = new BigDecimal(0);
	    		 BigDecimal Money = new BigDecimal(0);
	    		 Boolean isClass= false;
	    		 Boolean firstOne = true;
	    		 // 累加班组数值
	    		 for(int j=0;j<dataDetail.size();j++) {
	    			 Boolean notLeader = true;
	    			 for(int k=0;k<leaderPosts.size();k++) {
	    				 if(leaderPosts.getLong(k,"OID").equals(dataDetail.getLong(j,"Post"))) {
	    					 //leaderPosts内为分管领导及相关领导的岗位ID
	    					 notLeader = false;
	    				 }
	    			 }
	    			 
	    			 if(notLeader) {
	    				 if(classGroup.equals(dataDetail.getLong(j,"ClassGroup"))) {
	    					 if(1==dataDetail.getInt(j,"SFBZ")) {
	    						 isClass =true;
	    					 }
	    					 Person1 = Person1.add(dataDetail.getNumeric(j,"Person"));
	    					 Person2 = Person2.add(dataDetail.getNumeric(j,"Person2"));
	    					 Person3 = Person3.add(dataDetail.getNumeric(j,"Person3"));
	    					 Person4 = Person4.add(dataDetail.getNumeric(j,"Person4"));
	    					 Money = Money.add(dataDetail.getNumeric(j,"EndMoney"));
	    				 }
	    			 }	 
	    		 }
	    		 for(int j=0;j<dataDetail.size();j++) {
		    		 Boolean notLeader = true;
		    		 for(int k=0;k<leaderPosts.size();k++) {
		    			 if(leaderPosts.getLong(k,"OID").equals(dataDetail.getLong(j,"Post"))) {
		    				 //leaderPosts内为分管领导及相关领导的岗位ID
		    				 notLeader = false;
		    			 }
		    		 }
		    		 // 将班组人数写到明细上
		    		 if(notLeader) {	    	
	    				 // When the group has an SFBZ 1 row, every SFBZ 1 row gets the full totals
	    				 // and SFBZ 0 rows get zeros, while rows with any other SFBZ value are
	    				 // left unchanged. Example: rows with Person 3 (SFBZ 0) and Person 2 (SFBZ
	    				 // 1) give the second row 5 and the first row 0.
	    				 if (isClass) {
	    					 if(classGroup.equals(dataDetail.getLong(j,"ClassGroup")) && dataDetail.getInt(j, "SFBZ")==1) {
	    						dataDetail.setNumeric(j,"ClassGroupNum1",Person1);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",Person2);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",Person3);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",Person4);
			    				dataDetail.setNumeric(j,"EndClassGroup",Money);
		    				}else if(classGroup.equals(dataDetail.getLong(j,"ClassGroup")) && dataDetail.getInt(j, "SFBZ")==0) {
		    					BigDecimal bigDecimal = BigDecimal.ZERO;
		    					dataDetail.setNumeric(j,"ClassGroupNum1",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",bigDecimal);
			    				dataDetail.setNumeric(j,"EndClassGroup",bigDecimal);
	    					 } 
	    				 }else {
			    			// Without an SFBZ 1 row, the first row of the group in table order
			    			// carries the totals and later rows get zeros; for Person values 3 and
			    			// 2 that gives 5, then 0.
			    			if(firstOne && classGroup.equals(dataDetail.getLong(j,"ClassGroup"))) {
			    				dataDetail.setNumeric(j,"ClassGroupNum1",Person1);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",Person2);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",Person3);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",Person4);
			    				dataDetail.setNumeric(j,"EndClassGroup",Money);
			    				firstOne = false;
			    			}else if(!firstOne && classGroup.equals(dataDetail.getLong(j,"ClassGroup"))) {
			    				BigDecimal bigDecimal = BigDecimal.ZERO;
			    				dataDetail.setNumeric(j,"ClassGroupNum1",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",bigDecimal);
			    				dataDetail.setNumeric(j,"EndClassGroup",bigDecimal);
			    				
			    			}
	    				}
		    		}else {
		    			// Leader rows are zeroed here on every group pass and restored by the last
		    			// loop; when classGroups is empty they are left untouched until that loop.
		    			BigDecimal bigDecimal = BigDecimal.ZERO;
	    				dataDetail.setNumeric(j,"ClassGroupNum1",bigDecimal);
	    				dataDetail.setNumeric(j,"ClassGroupNum2",bigDecimal);
	    				dataDetail.setNumeric(j,"ClassGroupNum3",bigDecimal);
	    				dataDetail.setNumeric(j,"ClassGroupNum4",bigDecimal);
	    				dataDetail.setNumeric(j,"EndClassGroup",bigDecimal);
		    		}
	    		 }
	    	 }
	    	 
	    	 // 领导岗位的明细按本人数值取值
	    	 for(int j=0;j<dataDetail.size();j++) {
	    		 Boolean notLeader = true;
	    		 for(int k=0;k<leaderPosts.size();k++) {
	    			 if(leaderPosts.getLong(k,"OID").equals(dataDetail.getLong(j,"Post"))) {
	    				 //在leaderPosts内的表示为领导岗位
	    				 notLeader = false;
	    			 }
	    		 }
	    		 // Leader rows show their own Person, Person2 to Person4 and EndMoney values
	    		 // instead of a group total, whatever their ClassGroup.
	    		 if(!notLeader) {
	    			 dataDetail.setNumeric(j,"ClassGroupNum1",dataDetail.getNumeric(j,"Person"));
	    			 dataDetail.setNumeric(j,"ClassGroupNum2",dataDetail.getNumeric(j,"Person2"));
	    			 dataDetail.setNumeric(j,"ClassGroupNum3",dataDetail.getNumeric(j,"Person3"));
	    			 dataDetail.setNumeric(j,"ClassGroupNum4",dataDetail.getNumeric(j,"Person4"));
	    			 dataDetail.setNumeric(j,"EndClassGroup",dataDetail.getNumeric(j,"EndMoney"));
					 }
	    	 }
	    }
	 
	

}
