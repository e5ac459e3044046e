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
	  * Appends one StatisticsDtl row per SafetyGradeDetail row and never clears the table first,
	  * so each call adds another full set of rows. ClauseType 1, 2 and 3 are flagged and counted.
	  * Any other type adds to the score but to no count. Always returns 1.
	  */
	 public static Integer setSafetyGrade(DefaultContext _context) throws  Throwable  {
    	 Document document=_context.getDocument();
         DataTable lsscore = document.get("SafetyGradeHead");
         //typeA 类别出现次数       typeB 类别出现次数     typeC 类别出现次数       Tltal  总分
         Integer typea= 0;
         Integer typeb= 0;
         Integer typec= 0;
         BigDecimal Tltal = null;
         //Score 分值

         //通标   通标细节
         DataTable standardIsRegional = document.get("SafetyGradeDetail");
         //通标   通标统计细节 (各班组检查和整改情况统计)
         DataTable standardDetail4 =document.get("StatisticsDtl");
         standardIsRegional.beforeFirst();
         while(standardIsRegional.next()) {
        		int index4   = standardDetail4.append();  //新增一行并获取行号
       			standardDetail4.setLong(index4, "GroupFactory", standardIsRegional.getLong("Team"));
       			standardDetail4.setLong(index4, "DutyPerson", standardIsRegional.getLong("ConfirmPeople"));
       			standardDetail4.setString(index4, "YearMonth", standardIsRegional.getString("YearMonth"));
       			standardDetail4.setString(index4, "Expalin", standardIsRegional.getString("Expalin"));
        		if (standardIsRegional.getInt("ClauseType") == 1) { 
        			typea =typea+ 1;
           			standardDetail4.setInt(index4, "TypeA", 1);
        		}  
           		if (standardIsRegional.getInt("ClauseType") == 2) { 
        			typeb =typeb+ 1;
           			standardDetail4.setInt(index4, "TypeB", 1);
        		}  
           		if (standardIsRegional.getInt("ClauseType") == 3) { 
        			typec =typec+ 1;
           			standardDetail4.setInt(index4, "TypeC", 1);
        		}  
           		// Tltal starts as null, so an empty detail grid leaves the header total null
           		// rather than 0. Worked example: scores 2 and 3.5 give 5.5.
           		if (Tltal == null ) {
        			Tltal =standardIsRegional.getNumeric("Score");
           		}else {
           			Tltal= Tltal.add(standardIsRegional.getNumeric("Score")) ;
           		}
         }
         // Writes to row 0, so SafetyGradeHead must already hold a row.
         lsscore.setInt(0,"TypeA",typea);
         lsscore.setInt(0,"TypeB",typeb);
         lsscore.setInt(0,"TypeC",typec);
         lsscore.setNumeric(0,"Tltal",Tltal);
    	 return 1;
     }
   /**
    * Copies the rows selected in the child form's ScoreClauseDetail into the parent document's
    * SafetyGradeDetail. It appends without checking for rows already present.
    */
   public static void chooseCityScoreDate(DefaultContext paracontext) throws Throwable{
       
       DefaultContext context = paracontext.getParentContext();
       Document document = context.getDocument();
       DataTable safetyGradeDetail = document.get("SafetyGradeDetail");
       
       // 从子单获取数据 
       Document document2=paracontext.getDocument();
       DataTable SafetyGradeCD=document2.get("ScoreClauseDetail");
       SafetyGradeCD.beforeFirst();
       while(SafetyGradeCD.next()) {
      		//    		 选择字段有值，表示被选中
      		//    	 主表检查数据表格新增一条数据
         if(SafetyGradeCD.getLong("SelectField")==1) {
       		     int index = safetyGradeDetail.append(); //新增一行并获取行号
       		     
       		     String getClauseTypeD = getClauseTypeD(SafetyGradeCD.getInt("ClauseType"));
       		     safetyGradeDetail.setString(index, "ClauseTypeD", getClauseTypeD);
       		     safetyGradeDetail.setInt(index, "ClauseType", SafetyGradeCD.getInt("ClauseType"));
       		     safetyGradeDetail.setString(index, "SFWZ", SafetyGradeCD.getString("SFWZ"));
       		     safetyGradeDetail.setNumeric(index, "Score",  SafetyGradeCD.getNumeric("Score"));
       		     
         }
       }
          
   }
   
   /**
    * Maps 1 to A, 2 to B, 3 to C and 4 to D. Any other value gives an empty string.
    */
   private static String getClauseTypeD(int name) {
       switch (name) {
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
   	 Document document=_context.getDocument();
   	 IDBManager dbManager = _context.getDBManager();
    // 当月安全工作量
       document.get("Safe_DangerWorkDays");
       StringBuffer stringBuffer = new StringBuffer();
       SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMM");
       Date date = new Date();
       String format = formatter.format(date);
       Integer dateL = Integer.valueOf(format);
       String pp = "SELECT endmoney FROM Safe_DangerWorkDaysDetail WHERE Name = ? and Month = ?";
       stringBuffer.append(pp);
       DataTable leaderSelectList = dbManager.execPrepareQuery(pp, new Object[] {sClassGroup, dateL});
       BigDecimal classGroupNumSum = new BigDecimal("0");
       if (leaderSelectList.size()>0) {
       	BigDecimal sclassGroupNumSum = leaderSelectList.getNumeric(0,"endmoney");
       	classGroupNumSum = classGroupNumSum.add(sclassGroupNumSum);
       }
   	 return classGroupNumSum;
    }
	
	 /**
	  * Rows whose Post is one of the listed leader posts count as leader rows. Group totals are
	  * built from non-leader rows only. Leader rows end up carrying their own values.
	  */
	 public static void sumClassGroup(DefaultContext _context) throws  Throwable  {
	    	 Document document=_context.getDocument();
	    	 DataTable dataDetail=document.get("Safe_DangerWorkDaysDetail");
	    	 List<Long> lon = new ArrayList<Long>();//分管领导以外的班组
	    	 List<Long> LeaderLon = new ArrayList<Long>();//分管及相关领导的班组
	    	 StringBuilder sql=new StringBuilder();
	 		 sql.append("select OID from PostDictHead where Name in ('分厂领导','所领导','所部领导','中心领导')");
	 		 DataTable PostS = _context.getDBManager().execPrepareQuery(sql.toString(), new Object[0]);
	 		 // 将班组加入列表中并去除重复数值
	    	 for(int i=0;i<dataDetail.size();i++) {
	    		 Boolean fagleaderS = true;//用于判断当前岗位是否为领导岗位
	    		 for(int j=0;j<PostS.size();j++) {
	    			 if(PostS.getLong(j,"OID").equals(dataDetail.getLong(i,"Post"))) {
	    				 fagleaderS = false;
	    			 }
	    		 }
		    	 // Leader rows with ClassGroup 0 go toward LeaderLon. Every other row, including
		    	 // leader rows with a nonzero group, goes toward lon.
		    	 if(!fagleaderS &&dataDetail.getLong(i, "ClassGroup")==0) {
		    		 if(!fagleaderS || dataDetail.getLong(i, "ClassGroup")!=0) {
		    			 int sum=0;
			    		 for(Long long1 : LeaderLon) {
			    			 if (!long1.equals(dataDetail.getLong(i, "ClassGroup"))) {
			    				 sum+=1;
			    			 }
			    		 }
		    			 if(i==0) {
		    				 LeaderLon.add(dataDetail.getLong(i, "ClassGroup"));
		    			 }else if (sum==lon.size()) {
		    				 LeaderLon.add(dataDetail.getLong(i, "ClassGroup"));
		        	 	 }
		    		 }
	    		}else {
	    			 // sum counts the entries that differ from this row's group, so sum ==
	    			 // lon.size() means the group is not yet in lon. This keeps lon free of
	    			 // duplicates.
	    			 int sum=0;
		    		 for(Long long1 : lon) {
		    			 if (!long1.equals(dataDetail.getLong(i, "ClassGroup"))) {
		    				 sum+=1;
		    			 }
		    		 }
	    			 if(i==0) {
	    				 lon.add(dataDetail.getLong(i, "ClassGroup"));
	    			 }else if (sum==lon.size()) {
	    				 lon.add(dataDetail.getLong(i, "ClassGroup"));
	        	 	 }
	    		}
	    	 }
	    	 // 根据班组数值计算子表中班组数值
	    	 for (Long long1 : lon) {
	    		 BigDecimal Person1 = new BigDecimal(0);
	    		 BigDecimal Person2 = new BigDecimal(0);
	    		 BigDecimal Person3 = new BigDecimal(0);
	    		 BigDecimal Person4 = new BigDecimal(0);
	    		 BigDecimal Money = new BigDecimal(0);
	    		 Boolean isClass= false;
	    		 Boolean fristOne = true;
	    		 // 累加班组数值
	    		 for(int j=0;j<dataDetail.size();j++) {
	    			 Boolean fagleaderS = true;
	    			 for(int k=0;k<PostS.size();k++) {
	    				 if(PostS.getLong(k,"OID").equals(dataDetail.getLong(j,"Post"))) {
	    					 //PostS内为分管领导及相关领导的岗位ID
	    					 fagleaderS = false;
	    				 }
	    			 }
	    			 
	    			 if(fagleaderS) {
	    				 if(long1.equals(dataDetail.getLong(j,"ClassGroup"))) {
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
		    		 Boolean fagleaderS = true;
		    		 for(int k=0;k<PostS.size();k++) {
		    			 if(PostS.getLong(k,"OID").equals(dataDetail.getLong(j,"Post"))) {
		    				 //PostS内为分管领导及相关领导的岗位ID
		    				 fagleaderS = false;
		    			 }
		    		 }
		    		 // 将班组人数写到明细上
		    		 if(fagleaderS) {	    	
	    				 // If the group has an SFBZ 1 row, every SFBZ 1 row gets the full totals
	    				 // and every SFBZ 0 row gets zeros. Rows with any other SFBZ value are not
	    				 // written.
	    				 if (isClass) {
	    					 if(long1.equals(dataDetail.getLong(j,"ClassGroup")) && dataDetail.getInt(j, "SFBZ")==1) {
	    						dataDetail.setNumeric(j,"ClassGroupNum1",Person1);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",Person2);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",Person3);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",Person4);
			    				dataDetail.setNumeric(j,"EndClassGroup",Money);
		    				}else if(long1.equals(dataDetail.getLong(j,"ClassGroup")) && dataDetail.getInt(j, "SFBZ")==0) {
		    					BigDecimal bigDecimal = BigDecimal.ZERO;
		    					dataDetail.setNumeric(j,"ClassGroupNum1",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",bigDecimal);
			    				dataDetail.setNumeric(j,"EndClassGroup",bigDecimal);
	    					 } 
	    				 }else {
			    			// With no SFBZ 1 row, only the group's first non-leader row gets the
			    			// totals. For example, Person values 3 and 4 put 7 on the first row
			    			// and 0 on the second.
			    			if(fristOne && long1.equals(dataDetail.getLong(j,"ClassGroup"))) {
			    				dataDetail.setNumeric(j,"ClassGroupNum1",Person1);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",Person2);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",Person3);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",Person4);
			    				dataDetail.setNumeric(j,"EndClassGroup",Money);
			    				fristOne = false;
			    			}else if(!fristOne && long1.equals(dataDetail.getLong(j,"ClassGroup"))) {
			    				BigDecimal bigDecimal = BigDecimal.ZERO;
			    				dataDetail.setNumeric(j,"ClassGroupNum1",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum2",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum3",bigDecimal);
			    				dataDetail.setNumeric(j,"ClassGroupNum4",bigDecimal);
			    				dataDetail.setNumeric(j,"EndClassGroup",bigDecimal);
			    				
			    			}
	    				}
		    		}else {
		    			// Leader rows are zeroed on every pass over the groups. The final loop
		    			// must run after this one to restore their own values.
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
	    		 Boolean fagleaderS = true;
	    		 for(int k=0;k<PostS.size();k++) {
	    			 if(PostS.getLong(k,"OID").equals(dataDetail.getLong(j,"Post"))) {
	    				 //在PostS内的表示为领导岗位
	    				 fagleaderS = false;
	    			 }
	    		 }
	    		 if(!fagleaderS) {
	    			 dataDetail.setNumeric(j,"ClassGroupNum1",dataDetail.getNumeric(j,"Person"));
	    			 dataDetail.setNumeric(j,"ClassGroupNum2",dataDetail.getNumeric(j,"Person2"));
	    			 dataDetail.setNumeric(j,"ClassGroupNum3",dataDetail.getNumeric(j,"Person3"));
	    			 dataDetail.setNumeric(j,"ClassGroupNum4",dataDetail.getNumeric(j,"Person4"));
	    			 dataDetail.setNumeric(j,"EndClassGroup",dataDetail.getNumeric(j,"EndMoney"));
					 }
	    	 }
	    }
	 
	

}
