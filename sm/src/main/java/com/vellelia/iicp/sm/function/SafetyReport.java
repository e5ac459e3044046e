/*
 * Computes monthly safety performance pay for class groups. setKPI aggregates
 * Safe_DangerWorkDaysDetail into one row per class group and month and left-joins summed violation
 * counts from StatisticsDtl. It then walks each row to fill in deductions, remaining group money,
 * a percentage and weighted violation totals, and returns the table without writing to the
 * database. updateEndMoneyU walks the document's Safe_SinceStandardBDetail rows and skips
 * departments already marked distributed. It picks a branch from the group's violation frequency
 * and whether the group has a leader, and calls updatePersonMoney per detail row to write
 * EndMoney. Finally it sets IsDistribut=1 for the month, limited to DepH when one is given.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no state, so every method works only through the context and database manager passed in.
 */
public class SafetyReport implements IStaticMethodByNameExtServiceWrapper {
    
    /**
     * 绩效工资标准查询，可按部门和月份筛选
     *@param context
     *@param dep 部门，为空或0时不筛选
     *@param month 年月，为空或0时取当前年月
     *@return 班组绩效数据
     *@throws Throwable
     */
    public static DataTable setKPI(DefaultContext context,Long dep,Long month) throws Throwable{
        IDBManager db = context.getDBManager();
        StringBuffer dutyPersonSql = new StringBuffer();
        // Reads Person3 and Person4 of one person for one month, with the person bound to Name; it
        // is run only for rows that have a DutyPerson.
        dutyPersonSql.append("SELECT Person3,person4 FROM Safe_DangerWorkDaysDetail WHERE Name=? AND Month=?");
        StringBuffer sql = new StringBuffer();
		// The outer query adds the group's display name and the operator name for ClassName2; the
		// NULL columns in the next part are placeholders that the row loop fills in.
		sql.append("SELECT A.*,B.Name AS ClassGroupName,C.Name AS PrintName FROM (");
        sql.append("SELECT A.*,b.Expalin,b.TypeA,b.TypeB,b.TypeC,b.DutyPerson,NULL AS LastMoney,NULL AS ClauseTypeA,NULL AS ClauseTypeB,NULL AS ClauseTypeC, NULL AS TotalPeccancy,NULL AS Percent1,NULL AS PercentText,NULL AS PersonMoneys FROM"); 
		// Collapses detail rows to one per ClassGroup and Month: Person3 and Person4 are summed,
		// personCount counts the rows, and PersonClass is the largest Person+Person2 among them.
		sql.append("(SELECT MAX(Department)Department,MAX(ClassGroup) AS ClassGroup2,MAX(Post) Post,MAX(NAME) NAME,MAX(ClassName)  AS ClassName2 ,MAX(Person) Person,MAX(Person2) Person2,MAX(Person+Person2) AS PersonClass,SUM(Person) AS PersonSumMoney ,SUM(Person2) AS PersonSumMoney2 ,SUM(Person3) AS PersonSumMoney3,SUM(Person4) AS PersonSumMoney4,MAX(MONTH) MONTH,MAX(EndMoney) EndMoney,COUNT(OID) AS personCount FROM Safe_DangerWorkDaysDetail where 1=1" );
		// dep is concatenated into the SQL as a number; null or 0 adds no department filter.
		if(dep!=null && dep!=0) {
			sql.append(" and Department="+dep);
		}
		Date date = new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMM");
		// The yyyyMM text is parsed to a Long, so month is a six-digit year-month number that
		// matches the Month and YearMonth columns.
		if (month==null || month==0) {	
			month=Long.valueOf(sdf.format(date));	
		}
		sql.append(" and Month="+month);
		sql.append(" GROUP BY ClassGroup,Month) a");
		// StatisticsDtl is summed per GroupFactory for the same month and joined on group and
		// month, so a group with no statistics row gets null TypeA, TypeB, TypeC, Expalin and
		// DutyPerson.
		sql.append(" LEFT JOIN (SELECT MAX(GroupFactory) GroupFactory,MAX(DutyPerson) DutyPerson,MAX(Expalin) Expalin ,SUM(TypeA) AS TypeA,SUM(TypeB) AS TypeB,SUM(TypeC) AS TypeC ,MAX(YearMonth) YearMonth FROM StatisticsDtl WHERE yearmonth="+month + " GROUP BY GroupFactory) b ON a.ClassGroup2 = b.GroupFactory AND a.MONTH=b.YearMonth ");
		sql.append(" ) A LEFT JOIN sec_classgroupdict B ON A.ClassGroup2=B.OID LEFT JOIN sys_operator C ON A.ClassName2=C.OID");
		// deduction is the fraction taken off for Expalin codes. It is reset at the end of each row.
		double deduction = 0;
	    double lastMoney = 0;
		// No bind parameters are needed because every filter value is already in the SQL text.
		DataTable kpi =db.execPrepareQuery(sql.toString(), new Object[0]);
		kpi.beforeFirst();
		while (kpi.next()){
		    //获取班组扣分信息      
			if (kpi.getString("Expalin")!=null && !"".equals(kpi.getString("Expalin"))) {
			    // Expalin is a comma-separated code list, and each occurrence of 8 or 16 adds to
			    // deduction: "8,16" gives 0.9, and "8,8" gives 1.0, which makes (1-deduction)
			    // zero.
			    String[] codes = kpi.getString("Expalin").split(",");
			    for (String code : codes) {
	             if(code.equals("8")) {
		             deduction += 0.5; 
	            }
	             if(code.equals("16")) {
		             deduction += 0.4; 
		        }
			  }
			}
		  //班组奖惩工资
			double allClass = Double.valueOf(kpi.getNumeric("PersonSumMoney4") + "") * (1-deduction);
		  //被扣分班组绩效绩效总工资。
			double person = 0;
			// person is set only when some deduction applies. For example, PersonClass 1000 with
			// deduction 0.5 gives 1000*0.5*0.8 = 400.
			if (deduction!=0) {
				person = Double.valueOf(kpi.getNumeric("PersonClass") + "")* (1-deduction)*0.8;
			}
		  //班组总人数
		    int personCount = kpi.getInt("personCount");
		    int typeA = kpi.getInt("TypeA");
	        int typeB = kpi.getInt("TypeB");
			int typeC = kpi.getInt("TypeC");
		    //违章频度
			double typeAll = typeA+typeB*0.4+typeC*0.2;
			// percent stays 0 for one-person groups and whenever the group's PersonSumMoney3 is 0.
			double percent = 0;
			// 主管、专工
			if (personCount==1) {	
				// typeAll weights B by 0.4 and C by 0.2, so A=0, B=2, C=1 gives 1.0 and reaches
				// this threshold.
				if (typeAll >= 1) {
				  lastMoney = 0;
			    }	
		    }
		    else{
               //如果选择责任人后更新金额，而不是处以每个班组所有人数计算
		    	if(kpi.getLong("DutyPerson")!= null &&  kpi.getLong("DutyPerson")!= 0) {
				  BigDecimal personMoney = null;
				  BigDecimal person3Money = null;
				  // An empty result aborts the whole report with an exception, so every DutyPerson
				  // must have a detail row in the same month.
				  DataTable resultQuery = db.execPrepareQuery(dutyPersonSql.toString(),new Object[]{kpi.getLong("DutyPerson"),month});
				  if(resultQuery.isEmpty()) {
					  throw new Exception("安全问题检查登记中出现班组不存在的责任人！");
				  }else {
					  resultQuery.beforeFirst();
					  // If several rows match, the last row's Person3 and Person4 are used, and
					  // allClass is recomputed on each pass.
					  while (resultQuery.next()) {
							personMoney = resultQuery.getNumeric("Person4");
							person3Money = resultQuery.getNumeric("Person3");
						    //其余班组人员总绩效
							allClass = (Double.valueOf(kpi.getNumeric("PersonSumMoney4") + "") - Double.valueOf(personMoney+"")) * (1-deduction);
					  }
					  //责任人绩效工资
					  double personMoneys = Double.valueOf(personMoney + "") * (1-deduction) ;
					  // The cap keeps the cut to at most the duty person's whole adjusted pay. For
					  // example, Person4 500, deduction 0 and typeAll 0.6 give PersonMoneys 500 -
					  // 300 = 200.
					  if (typeAll > 1) {
						  typeAll = 1;
					  }
					  //每人基数绩效扣除违章考核后金额
					  double	PerMoney = personMoneys * typeAll;
					  personMoneys -= PerMoney;
					  kpi.setString("PersonMoneys", personMoneys+"");
					  //班组除了责任人外其余人绩效总工资
					  lastMoney = allClass - person;
					  if (kpi.getInt("PersonSumMoney3")!=0) {
						  // Person3 of the duty person is taken as a whole number, like the group sum read
						  // by getInt.
						  if (kpi.getInt("PersonSumMoney3") - person3Money.intValue()==0) {
							  percent = 0;
						  }
						  else {
							  // The divisor is the group's Person3 sum without the duty person;
							  // the equality check above keeps it from being zero.
							  percent = lastMoney /(kpi.getInt("PersonSumMoney3") - person3Money.intValue());
						  } 
					  }
				  }
				}else {
					//       allClass-主管、专工百分2工资-违章合计
					  lastMoney = allClass - person - allClass/personCount*typeA -allClass/personCount*typeB*0.4 -allClass/personCount*typeC*0.2;
					  // In the line above, each violation takes an equal share times its weight.
					  // For example, allClass 1000, personCount 5 and typeA 1 subtract 200. The
					  // percent is then lastMoney over the Person3 sum: 800 over 1000 gives 0.8.
					  if (kpi.getInt("PersonSumMoney3")!=0) {
						  percent = lastMoney /kpi.getInt("PersonSumMoney3");
					  }
				}
            }
		    // The computed values are stored as text in the placeholder columns of the returned
		    // table.
		    kpi.setString("LastMoney", lastMoney+"");
		    kpi.setString("Percent1", percent+"");
		    // Exactly 1 shows 100%; any other value is rounded to a whole percent, so 0.876 shows
		    // 88%.
		    if (percent==1) {
			  kpi.setString("PercentText", 100+"%");
		    }
		    else {
		      Math.round(percent*1000);
			  kpi.setString("PercentText", (Math.round(percent*100))+"%");
		    }
		    // These weights of 12, 6 and 3 are the same ClauseType weights the SQL in
		    // updateEndMoneyU uses. For example, A=1, B=2, C=0 gives TotalPeccancy 24.
		    kpi.setInt("ClauseTypeA",  Integer.valueOf(kpi.getInt("TypeA")*12));
		    kpi.setInt("ClauseTypeB",  Integer.valueOf(kpi.getInt("TypeB")*6));
		    kpi.setInt("ClauseTypeC",  Integer.valueOf(kpi.getInt("TypeC")*3));
		    
		    kpi.setInt("TotalPeccancy", Integer.valueOf(kpi.getInt("TypeA")*12 + kpi.getInt("TypeB")*6 + kpi.getInt("TypeC")*3));
		    // lastMoney is cleared along with deduction, so a one-person row does not carry over
		    // the previous row's amount.
		    deduction = 0; lastMoney = 0;
		}
        // The caller gets the query result with the computed columns filled in; no table is
        // updated.
        return kpi;
    }

