/*
 * Hands the platform's extension-service registry a fixed list of 26 wrapper classes and one name
 * prefix, which the registry reads through the two IExtServiceWrapperService methods. Neither
 * method keeps state or needs the other to be called first. getWrappers builds a new array on each
 * call and getServicePrefix returns a constant, so repeated calls give equal results. A caller
 * that changes a returned array does not affect later calls.
 */
package com.vellelia.iicp.sm.registery;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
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
import com.vellelia.iicp.sm.util.SmConstant;

/**
 * Registers the function wrapper classes below as extension services under the SM service prefix.
 */
public class ExtServiceWrapperRegisterImpl implements IExtServiceWrapperService {

	/**
	 * Java cannot create a generic array, so a raw Class[] is returned and the unchecked cast is
	 * suppressed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IExtServiceWrapper>[] getWrappers() {
		// Each entry must implement IExtServiceWrapper; the raw array skips that compile-time
		// check. This list matches FormulaRegistryMidService.getWrappers entry for entry.
		return new Class[] {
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

	/**
	 * One prefix covers every class in the getWrappers list, and no wrapper carries a prefix of
	 * its own. A change here reaches all 26 wrappers together, and a new wrapper needs only an
	 * array entry to fall under it.
	 */
	@Override
	public String getServicePrefix() {
		// The value comes from the shared SmConstant constant rather than being written here, so
		// other code that reads the same constant stays in step with this registration.
		return SmConstant.SERVICE_PREFIX_UPPER;
	}

}
