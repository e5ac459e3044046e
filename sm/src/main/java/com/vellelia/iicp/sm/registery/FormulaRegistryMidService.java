/*
 * Hands the inherited mid-tier function registry service two inputs through overrides: a fixed
 * name prefix and the list of wrapper classes whose functions it exposes. Neither method keeps
 * state. Adding a new function class needs both an import and an entry in the array below.
 */
package com.vellelia.iicp.sm.registery;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.iicp.sm.function.AnnualSafetyProcess;
import com.vellelia.iicp.sm.function.AnnualWorkPlan;
import com.vellelia.iicp.sm.function.BillFilter;
import com.vellelia.iicp.sm.function.CommonFunction;
import com.vellelia.iicp.sm.function.CustomGetValue;
import com.vellelia.iicp.sm.function.Escalation;
import com.vellelia.iicp.sm.function.GetPath;
import com.vellelia.iicp.sm.function.JobTransferFunction;
import com.vellelia.iicp.sm.safe.Safe.JudgeDocMentNumber;
import com.vellelia.iicp.sm.function.LeadCheckFrom;
import com.vellelia.iicp.sm.function.LevelsFunction;
import com.vellelia.iicp.sm.function.MaterialsLotsCheck;
import com.vellelia.iicp.sm.function.OccupationalHealthFunction;
import com.vellelia.iicp.sm.function.Operations;
import com.vellelia.iicp.sm.function.PersonnelQuota;
import com.vellelia.iicp.sm.function.PushDownForm;
import com.vellelia.iicp.sm.function.SafeRotation;
import com.vellelia.iicp.sm.function.Safety;
import com.vellelia.iicp.sm.function.SafetyHealth;
import com.vellelia.iicp.sm.function.SafetyPlanExecution;
import com.vellelia.iicp.sm.function.SafetyProductionPlan;
import com.vellelia.iicp.sm.function.SafetyReport;
import com.vellelia.iicp.sm.function.SecurityTank;
import com.vellelia.iicp.sm.function.WorkFlowFunction;
import com.vellelia.iicp.sm.function.WorkHomeFunction;
import com.vellelia.iicp.sm.function.XGSafetyManagement;

public class FormulaRegistryMidService extends BaseStaticWrapperMidFuncRegistryService {

	@Override
	protected String getFormulaPrefix() {
		// Every class registered below lives under this package root, including the validator
		// nested in Safe.
		return "com.vellelia.iicp.sm";
	}

	@Override
	protected Class<?>[] getWrappers() {
		// A new array is built on each call. The block headings group the entries as safety,
		// material lots, plan management and work desktop. The only nested class is
		// Safe.JudgeDocMentNumber, which is listed with the safety functions; the rest come from
		// the function package.
		return new Class<?>[] {
				/*****安全*****/
				GetPath.class,
				Safety.class, 
				SecurityTank.class, 
				SafetyProductionPlan.class,
				SafetyPlanExecution.class,
				SafetyReport.class,
				SafetyHealth.class,
				CommonFunction.class,
				CustomGetValue.class,
				JudgeDocMentNumber.class,
				Operations.class,
				PushDownForm.class,
				PersonnelQuota.class,
				SafeRotation.class,
				Escalation.class,
				LeadCheckFrom.class,
				OccupationalHealthFunction.class,
				BillFilter.class,
				LevelsFunction.class,
				JobTransferFunction.class,
				/*****物料批次*****/
				MaterialsLotsCheck.class,
				/*****计划管理*****/
				AnnualWorkPlan.class,
				AnnualSafetyProcess.class,
				/*****工作桌面*****/
				WorkHomeFunction.class,
				WorkFlowFunction.class,
				XGSafetyManagement.class
		};
	}

}
