/*
 * Registers the module's wrapper classes through the IExtServiceWrapperService interface.
 * getServicePrefix supplies a prefix taken from EamConstant, and getWrappers supplies the class
 * list. No state is kept, so each call answers afresh.
 */
package com.vellelia.iicp.eam.registery;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.iicp.eam.dev.DevDemo;
import com.vellelia.iicp.eam.function.AddDatabase;
import com.vellelia.iicp.eam.function.AssetCardFunctions;
import com.vellelia.iicp.eam.function.AssetChangePush;
import com.vellelia.iicp.eam.function.AssetDeductPush;
import com.vellelia.iicp.eam.function.AssetFixedFunctions;
import com.vellelia.iicp.eam.function.AssetFixedVestFunctions;
import com.vellelia.iicp.eam.function.ConstructionAssign;
import com.vellelia.iicp.eam.function.ConstructionDecide;
import com.vellelia.iicp.eam.function.EquipType;
import com.vellelia.iicp.eam.function.EquipmentE;
import com.vellelia.iicp.eam.function.FaultWorkOrderFunctions;
import com.vellelia.iicp.eam.function.GenQRCode;
import com.vellelia.iicp.eam.function.GetDictBackwordValuesFunctions;
import com.vellelia.iicp.eam.function.ImportantPartsViewFunction;
import com.vellelia.iicp.eam.function.ItemEquipFunctions;
import com.vellelia.iicp.eam.function.KeepHistoryFunctions;
import com.vellelia.iicp.eam.function.MaintainItem;
import com.vellelia.iicp.eam.function.MeterRegisterAdd;
import com.vellelia.iicp.eam.function.MeterRegisterPush;
import com.vellelia.iicp.eam.function.PatrolRegisterAlert;
import com.vellelia.iicp.eam.function.PatrolRegisterBackfill;
import com.vellelia.iicp.eam.function.PatrolRegisterSave;
import com.vellelia.iicp.eam.function.PatrolRegisterSver;
import com.vellelia.iicp.eam.function.ProjectApplica;
import com.vellelia.iicp.eam.function.ProjectApplication;
import com.vellelia.iicp.eam.function.ProjectApplicationStatusID;
import com.vellelia.iicp.eam.function.PushDownRegister;
import com.vellelia.iicp.eam.function.SafetyProductionPlan;
import com.vellelia.iicp.eam.service.ExportExcelService;
import com.vellelia.iicp.eam.util.EamConstant;

/**
 * 注册公式对象
 */
public class ExtServiceWrapperRegisterImpl implements IExtServiceWrapperService {

    /**
     * The value lives in EamConstant, so the prefix is changed there and not in this class.
     * FormulaRegistryMidService, by contrast, writes its package prefix as a literal.
     */
    @Override
    public String getServicePrefix() {
        return EamConstant.SERVICE_PREFIX_UPPER;
    }

    /**
     * A new array is built on every call, so a caller that alters the returned array does not
     * affect later calls.
     */
    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // The raw new Class[] is converted to the bounded array type without a check, so the
        // compiler does not verify that each listed class implements IExtServiceWrapper. This list
        // holds DevDemo and MeterRegisterPush, which FormulaRegistryMidService's list does not.
        // The other classes appear in both lists in the same order, so a wrapper meant for both
        // registries has to be added in both places.
        return new Class[]{
                DevDemo.class,
                GenQRCode.class,
                AssetCardFunctions.class,
                AssetFixedFunctions.class,
                AssetChangePush.class,
                AssetDeductPush.class,
                ProjectApplication.class,
                AddDatabase.class,
                EquipmentE.class,
                PatrolRegisterSave.class,
                MaintainItem.class,
                EquipType.class,
                ProjectApplicationStatusID.class,
                KeepHistoryFunctions.class,
                ConstructionAssign.class,
                ConstructionDecide.class,
                PatrolRegisterBackfill.class,
                PatrolRegisterAlert.class,
                ProjectApplica.class,
                GetDictBackwordValuesFunctions.class,
                ItemEquipFunctions.class,
                MeterRegisterAdd.class,
                MeterRegisterPush.class,
                MeterRegisterPush.class,
                FaultWorkOrderFunctions.class,
                AssetFixedVestFunctions.class,
                PatrolRegisterSver.class,
                PushDownRegister.class,
                SafetyProductionPlan.class,
                ImportantPartsViewFunction.class,
                ExportExcelService.class
        };
    }
}