    /**
     * 核算并分发
     */
    @SuppressWarnings("static-access")
    public static Integer updateEndMoneyU(DefaultContext context, String month, Long DepH) throws Throwable{
        // The document must carry a Safe_SinceStandardBDetail table, which is the row source for
        // the loop below.
        Document document = context.getDocument();
        IDBManager db = context.getDBManager();
        // Nothing is read or updated when month is null or empty.
        if (month == null || "".equals(month)) {
            throw new Exception("核算并分发时，年月不能为空");
        }
        //DepH参数判断
        Boolean isDepH = false;
        // DepH only narrows the final IsDistribut update; the per-row check uses each row's own
        // Department.
        if(DepH != null && DepH != 0) {
        	isDepH = true;
        }
        
        //计算每个部门考核，筛选满足条件的部门（条件是罚分﹥=20或者存在无条）
        StringBuilder depString = new StringBuilder();
        // Sums weighted clause points (12, 6, 3) and counts ClauseType 1 per Dep for the month. It
        // keeps top-level, enabled Sec_ClassGroupDict entries whose total is at least 20 or that
        // have any type-1 clause. One type-2 clause plus five type-3 clauses gives 21 and
        // qualifies. The OID returned is compared with each row's Department.
        depString.append ("select b.OID from (" +
        		"select Dep,sum(cose) as sumCose,sum( Grade ) AS sumGrade from (" +
        		"select Dep,(case when ClauseType=1 then 12 when ClauseType=2 then 6 when ClauseType=3 then 3 else 0 end) as cose,")
        		.append(" (CASE WHEN ClauseType = 1 THEN 1  ELSE 0 END ) AS Grade ")
        		.append(" from SafetyGradeDetail where  YearMonth = ? ) AS Tab GROUP BY Dep) as Tab left join Sec_ClassGroupDict as b on Tab.Dep=b.dep where (sumCose >= 20 or sumGrade>0) AND b.ParentID=0 AND b.`Enable`=1");
        DataTable scoreDepTable = db.execPrepareQuery(depString.toString(), new Object[] { month });
        //获取安全频度档
        DataTable safe_SinceStandardBDetail = document.get("Safe_SinceStandardBDetail");
        StringBuilder leaderSql = new StringBuilder();
        // Collects the post OIDs whose names mark leader posts; group members are matched against
        // them by their Post.
        leaderSql.append("select OID from PostDictHead where Name in ('分厂领导','所领导','所部领导','中心领导')");
        DataTable leaderTable = db.execPrepareQuery(leaderSql.toString(), new Object[]{});    
            safe_SinceStandardBDetail.beforeFirst();
            while (safe_SinceStandardBDetail.next()) {
	            int distribut = 0;
            	Long department = safe_SinceStandardBDetail.getLong("Department");
            	//判断部门是否分发绩效
            	if(department != null && department !=0) {
                	StringBuilder distributSql = new StringBuilder();
                	// An IsDistribut value of 2 is counted as 0, so only other non-zero values
                	// make the sum positive and mark the department as distributed.
                	distributSql.append("select sum(IsDistribut) as IsDistribut from (SELECT (case when IsDistribut=2 then 0 else IsDistribut end) AS IsDistribut FROM Safe_DangerWorkDaysHead WHERE yearmonth = ?") 
                	.append(" AND DepH= ?").append(") as a");
                	DataTable distributTable =db.execPrepareQuery(distributSql.toString(), new Object[]{month, department});
                	distribut = distributTable.getInt("IsDistribut");
            	}
            	
                //已经分发的部门不能再重复分发
                if(distribut > 0) {
                	 continue;
                }
                // 各个班组罚分频度档
                BigDecimal standard = new BigDecimal("12");
                // A null TotalPeccancy is treated as zero further down.
                BigDecimal peccancy = safe_SinceStandardBDetail.getNumeric("TotalPeccancy");
                //班组
                Long ClassGroup2 = safe_SinceStandardBDetail.getLong("ClassGroup2");
                // When ClassGroup2 is null this table stays empty, so none of the per-member loops
                // below run for the row.
                DataTable classGroupTable = new DataTable();
                if (ClassGroup2!=null ) {
					// Returns one row per member of the group for the month; Name holds the person
					// id matched to ConfirmPeople, and SFBZ and Post drive the team-leader and
					// leader cases.
					StringBuffer classGroup = new StringBuffer("select b.OID,Person4,Name,Post,SFBZ from Safe_DangerWorkDaysHead as a LEFT JOIN Safe_DangerWorkDaysDetail as b on a.OID =b.SOID")
					.append(" where a.YearMonth=? and b.ClassGroup =?");
					classGroupTable = db.execPrepareQuery(classGroup.toString(), new Object[]{month,ClassGroup2});
				}
                //下一步计算出班组奖扣在除以班组人数
                if (peccancy == null) {
                    peccancy = BigDecimal.ZERO;
                }
                //判断当前部门是否属于筛选出的考核部门
                Boolean scoreDep = false;
                // scoreDep is true when this department is among the qualifying ones from
                // scoreDepTable.
                for (int i = 0; i < scoreDepTable.size(); i++) {
                    Long Dep = scoreDepTable.getLong(i, "OID");
                    if(department != null) {                          
                    	if(department.equals(Dep)) {
                    		scoreDep = true;
                    		break;
                    	}
                    }                    
                }
                
                //罚分频度为0                                                                                                                                                        
                if (peccancy.compareTo(BigDecimal.ZERO) == 0) {
                	// With zero frequency and a score of 0, updatePersonMoney changes nothing but
                	// the rounding, so EndMoney becomes Person4 rounded up.
                	for (int i = 0; i < classGroupTable.size(); i++) {
                		BigDecimal money = classGroupTable.getNumeric(i,"Person4");
    			    	Long  OID= classGroupTable.getLong(i,"OID");
    			    	int sumCose = 0;
    			    	updatePersonMoney(OID,money,sumCose,false,db,peccancy,false,scoreDep,false);
					}
                }else {
                	//罚分频度档小于12时，各个班组只看个人的违章
                	if(standard.compareTo(peccancy)==1) {
                		  StringBuffer sql = new StringBuffer("select ConfirmPeople,sum(cose) as sumCose from (select ConfirmPeople,(case when ClauseType=1 then 12 when ClauseType=2 then 6 when ClauseType=3 then 3 else 0 end) as cose")
                   				.append(" from SafetyGradeDetail where Team=? AND YearMonth = ? ) AS Tab GROUP BY  ConfirmPeople");
                   		 	// Sums each confirmed person's weighted clause points within this
                   		 	// group for the month.
                   		 	DataTable dataTable = db.execPrepareQuery(sql.toString(), new Object[]{ClassGroup2,month});     		      
                   		 	for (int i = 0; i < classGroupTable.size(); i++) {
                   		 		//是否全优标志
                   		 		Boolean excellent = true;              			
                   		 		BigDecimal money = classGroupTable.getNumeric(i, "Person4");
                   		 		Long  OID= classGroupTable.getLong(i, "OID");
                   		    	int  SFBZ=classGroupTable.getInt(i, "SFBZ");
                               // A member with matching rows is scored with that person's summed
                               // points; a member with none counts as excellent and is scored 0.
                               for (int j = 0; j < dataTable.size(); j++) {
                            	   if ((classGroupTable.getLong(i, "Name")!= null || !"".equals(classGroupTable.getLong(i, "Name"))) && classGroupTable.getLong(i, "Name").equals(dataTable.getLong(j,"ConfirmPeople"))) {
                            		   excellent = false;
                            		   int sumCose = dataTable.getInt(j,"sumCose");
                            		   updatePersonMoney(OID,money,sumCose,false,db,peccancy,false,scoreDep,false);
                            	   }                            	   
                               }
                               //是否全优
                               if(excellent) {
                            	   updatePersonMoney(OID,money,0,false,db,peccancy,false,scoreDep,false);
                               }     
                   		 }                   		
					}else {        						
   					   		//管理人员真够是否领导判断
   					   		Boolean hasLeader = false;
   					   		// hasLeader is set when any member of the group holds one of the leader
   					   		// posts.
   					   		for (int i = 0; i < leaderTable.size(); i++) {
								// The break leaves only the member loop; the outer loop keeps
								// going, but hasLeader stays true once set.
								for (int j = 0; j < classGroupTable.size(); j++) {
									if (leaderTable.getLong(i, "OID").equals(classGroupTable.getLong(j,"Post"))) {
										hasLeader = true;
										break;
									}
								}
									
							}	
        					// In this branch the frequency is at least 12, so updatePersonMoney
        					// halves each member's money, and a member with SFBZ 1 keeps a further
        					// 20%.
        					if (hasLeader == false) {
								StringBuffer sql = new StringBuffer("select ConfirmPeople,sum(cose) as sumCose from (select ConfirmPeople,(case when ClauseType=1 then 12 when ClauseType=2 then 6 when ClauseType=3 then 3 else 0 end) as cose")
                   				.append(" from SafetyGradeDetail where Team=? AND YearMonth = ? ) AS Tab GROUP BY  ConfirmPeople");
								DataTable dataTable = db.execPrepareQuery(sql.toString(), new Object[]{ClassGroup2,month});     		      
								for (int i = 0; i < classGroupTable.size(); i++) {
									//是否全优
									Boolean excellent = true;		  
									BigDecimal money = classGroupTable.getNumeric(i, "Person4");
									Long  OID= classGroupTable.getLong(i, "OID");
									int  SFBZ=classGroupTable.getInt(i, "SFBZ");
									for (int j = 0; j < dataTable.size(); j++) {
									    if ((classGroupTable.getLong(i, "Name")!= null || !"".equals(classGroupTable.getLong(i, "Name"))) && classGroupTable.getLong(i, "Name").equals(dataTable.getLong(j,"ConfirmPeople"))) {
											//存在罚分，非全优
                                            excellent = false;                            		   
											int sumCose = dataTable.getInt(j,"sumCose");
											// SFBZ 1 marks a team leader and is passed as teamLeader for
											// the extra cut.
											if(SFBZ==1) {
												updatePersonMoney(OID,money,sumCose,true,db,peccancy,hasLeader,scoreDep,false);
											}else {
												updatePersonMoney(OID,money,sumCose,false,db,peccancy,hasLeader,scoreDep,false);
											}
										}                            	   
									}
									//是否全优
									if(excellent) {
										if(SFBZ==1) {
											updatePersonMoney(OID,money,0,true,db,peccancy,hasLeader,scoreDep,false);
										}else {
											updatePersonMoney(OID,money,0,false,db,peccancy,hasLeader,scoreDep,false);
										}
									}     
								}
								//管理人员真够是否领导判断 = true        						
							}else {
								StringBuffer sql = new StringBuffer("select ConfirmPeople,sum(cose) as sumCose from (select ConfirmPeople,(case when ClauseType=1 then 12 when ClauseType=2 then 6 when ClauseType=3 then 3 else 0 end) as cose")
                   				.append(" from SafetyGradeDetail where Team=? AND YearMonth = ? ) AS Tab GROUP BY  ConfirmPeople");
								DataTable dataTable = db.execPrepareQuery(sql.toString(), new Object[]{ClassGroup2,month});     		      
								 // Adds the clause points of every member whose Post is a leader
								 // post, so that they can be taken out of the group frequency.
								 BigDecimal leadDeductPoints =  BigDecimal.ZERO;		
								 for (int j = 0; j <classGroupTable.size(); j++) {
									    for (int i = 0; i < leaderTable.size(); i++) {
									    	if(leaderTable.getLong(i, "OID").equals(classGroupTable.getLong(j, "Post"))){										    		
									    		for (int k = 0; k < dataTable.size(); k++) {
																	    			
							    					if((classGroupTable.getLong(j, "Name")!= null && classGroupTable.getLong(j, "Name").equals(dataTable.getLong(k,"ConfirmPeople")))) {
							    						BigDecimal bigDecimal1 = dataTable.getNumeric(k, "sumCose");
							    						leadDeductPoints= leadDeductPoints.add(bigDecimal1);
							    					}
							    				}
									    	}
									       
									    }
								 }	
								 //扣分算法多算领导分数，现减去领导分数
								 peccancy = peccancy.subtract(leadDeductPoints);
								 // The reduced frequency can fall below 12 and so drop the
								 // halving. For example, 30 minus a leader's 24 leaves 6.
								 for (int i = 0; i < classGroupTable.size(); i++) {
			        				//是否全优
			        				Boolean excellent = true;
			        				Boolean isLeader = false;
			        				BigDecimal money = classGroupTable.getNumeric(i, "Person4");
			        				Long Post = classGroupTable.getLong(i, "Post");
		                     	    Long  OID= classGroupTable.getLong(i, "OID");
		                       	    int  SFBZ=classGroupTable.getInt(i, "SFBZ");
		                       	    // isLeader decides per member: leaders skip the halving and
		                       	    // the team-leader cut, but get 70% when the department
		                       	    // qualified.
		                       	    for (int k = 0; k < leaderTable.size(); k++) {
										if (leaderTable.getLong(k, "OID").equals(Post)) {
											isLeader =true;
											break;
										}
									}
		                       	    for (int j = 0; j < dataTable.size(); j++) {
		                       	    	if ((classGroupTable.getLong(i, "Name") != null || !"".equals(classGroupTable.getLong(i, "Name"))) && classGroupTable.getLong(i, "Name").equals(dataTable.getLong(j,"ConfirmPeople"))){
		                       	    		//存在罚分，非全优
		                                    excellent = false;                            		   
		        							int sumCose = dataTable.getInt(j,"sumCose");
		                                    if(SFBZ==1) {
		                                        updatePersonMoney(OID,money,sumCose,true,db,peccancy,hasLeader,scoreDep,isLeader);
		                                    }else {
		                                        updatePersonMoney(OID,money,sumCose,false,db,peccancy,hasLeader,scoreDep,isLeader);
		                                    }
		                                }                            	   
		                            }
		                            //是否全优
		                            if(excellent) {
		                                if(SFBZ==1) {
		                                    updatePersonMoney(OID,money,0,true,db,peccancy,hasLeader,scoreDep,isLeader);
		                                }else {
		                                    updatePersonMoney(OID,money,0,false,db,peccancy,hasLeader,scoreDep,isLeader);
		                                }
		                            }     
			        			 }   
							}
					}
                	
                }
                
			}
            
			// 按是否指定部门设置分发标记
            if (isDepH) {
            	//设置部门已经分发绩效
            	String sqlUpdate = "UPDATE Safe_DangerWorkDaysHead SET IsDistribut=1 WHERE yearmonth=? AND DepH=?";
            	// Marks every head row of the month for the given DepH; the other branch marks
            	// every head row of the month.
            	db.execPrepareUpdate(sqlUpdate, new Object[]{ month,DepH });
			}else {
            	//设置部门已经分发绩效
            	String sqlUpdate = "UPDATE Safe_DangerWorkDaysHead SET IsDistribut=1 WHERE yearmonth=?";
            	db.execPrepareUpdate(sqlUpdate, new Object[]{ month });
			}
        
        // The method returns 1 once the updates are done; failures surface as exceptions.
        return 1;
       
    }
    
