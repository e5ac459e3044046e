/*
 * Feeds the mid-tier formula registry base class through two protected hooks: a formula prefix and
 * a list of wrapper classes. Nothing is stored, and both hooks build their values anew on each
 * call. The wrapper list mirrors the one in ExtServiceWrapperRegisterImpl, minus two classes, so
 * the two lists are maintained side by side.
 */
package com.vellelia.iicp.eam.registery;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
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

public class FormulaRegistryMidService extends BaseStaticWrapperMidFuncRegistryService {

    @Override
    protected String getFormulaPrefix() {
        // The prefix is the package root written as a literal rather than read from EamConstant,
        // so renaming the package does not update it.
        return "com.vellelia.iicp.eam";
    }

    @Override
    protected Class<?>[] getWrappers() {
        // Because the array is typed Class<?>[], no bound is checked at compile time on what is
        // listed. The entries match ExtServiceWrapperRegisterImpl's list in order but leave out
        // DevDemo and MeterRegisterPush. Adding a class to one list does not add it to the other.
        return new Class[]{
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