    /**
     * 更新安全频度表单个人绩效工资
     * @param OID   明细表oid
     * @param money 原绩效工资
     * @param score 扣分
     * @param teamLeader 是否班长
     */
    
    public static void updatePersonMoney(Long OID,BigDecimal money,int score,Boolean teamLeader,IDBManager db, BigDecimal peccancy, Boolean leader,	Boolean scoreDep, Boolean isLeader) throws Throwable{
    	// Score bands: below 3 keeps the money, 3 to 5 keeps 80%, 6 to 11 keeps 60%, and 12 or
    	// more gives zero. For example, 500 with a score of 6 becomes 300.
    	if (score >= 3 && score < 6) {
    		BigDecimal bigDecimal = new BigDecimal("0.8");
    		money = money.multiply(bigDecimal);
			
		}
    	else if(score >=6 && score < 12){
    		BigDecimal bigDecimal = new BigDecimal("0.6");
    		money = money.multiply(bigDecimal);
		}else if (score >= 12) {
    		money = BigDecimal.ZERO;
		}
    	
    	// 非领导人员罚分频度档≥12时下浮5折，班长再打2折
    	if(!isLeader) {
    		BigDecimal standard = new BigDecimal("12");
    		BigDecimal reduced = new BigDecimal("0.5");
    		// A frequency of 12 or more halves the amount, and a team leader keeps a
    		// further 20%. For example, 600 becomes 300, then 60.
    		Boolean overStandard = (peccancy.compareTo(standard) == -1)?false:true;
    		if(overStandard) {
    			money = money.multiply(reduced);
    			BigDecimal bigDecimal = new BigDecimal("0.2");
        	    if(teamLeader) {
        	    	money = money.multiply(bigDecimal);
        	    }
    		}
    	}	
    	//部门属于考核部门且为领导人员时，绩效工资 *70%
    	if(scoreDep && isLeader) {
    	    BigDecimal standard = new BigDecimal("0.7");
    		money = money.multiply(standard);
    	}
    	
		// ROUND_UP rounds away from zero to a whole number, so 240.2 becomes 241.
		money = money.setScale(0, BigDecimal.ROUND_UP);
		// The result goes only into EndMoney of the one detail row named by OID.
		String sql = "update Safe_DangerWorkDaysDetail set EndMoney = ? where OID = ? ";
		db.execPrepareUpdate(sql,new Object[]{money,OID });	
		
	}
    
}
