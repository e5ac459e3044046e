-- eam: tables the maintenance and asset jobs touch, with the columns they use, and the rows the code names.

-- ---- status and type dictionaries ----
CREATE TABLE IF NOT EXISTS EAM_AlertStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
-- 10454 is named by AssetCardFunctions.updateDate (an inspected tool is back to normal).
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10454, 10454, 'NORMAL', '正常');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10455, 10455, 'WARNING', '预警');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10456, 10456, 'OVERDUE', '逾期');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10457, 10457, 'RUNNING', '维护中');

CREATE TABLE IF NOT EXISTS EAM_AssetStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_AssetStatus_H (OID, SOID, Code, Name) VALUES (10501, 10501, '10', '已生成');
INSERT OR IGNORE INTO EAM_AssetStatus_H (OID, SOID, Code, Name) VALUES (10502, 10502, '29', '已生成成功');

CREATE TABLE IF NOT EXISTS EAM_EquipStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_EquipStatus_H (OID, SOID, Code, Name) VALUES (10511, 10511, '10', '在用');
INSERT OR IGNORE INTO EAM_EquipStatus_H (OID, SOID, Code, Name) VALUES (10512, 10512, '30', '报废');

CREATE TABLE IF NOT EXISTS EAM_DepreciationMethod_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_DepreciationMethod_H (OID, SOID, Code, Name) VALUES (10521, 10521, '01', '平均年限法');
INSERT OR IGNORE INTO EAM_DepreciationMethod_H (OID, SOID, Code, Name) VALUES (10522, 10522, '02', '工作量法');

CREATE TABLE IF NOT EXISTS EAM_AssetChangeType_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10601, 10601, '101', '原值增加');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10602, 10602, '102', '原值减少');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10603, 10603, '103', '累计折旧调整');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10604, 10604, '104', '资产分类变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10605, 10605, '105', '数量变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10611, 10611, '201', '部门、保管人及位置变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10612, 10612, '202', '部门及保管人变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10613, 10613, '203', '位置变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10614, 10614, '204', '设备状态变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10615, 10615, '205', '设备类型变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10621, 10621, '301', '资产状态变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10622, 10622, '302', '折旧部门变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10623, 10623, '303', '折旧方法变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10624, 10624, '304', '使用年限变动');
INSERT OR IGNORE INTO EAM_AssetChangeType_H (OID, SOID, Code, Name) VALUES (10625, 10625, '305', '残值率变动');

-- dictionaries whose Name the ledger export shows
CREATE TABLE IF NOT EXISTS EAM_Supplier_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_ProjectType_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_SecretLevel_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_Employee_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_Department_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
-- positions form a tree by ParentID
CREATE TABLE IF NOT EXISTS EAM_Position_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100), ParentID BIGINT);
-- asset and equipment types with their property lines
CREATE TABLE IF NOT EXISTS EAM_AssetsType_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_AssetsType_D (OID BIGINT PRIMARY KEY, SOID BIGINT, PropertyCode VARCHAR(50), PropertyName VARCHAR(100), PropertyType INTEGER);
CREATE TABLE IF NOT EXISTS EAM_EquipType_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_EquipType_D (OID BIGINT PRIMARY KEY, SOID BIGINT, PropertyCode VARCHAR(50), PropertyName VARCHAR(100), PropertyType INTEGER);

-- ---- tool/fixture inspection alerts ----
CREATE TABLE IF NOT EXISTS EAM_UtensilCheckoutHead (OID BIGINT PRIMARY KEY, SOID BIGINT, NO VARCHAR(50), Status INTEGER, AccountDescription VARCHAR(200), InspectionDepartment BIGINT, TestingUnit VARCHAR(100));
CREATE TABLE IF NOT EXISTS EAM_UtensilCheckoutDtl (OID BIGINT PRIMARY KEY, SOID BIGINT, PeriodUnit INTEGER, LastDate DATETIME, InspectionPeriod INTEGER, WarningPeriod INTEGER, AlertStatus BIGINT);
CREATE TABLE IF NOT EXISTS RegistrationInspectionHead (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), InspectionDepartment BIGINT, TestingUnit VARCHAR(100), ReleaseDate DATETIME);
CREATE TABLE IF NOT EXISTS RegistrationInspectionDetail (OID BIGINT PRIMARY KEY, SOID BIGINT, FromID BIGINT, TestDate DATETIME);

-- ---- key parts of machines ----
CREATE TABLE IF NOT EXISTS EAM_MCConfig_Head (OID BIGINT PRIMARY KEY, SOID BIGINT, IntervalUnit INTEGER, CalendarInterval INTEGER, CIEarlyWarning INTEGER, MeterInterval INTEGER, MEarlyWarning INTEGER);
CREATE TABLE IF NOT EXISTS EAM_ImportantParts (OID BIGINT PRIMARY KEY, SOID BIGINT, PinOID VARCHAR(100), EquipDtlSOID BIGINT, ReplacementDate DATETIME, ReadingTime DATETIME, MeterID BIGINT, CalendarAlertStatusID BIGINT, MeterAlertStatusID BIGINT, CalendarInterval INTEGER, MeterInterval DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_MeterRegister_H (OID BIGINT PRIMARY KEY, SOID BIGINT, MeterID BIGINT, ReadingTime DATETIME, PreviousQty DECIMAL(16,2));

-- ---- asset cards ----
CREATE TABLE IF NOT EXISTS EAM_AssetCard_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), Name VARCHAR(200), Status INTEGER,
  AssetStatusID BIGINT, AssetAddTypeID BIGINT, AssetDeductTypeID BIGINT, AssetFixedNO VARCHAR(50), OneLedgerNO VARCHAR(50), ProjectLedgerNO VARCHAR(50), ContractLedgerNO VARCHAR(50),
  EquipStatusID BIGINT, EquipTypeID BIGINT, AssetsTypeID BIGINT, OriginalAmount DECIMAL(16,2), NetAmount DECIMAL(16,2), AccumulatedAmount DECIMAL(16,2),
  DepreciationID BIGINT, DepreciateDepartment BIGINT, ServiceLife DECIMAL(16,2), ResidualRate DECIMAL(16,4), DepartmentID BIGINT, AssetFixedDtlOID BIGINT, ContractDtlOID BIGINT,
  Model VARCHAR(100), Factory VARCHAR(200), FactoryDate DATETIME, FactoryNO VARCHAR(100), National VARCHAR(50), SupplierID BIGINT, DeliveryDate DATETIME,
  PositionID BIGINT, ProductPositionID BIGINT, Custodian BIGINT, Qty DECIMAL(16,2), Unit VARCHAR(50), ManageDepartmentID BIGINT, MaintainDepartmentID BIGINT,
  ABCTypeID BIGINT, SpecialPurpose BIGINT, Notes VARCHAR(500), Maintain INTEGER, CheckCode INTEGER, EquipNO VARCHAR(50),
  AssetCardNo VARCHAR(50), AssetCardOID BIGINT, AssetCardName VARCHAR(200), QRCode VARCHAR(200), BuildStatus INTEGER);
CREATE TABLE IF NOT EXISTS EAM_AssetCard_Other (OID BIGINT PRIMARY KEY, SOID BIGINT, PropertyCode VARCHAR(50), PropertyName VARCHAR(100), PropertyType VARCHAR(50), Value VARCHAR(200),
  PropertyOID BIGINT, AssetID BIGINT, AssetHeadOID BIGINT, AssetOREquipment INTEGER);

-- ---- asset change and deduction bills ----
CREATE TABLE IF NOT EXISTS EAM_AssetChange_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), AssetChangeTypeID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_AssetChange_D (OID BIGINT PRIMARY KEY, SOID BIGINT, SrcSOID BIGINT, AssetCardNO VARCHAR(50), OriginalAmount_N DECIMAL(16,2), AccumulatedAmount_N DECIMAL(16,2),
  AssetsTypeID_N BIGINT, Qty_N DECIMAL(16,2), DepartmentID_N BIGINT, Custodian_N BIGINT, PositionID_N BIGINT, ProductPositionID_N BIGINT, EquipStatusID_N BIGINT,
  NewEquipTypeID BIGINT, AssetStatusID_N BIGINT, DepreciateDepartment_N BIGINT, Depreciation_N BIGINT, ServiceLife_N DECIMAL(16,2), ResidualRate_N DECIMAL(16,4));
CREATE TABLE IF NOT EXISTS EAM_AssetDeduct_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), AssetDeductTypeID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_AssetDeduct_D (OID BIGINT PRIMARY KEY, SOID BIGINT, SrcSOID BIGINT, AssetCardNO VARCHAR(50), AssetStatusID BIGINT, EquipStatusID BIGINT);

-- ---- contracts and project ledgers ----
CREATE TABLE IF NOT EXISTS EAM_ContractLedger_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), Name VARCHAR(200), Status INTEGER, SupplierID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_ContractLedger_D (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetsTypeID BIGINT, Name VARCHAR(200), Model VARCHAR(100), Factory VARCHAR(200),
  Qty DECIMAL(16,2), TransferredQty DECIMAL(16,2), Unit VARCHAR(50), UnitAmount DECIMAL(16,2), Amount DECIMAL(16,2), Notes VARCHAR(500), DeliveryDate DATETIME);
CREATE TABLE IF NOT EXISTS EAM_ProjectLedger_H (OID BIGINT PRIMARY KEY, SOID BIGINT, ProjNo VARCHAR(50), DepartmentID BIGINT, PositionID BIGINT);

-- ---- transfer to fixed assets ----
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME, Status INTEGER, AssetAddTypeID BIGINT,
  OneLedgerNO VARCHAR(50), ProjectLedgerNO VARCHAR(50), ContractLedgerNO VARCHAR(50));
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_TransFixed (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardOID BIGINT, AssetCardNO VARCHAR(50), EquipNO VARCHAR(50), RelationParent VARCHAR(50),
  Amount DECIMAL(16,2), Qty DECIMAL(16,2), ContractDtlOID BIGINT, AssetsTypeID BIGINT, Name VARCHAR(200), Model VARCHAR(100), Factory VARCHAR(200), FactoryDate DATETIME,
  FactoryNO VARCHAR(100), National VARCHAR(50), SupplierID BIGINT, DeliveryDate DATETIME, DepartmentID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, Custodian BIGINT,
  Unit VARCHAR(50), ManageDepartmentID BIGINT, MaintainDepartmentID BIGINT, ABCTypeID BIGINT, SpecialPurpose BIGINT, Notes VARCHAR(500), Maintain INTEGER, CheckCode INTEGER, EquipTypeID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_Add (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardOID BIGINT, AssetCardNO VARCHAR(50),
  Amount DECIMAL(16,2), Qty DECIMAL(16,2), ContractDtlOID BIGINT, AssetsTypeID BIGINT, Name VARCHAR(200), Model VARCHAR(100), Factory VARCHAR(200), FactoryDate DATETIME,
  FactoryNO VARCHAR(100), National VARCHAR(50), SupplierID BIGINT, DeliveryDate DATETIME, DepartmentID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, Custodian BIGINT,
  Unit VARCHAR(50), ManageDepartmentID BIGINT, MaintainDepartmentID BIGINT, ABCTypeID BIGINT, SpecialPurpose BIGINT, Notes VARCHAR(500), Maintain INTEGER, CheckCode INTEGER, EquipTypeID BIGINT,
  OriginalAmount DECIMAL(16,2), ResidualRate DECIMAL(16,4), AddOriginalAmount DECIMAL(16,2), NewAmount DECIMAL(16,2), ResidualAmount DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_VD (OID BIGINT PRIMARY KEY, SOID BIGINT, thisQty DECIMAL(16,2), ContractDtlOID BIGINT, AssetsTypeID BIGINT, Name VARCHAR(200), Model VARCHAR(100),
  Factory VARCHAR(200), Qty DECIMAL(16,2), Unit VARCHAR(50), UnitAmount DECIMAL(16,2), Amount DECIMAL(16,2), Notes VARCHAR(500), DeliveryDate DATETIME,
  TransferredQty DECIMAL(16,2), TransferredAmount DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_D (OID BIGINT PRIMARY KEY, SOID BIGINT, ContractDtlOID BIGINT, thisQty DECIMAL(16,2), DeleteTag INTEGER);
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_Source (OID BIGINT PRIMARY KEY, SOID BIGINT, FixedType INTEGER, ContractDtlOID BIGINT, AssetsTypeID BIGINT, AssetFixedNO VARCHAR(50),
  Name VARCHAR(200), Model VARCHAR(100), Factory VARCHAR(200), Qty DECIMAL(16,2), TransferredQty DECIMAL(16,2), thisQty DECIMAL(16,2), GenerateQty DECIMAL(16,2),
  FixedAmount DECIMAL(16,2), FixedOriginalAmount DECIMAL(16,2), CheckCode INTEGER, Unit VARCHAR(50), UnitAmount DECIMAL(16,2), TransAmount DECIMAL(16,2), Amount DECIMAL(16,2),
  Notes VARCHAR(500), DeliveryDate DATETIME);
-- the property view of the transfer form (AssetCardFunctions.LoadOthersAssetFixed)
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_OtherView (OID BIGINT PRIMARY KEY, SOID BIGINT, PropertyCode VARCHAR(50), PropertyName VARCHAR(100), PropertyType VARCHAR(50), Value VARCHAR(200),
  PropertyOID BIGINT, AssetID BIGINT, AssetHeadOID BIGINT, AssetOREquipment INTEGER, IsNewRow INTEGER);
-- the grids of the vesting form (AssetFixedVestFunctions)
CREATE TABLE IF NOT EXISTS EAM_AssetFixedVest_D (OID BIGINT PRIMARY KEY, SOID BIGINT, FixedType INTEGER, AssetFixedNO VARCHAR(50), ContractDtlOID BIGINT, AssetsTypeID BIGINT,
  Name VARCHAR(200), Model VARCHAR(100), Factory VARCHAR(200), Qty DECIMAL(16,2), CheckCode INTEGER, Unit VARCHAR(50), UnitAmount DECIMAL(16,2), Amount DECIMAL(16,2),
  Notes VARCHAR(500), DeliveryDate DATETIME, TransferredQty DECIMAL(16,2), TransAmount DECIMAL(16,2), thisQty DECIMAL(16,2), GenerateQty DECIMAL(16,2),
  FixedOriginalAmount DECIMAL(16,2), FixedAmount DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_AssetFixedVest_Trans (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardNO_D VARCHAR(50), Qty_D DECIMAL(16,2), PositionID_D BIGINT, EquipTypeID_D BIGINT,
  DepartmentID_D BIGINT, National_D VARCHAR(50), Maintain_D INTEGER, SupplierID_D BIGINT, ContractDtlOID_D BIGINT, AssetsTypeID_D BIGINT, Name_D VARCHAR(200),
  Model_D VARCHAR(100), Factory_D VARCHAR(200), FactoryNO_D VARCHAR(100), Custodian_D BIGINT, Unit_D VARCHAR(50), Amount_D DECIMAL(16,2), DeliveryDate_D DATETIME,
  FactoryDate_D DATETIME, ABCTypeID_D BIGINT, ProductPositionID_D BIGINT, SpecialPurpose_D BIGINT, ManageDepartmentID_D BIGINT, MaintainDepartmentID_D BIGINT,
  Notes_D VARCHAR(500), CheckCode_D INTEGER);
CREATE TABLE IF NOT EXISTS EAM_AssetFixedVest_Add (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardOID_DA BIGINT, ContractDtlOID_DA BIGINT, Name_DA VARCHAR(200), AssetCardNO_DA VARCHAR(50),
  AssetsTypeID_DA BIGINT, Model_DA VARCHAR(100), OriginalAmount_DA DECIMAL(16,2), ResidualRate_DA DECIMAL(16,4), Factory_DA VARCHAR(200), FactoryDate_DA DATETIME,
  FactoryNO_DA VARCHAR(100), National_DA VARCHAR(50), Qty_DA DECIMAL(16,2), Unit_DA VARCHAR(50), Amount_DA DECIMAL(16,2), SupplierID_DA BIGINT, ABCTypeID_DA BIGINT,
  SpecialPurpose_DA BIGINT, DeliveryDate_DA DATETIME, DepartmentID_DA BIGINT, Custodian_DA BIGINT, PositionID_DA BIGINT, ProductPositionID_DA BIGINT,
  ManageDepartmentID_DA BIGINT, MaintainDepartmentID_DA BIGINT, EquipTypeID_DA BIGINT, Maintain_DA INTEGER, CheckCode_DA INTEGER, Notes_DA VARCHAR(500),
  NewAmount_DA DECIMAL(16,2), AddOriginalAmount_DA DECIMAL(16,2), ResidualAmount_DA DECIMAL(16,2));

-- ---- maintenance plans from fault reports ----
CREATE TABLE IF NOT EXISTS EAM_FaultReport_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50));
CREATE TABLE IF NOT EXISTS EAM_FaultReport_D (OID BIGINT PRIMARY KEY, SOID BIGINT, MaintainPlanNO VARCHAR(50), MaintainPlanDescription VARCHAR(500), Content VARCHAR(500),
  Note VARCHAR(500), Contingency VARCHAR(500));
CREATE TABLE IF NOT EXISTS EAM_MaintainPlan_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), Description VARCHAR(500), Content VARCHAR(500), Note VARCHAR(500),
  Contingency VARCHAR(500), Pd VARCHAR(50));

-- ---- the ledger view forms the export writes (EAM_ContractLedgerView, EAM_ProjectLedgerView) ----
CREATE TABLE IF NOT EXISTS EAM_ContractLedger_VH (OID BIGINT PRIMARY KEY, No VARCHAR(50), Name VARCHAR(200), Status INTEGER, ContractNO VARCHAR(50), Type VARCHAR(50), Source VARCHAR(50),
  SigningDate DATETIME, EffectiveDate DATETIME, Payment VARCHAR(100), SupplierID BIGINT, Amount DECIMAL(16,2), PriceDescription VARCHAR(500), ProjectTypeID BIGINT,
  ProjectLedgerNO VARCHAR(50), SecretLevelID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_ContractLedger_VD (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), ConName VARCHAR(200), AssetsTypeID BIGINT, Name VARCHAR(200), Model VARCHAR(100),
  Factory VARCHAR(200), Qty DECIMAL(16,2), TransferredQty DECIMAL(16,2), Unit VARCHAR(50), UnitAmount DECIMAL(16,2), Amount DECIMAL(16,2), DeliveryDate DATETIME, Notes VARCHAR(500));
CREATE TABLE IF NOT EXISTS EAM_ProjectLedgerView (OID BIGINT PRIMARY KEY, ProjNo VARCHAR(50), BillDate DATETIME, Status INTEGER, ProjectTypeID BIGINT, OneLedgerNO VARCHAR(50),
  ApplicationNo VARCHAR(50), Name VARCHAR(200), Building INTEGER, DepartmentID BIGINT, EmployeeID BIGINT, CentralizedDepartmentID BIGINT, PreparerPhone VARCHAR(50),
  BeginDate DATETIME, EndDate DATETIME, Period DECIMAL(16,2), SupplierID BIGINT, WorkOrder VARCHAR(50), PositionID BIGINT, TotalAmount DECIMAL(16,2), SecretLevelID BIGINT,
  LeadTime DATETIME, Necessity VARCHAR(500), Content VARCHAR(500), Preparer BIGINT);
CREATE TABLE IF NOT EXISTS EAM_ProjectLedger_VB (OID BIGINT PRIMARY KEY, SOID BIGINT, ProjNo VARCHAR(50), Annual INTEGER, OneLedgerNO VARCHAR(50), Amount DECIMAL(16,2), Target VARCHAR(200),
  ProjectAmount DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_ProjectLedger_VA (OID BIGINT PRIMARY KEY, SOID BIGINT, ProjNo VARCHAR(50), ProjectApplicationNO VARCHAR(50), ProjectApplicationDate DATETIME,
  ProjectApplicationDescription VARCHAR(500), ProjectApplicationAmount DECIMAL(16,2), ProjectApplicationWorkOrder VARCHAR(50), ProjectApplicationEmployeeID BIGINT);

-- ---- issue 3, after the join: later columns (the host adds a declared column a table lacks) ----
-- a new card from an add row is written back onto that row (AssetFixedFunctions.GenAssetCard)
CREATE TABLE IF NOT EXISTS EAM_AssetFixed_Add (OID BIGINT PRIMARY KEY, EquipNO VARCHAR(50));

-- issue 4: maintenance jobs (construction, patrol, meters, keep history, faults, key parts, projects, background job)
-- ---- work-order, maintain-status and work-order-type dictionaries ----
-- ImportantPartsViewFunction.judgeWorkOrderStatusID names the statuses 未开始 (INITIAL) and 派工中 (ASSIGNED).
CREATE TABLE IF NOT EXISTS EAM_WorkOrderStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_WorkOrderStatus_H (OID, SOID, Code, Name) VALUES (10441, 10441, 'INITIAL', '未开始');
INSERT OR IGNORE INTO EAM_WorkOrderStatus_H (OID, SOID, Code, Name) VALUES (10442, 10442, 'ASSIGNED', '派工中');
INSERT OR IGNORE INTO EAM_WorkOrderStatus_H (OID, SOID, Code, Name) VALUES (10443, 10443, 'FINISHED', '已完成');
INSERT OR IGNORE INTO EAM_WorkOrderStatus_H (OID, SOID, Code, Name) VALUES (10444, 10444, 'CANCED', '已取消');
-- FaultWorkOrderFunctions.queryRemain names 10433 and 10472: the remains still open (not yet and partly repaired).
CREATE TABLE IF NOT EXISTS EAM_MaintainStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) VALUES (10433, 10433, '00_INITIAL', '未维修');
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) VALUES (10434, 10434, '20_REPAIRED', '已修复');
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) VALUES (10472, 10472, '30_PARTIALREPAIRED', '部分修复');
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) VALUES (10473, 10473, '90_CANCELED', '已取消');
CREATE TABLE IF NOT EXISTS EAM_WorkOrderType_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(100));
INSERT OR IGNORE INTO EAM_WorkOrderType_H (OID, SOID, Code, Name) VALUES (10461, 10461, '10', '保养');
INSERT OR IGNORE INTO EAM_WorkOrderType_H (OID, SOID, Code, Name) VALUES (10462, 10462, '20', '点巡检');
INSERT OR IGNORE INTO EAM_WorkOrderType_H (OID, SOID, Code, Name) VALUES (10463, 10463, '30', '中修大修');
INSERT OR IGNORE INTO EAM_WorkOrderType_H (OID, SOID, Code, Name) VALUES (10464, 10464, '40', '遗留问题');

-- ---- patrol items; a maintain item (EAM_MaintainItem) keeps its head in the same EAM_PatrolItem_H ----
CREATE TABLE IF NOT EXISTS EAM_PatrolItem_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), ItemName VARCHAR(200), PlanTime DECIMAL(16,2), PreviousDate DATETIME,
  IntervalPeriod DECIMAL(16,2), AlertStatusID BIGINT, DepartmentID BIGINT, TeamID BIGINT, EmployeeID BIGINT, CalendarIntervalUnit INTEGER, CalendarInterval DECIMAL(16,2),
  CalendarIntervalAlert DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_PatrolItem_D (OID BIGINT PRIMARY KEY, SOID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, AssetCardNO VARCHAR(50), AssetCardName VARCHAR(200),
  Item VARCHAR(200), Part VARCHAR(200), Standard VARCHAR(500), Tool VARCHAR(200));
CREATE TABLE IF NOT EXISTS EAM_MaintainItem_D (OID BIGINT PRIMARY KEY, SOID BIGINT, AlertDays DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_AssociateDevices (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT, AssetCardOID BIGINT, AssetCardNO VARCHAR(50), MaintainStatusID BIGINT,
  PlanDate DATETIME, IntervalDays DECIMAL(16,2), AlertStatusID BIGINT, WorkOrderNO VARCHAR(50), WorkOrderDate DATETIME);
CREATE TABLE IF NOT EXISTS EAM_AssociateSteps (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT, Step VARCHAR(100), Content VARCHAR(500), Standard VARCHAR(500), Danger VARCHAR(500),
  Description VARCHAR(500));
CREATE TABLE IF NOT EXISTS EAM_ReplaceMaterial (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT, Code VARCHAR(50), Name VARCHAR(200), Model VARCHAR(100), Qty DECIMAL(16,2),
  Unit VARCHAR(50));
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHistory_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME, WorkOrderStatusID BIGINT, WorkOrderTypeID BIGINT,
  SrcOID BIGINT, SrcNo VARCHAR(50), SrcItemName VARCHAR(200), SrcParticularYear INTEGER, MaintainDtlOID BIGINT, MaintainType INTEGER, MaintainItem VARCHAR(200),
  ItemEquipDtlOID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, AssetCardNO VARCHAR(50), AssetCardName VARCHAR(200), PlanDate DATETIME, IntervalDays DECIMAL(16,2),
  AlertStatusID BIGINT, WorkOrderNO VARCHAR(50), AssetCardOID BIGINT, WorkOrderDate DATETIME, MaintainStatusID BIGINT, SrcType VARCHAR(20), SrcInitType VARCHAR(20),
  ConstructionOID BIGINT, ConstructionNO VARCHAR(50), ConstructionBillDate DATETIME, ConstructionDtlOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHistory_Step (OID BIGINT PRIMARY KEY, SOID BIGINT, Step VARCHAR(100), Content VARCHAR(500), Standard VARCHAR(500), Danger VARCHAR(500),
  Description VARCHAR(500), MaintainOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHistory_Item (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(200), Model VARCHAR(100), Qty DECIMAL(16,2),
  Unit VARCHAR(50), ActualQty DECIMAL(16,2), MaintainOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_H (OID BIGINT PRIMARY KEY, SOID BIGINT, NO VARCHAR(50), ItemName VARCHAR(200), DepartmentID BIGINT, PlanDate DATETIME, TeamID BIGINT,
  PatrolItemNO VARCHAR(50), PlanTime DECIMAL(16,2), PreviousDate DATETIME, IntervalPeriod DECIMAL(16,2), AlertStatusID BIGINT, EmployeeID BIGINT, Status INTEGER, EndDate DATETIME);
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_E (OID BIGINT PRIMARY KEY, SOID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, AssetCardNO VARCHAR(50), AssetCardName VARCHAR(200));
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_D (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, AssetCardNO VARCHAR(50),
  AssetCardName VARCHAR(200), Item VARCHAR(200), Part VARCHAR(200), Standard VARCHAR(500), Tool VARCHAR(200));

-- ---- keep items, item equipment and keep history ----
CREATE TABLE IF NOT EXISTS EAM_KeepItem_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50));
CREATE TABLE IF NOT EXISTS EAM_KeepItem_D (OID BIGINT PRIMARY KEY, SOID BIGINT, MaintainMode INTEGER, CalendarInterval DECIMAL(16,2), CalendarIntervalAlert DECIMAL(16,2),
  CalendarIntervalUnit INTEGER, MeterInterval DECIMAL(16,2), MeterIntervalAlert DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_ItemDetail_H (OID BIGINT PRIMARY KEY, SOID BIGINT, ItemOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_ItemDetail_D (OID BIGINT PRIMARY KEY, SOID BIGINT, MaintainPosition VARCHAR(200), StepOrder DECIMAL(16,2), Description VARCHAR(500),
  Standard VARCHAR(500), Acceptance VARCHAR(500));
CREATE TABLE IF NOT EXISTS EAM_ItemDetail_Material (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(200), Model VARCHAR(100), Qty DECIMAL(16,2), Unit VARCHAR(50));
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), KeepItemDtlOID BIGINT, EquipTypeID BIGINT, WorkOrderTypeID BIGINT, ItemName VARCHAR(200),
  Status INTEGER);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_D (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardNO VARCHAR(50), AssetCardName VARCHAR(200), SrcOID BIGINT, MeterID BIGINT,
  ReadingTime DATETIME, ExpiringDate DATETIME, PreviousDate DATETIME, PreviousMeter VARCHAR(50), PreviousYield DECIMAL(16,2), MeterRegisterOID BIGINT,
  CalendarInterval DECIMAL(16,2), MeterInterval DECIMAL(16,2), YieldInterval DECIMAL(16,2), CalendarAlertStatusID BIGINT, MeterAlertStatusID BIGINT, YieldAlertStatusID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_History (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), WorkOrderStatusID BIGINT, MaintainStatusID BIGINT, SrcType VARCHAR(20),
  SrcInitType VARCHAR(20), SrcOID BIGINT, SrcNo VARCHAR(50), SrcEquipTypeID BIGINT, SrcWorkOrderTypeID BIGINT, SrcKeepItemDtlOID BIGINT, SrcItemName VARCHAR(200),
  SrcDtlOID BIGINT, AssetCardOID BIGINT, AssetCardNO VARCHAR(50), AssetCardName VARCHAR(200), PreviousDate DATETIME, PreviousMeter VARCHAR(50), PreviousYield DECIMAL(16,2),
  CalendarInterval DECIMAL(16,2), CalendarAlertStatusID BIGINT, MeterInterval DECIMAL(16,2), MeterAlertStatusID BIGINT, YieldInterval DECIMAL(16,2), YieldAlertStatusID BIGINT,
  ItemCalendarInterval DECIMAL(16,2), MeterICalendarInterval DECIMAL(16,2), YieldCalendarInterval DECIMAL(16,2), MeterRegisterOID BIGINT, MeterID BIGINT, MaintainMode INTEGER,
  Model VARCHAR(100), PositionID BIGINT, ProductPositionID BIGINT, DepartmentID BIGINT,
  ConstructionOID BIGINT, ConstructionNO VARCHAR(50), ConstructionBillDate DATETIME, ConstructionDtlOID BIGINT,
  CurrentDate DATETIME, CurrentMeter VARCHAR(50), CurrentYield DECIMAL(16,2), ReadingTime DATETIME, PreviousQty DECIMAL(16,2), CumulativeReading DECIMAL(16,2),
  ConstructionAssignSrcType INTEGER);
CREATE TABLE IF NOT EXISTS EAM_KeepItemDetail_History (OID BIGINT PRIMARY KEY, SOID BIGINT, MaintainPosition VARCHAR(200), StepOrder DECIMAL(16,2), Description VARCHAR(500),
  Standard VARCHAR(500), Acceptance VARCHAR(500), MaintainOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_KeepItemMaterial_History (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(200), Model VARCHAR(100), Qty DECIMAL(16,2),
  Unit VARCHAR(50), ActualQty DECIMAL(16,2), MaintainOID BIGINT);

-- ---- meters ----
-- ExpiringDate lives on the meter definition (ItemEquipFunctions.queryParas reads it unqualified beside EAM_MeterRegister_H).
CREATE TABLE IF NOT EXISTS EAM_MeterDefine_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(50), Name VARCHAR(200), AssetCardOID BIGINT, SerialNumber VARCHAR(100),
  MeterUnit VARCHAR(50), MeterType INTEGER, ReadingType INTEGER, ExpiringDate DATETIME);
CREATE TABLE IF NOT EXISTS EAM_MeterRegister_H (OID BIGINT PRIMARY KEY, SOID BIGINT, IsMobile INTEGER, MeterID BIGINT, ReadingTime DATETIME, LastReadingTime DATETIME,
  CurrentReading VARCHAR(50), LastReading VARCHAR(50), PreviousQty DECIMAL(16,2), CumulativeReading DECIMAL(16,2), SrcType INTEGER, NewSerialNumber VARCHAR(100),
  ConstructionNo VARCHAR(50));
-- the reading grid the item-equipment form fills (ItemEquipFunctions.queryParas)
CREATE TABLE IF NOT EXISTS EAM_SelectMeterView (OID BIGINT PRIMARY KEY, SOID BIGINT, MeterRegisterOID BIGINT, MeterID BIGINT, MeterCode VARCHAR(50), MeterName VARCHAR(200),
  ReadingTime DATETIME, LastReadingTime DATETIME, CurrentReading VARCHAR(50), PreviousQty DECIMAL(16,2), CumulativeReading DECIMAL(16,2), SrcType INTEGER);

-- ---- construction assignment and decision, more info ----
CREATE TABLE IF NOT EXISTS EAM_ConstructionAssign_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME);
CREATE TABLE IF NOT EXISTS EAM_ConstructionAssign_D (OID BIGINT PRIMARY KEY, SOID BIGINT, IsPush INTEGER, SourceType VARCHAR(20), SourceInitType VARCHAR(20), SrcOID BIGINT,
  SrcOIDD BIGINT, SourceDetailID BIGINT, EquipDtlOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_ConstructionDecide_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME, ActualDateEnd DATETIME);
CREATE TABLE IF NOT EXISTS EAM_ConstructionDecide_D (OID BIGINT PRIMARY KEY, SOID BIGINT, IsPush INTEGER, SourceType VARCHAR(20), SourceInitType VARCHAR(20), SrcOID BIGINT,
  SrcOIDD BIGINT, SourceDetailID BIGINT, EquipDtlOID BIGINT, MaintainStatusID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_Change_Important (OID BIGINT PRIMARY KEY, SOID BIGINT, SrcOID BIGINT, Change_PreviousDate DATETIME, Change_Brand VARCHAR(100),
  Change_Model VARCHAR(100), Change_Code VARCHAR(100), Change_Remark VARCHAR(500), LastOID BIGINT);

-- ---- remains of fault work orders ----
CREATE TABLE IF NOT EXISTS EAM_Remain_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME, Status INTEGER, Content VARCHAR(500), RemainCauseID BIGINT,
  SrcNo VARCHAR(50), SrcBillOID BIGINT, SrcDtlOID BIGINT, SrcWorkOrderTypeID BIGINT, WorkOrderTypeID BIGINT, WorkOrderStatusID BIGINT, MaintainStatusID BIGINT,
  AssetCardOID BIGINT, DepartmentID BIGINT, TeamID BIGINT, EmployeeID BIGINT, PositionID BIGINT, ProductPositionID BIGINT,
  ConstructionAssignOID BIGINT, ConstructionAssignNO VARCHAR(50), ConstructionAssignDate DATETIME, ConstructionAssignDtlOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_FaultReport_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), ProjectApplicationNO VARCHAR(50));

-- ---- key parts and mechanism work orders; ConstructionBillDate of the temporary order is a yyyyMMdd number ----
CREATE TABLE IF NOT EXISTS EAM_Wo_Temporary (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME, WorkOrderTitle VARCHAR(1000), MaintainMode INTEGER,
  WorkOrderStatusID BIGINT, MaintainStatusID BIGINT, SrcWorkOrderTypeID BIGINT, SrcType VARCHAR(20), SrcInitType VARCHAR(20), SrcDtlOID BIGINT, EquipmentID BIGINT,
  AssetCardOID BIGINT, AssetCardNO VARCHAR(50), AssetCardName VARCHAR(200), PositionID BIGINT, ProductPositionID BIGINT,
  ConstructionOID BIGINT, ConstructionNO VARCHAR(50), ConstructionBillDate BIGINT, ConstructionDtlOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_Mechanism_Init_History (OID BIGINT PRIMARY KEY, SOID BIGINT, ConstructionOrderID BIGINT, ConstructionOrderNo VARCHAR(50), SrcOID BIGINT,
  EquipDtlID BIGINT, MaintainMode INTEGER, ComponentCode VARCHAR(50), ComponentPart VARCHAR(100), ComponentSub VARCHAR(100), ReplacementDate DATETIME,
  CalendarInterval INTEGER, MeterInterval INTEGER, YieldInterval INTEGER, CalendarAlertStatusID BIGINT, MeterAlertStatusID BIGINT, YieldAlertStatusID BIGINT,
  Brand VARCHAR(100), Model VARCHAR(100), Number VARCHAR(100), Remark VARCHAR(500), Change_PreviousDate DATETIME, Change_Brand VARCHAR(100), Change_Model VARCHAR(100),
  Change_Code VARCHAR(100), Change_Remark VARCHAR(500));
CREATE TABLE IF NOT EXISTS EAM_ImportantParts (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardOID BIGINT, ComponentCode VARCHAR(50), ComponentPart VARCHAR(100),
  ComponentSub VARCHAR(100), EquipDtlSOID BIGINT, CompDtlSOID BIGINT, EquipDtlID BIGINT, CompDtlID BIGINT, PinOID VARCHAR(100), ReplacementDate DATETIME, Brand VARCHAR(100),
  Model VARCHAR(100), Number VARCHAR(100), Remark VARCHAR(500), ReadingTime DATETIME, LastReadingTime DATETIME, CurrentReading DECIMAL(16,2), PreviousYield INTEGER,
  PreviousQty INTEGER, MeterRegisterOID BIGINT, MeterID BIGINT, CalendarAlertStatusID BIGINT, MeterAlertStatusID BIGINT, YieldAlertStatusID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_MCConfig_Head (OID BIGINT PRIMARY KEY, SOID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_MCConfig_Equip (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardOID BIGINT, AssetCardNO VARCHAR(50), AssetsName VARCHAR(200), Model VARCHAR(100),
  FactoryNO VARCHAR(100), DepartmentID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, MaintainMode INTEGER);
CREATE TABLE IF NOT EXISTS EAM_MCConfig_Comp (OID BIGINT PRIMARY KEY, SOID BIGINT, ComponentCode VARCHAR(50), ComponentPart VARCHAR(100), ComponentSub VARCHAR(100));

-- ---- project applications and ledgers ----
CREATE TABLE IF NOT EXISTS EAM_ProjectApplication_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), BillDate DATETIME, Status INTEGER, ProjectLedgerNO VARCHAR(50),
  ProjectTypeID BIGINT, OneLedgerNO VARCHAR(50), Name VARCHAR(255), DepartmentID BIGINT, EmployeeID BIGINT, CentralizedDepartmentID BIGINT, Preparer BIGINT,
  PreparerPhone VARCHAR(50), BeginDate DATETIME, EndDate DATETIME, Period DECIMAL(16,2), SupplierID BIGINT, WorkOrder VARCHAR(255), PositionID BIGINT,
  TotalAmount DECIMAL(16,2), SecretLevelID BIGINT, LeadTime DATETIME, Necessity VARCHAR(1000), Content VARCHAR(1000));
CREATE TABLE IF NOT EXISTS EAM_ProjectLedger_H (OID BIGINT PRIMARY KEY, SOID BIGINT, ProjNo VARCHAR(50), BillDate DATETIME, Status INTEGER, ProjectTypeID BIGINT,
  OneLedgerNO VARCHAR(50), ApplicationNo VARCHAR(50), Name VARCHAR(255), DepartmentID BIGINT, EmployeeID BIGINT, CentralizedDepartmentID BIGINT, Preparer BIGINT,
  PreparerPhone VARCHAR(50), BeginDate DATETIME, EndDate DATETIME, Period DECIMAL(16,2), SupplierID BIGINT, WorkOrder VARCHAR(255), PositionID BIGINT,
  TotalAmount DECIMAL(16,2), SecretLevelID BIGINT, LeadTime DATETIME, Building INTEGER, Necessity VARCHAR(1000), Content VARCHAR(1000));
CREATE TABLE IF NOT EXISTS EAM_ProjectLedger_Budget (OID BIGINT PRIMARY KEY, SOID BIGINT, Annual VARCHAR(10), OneLedgerNO VARCHAR(50), Amount DECIMAL(16,2),
  ProjectAmount DECIMAL(16,2));
CREATE TABLE IF NOT EXISTS EAM_OneLedger_H (OID BIGINT PRIMARY KEY, SOID BIGINT, No VARCHAR(50), Amount DECIMAL(16,2));

-- ---- inspection registration pushed down from tool checkout rows ----
CREATE TABLE IF NOT EXISTS EAM_UtensilCheckoutDtl (OID BIGINT PRIMARY KEY, SOID BIGINT, AlertStatus BIGINT, CheckNo VARCHAR(50));
CREATE TABLE IF NOT EXISTS RegistrationInspectionDetail (OID BIGINT PRIMARY KEY, SOID BIGINT, FromID BIGINT, MeterCode VARCHAR(50), MeterName VARCHAR(200),
  SerialNumber VARCHAR(100), MeterUnit VARCHAR(50), LastDate DATETIME, InspectionPeriod INTEGER, WarningPeriod INTEGER, PeriodUnit VARCHAR(20), AlertStatus BIGINT,
  AssetCardName VARCHAR(200), PositionID BIGINT, CustomsInspection VARCHAR(50), Row INTEGER);

-- ---- grids of forms the jobs read (the forms' columns; their documents are not saved) ----
CREATE TABLE IF NOT EXISTS EAM_ImportantComponentsDetail (OID BIGINT PRIMARY KEY, SOID BIGINT, Sel INTEGER, PinOID VARCHAR(100), AssetCardOID BIGINT, AssetCardNO VARCHAR(50),
  AssetsName VARCHAR(200), ComponentCode VARCHAR(50), ComponentPart VARCHAR(100), ComponentSub VARCHAR(100), EquipDtlSOID BIGINT, CompDtlSOID BIGINT, EquipDtlID BIGINT,
  CompDtlID BIGINT, ReplacementDate DATETIME, Brand VARCHAR(100), Model VARCHAR(100), Number VARCHAR(100), Remark VARCHAR(500), ReadingTime DATETIME, LastReadingTime DATETIME,
  CurrentReading DECIMAL(16,2), PreviousYield INTEGER, PreviousQty INTEGER, MeterRegisterOID BIGINT, MeterID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_GetImportantCompDetail (OID BIGINT PRIMARY KEY, SOID BIGINT, select3 INTEGER, ComponentCode VARCHAR(50), ComponentPart VARCHAR(100),
  ComponentSub VARCHAR(100), ReplacementDate DATETIME, CalendarInterval INTEGER, MeterInterval INTEGER, YieldInterval INTEGER, CalendarAlertStatusID BIGINT,
  MeterAlertStatusID BIGINT, YieldAlertStatusID BIGINT, Brand VARCHAR(100), Model VARCHAR(100), Number VARCHAR(100), Remark VARCHAR(500), EquipDtlID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_GetMCConfig_Equip (OID BIGINT PRIMARY KEY, SOID BIGINT, AssetCardOID BIGINT, AssetCardNO VARCHAR(50), AssetsName VARCHAR(200), PositionID BIGINT,
  ProductPositionID BIGINT, MaintainMode INTEGER);
CREATE TABLE IF NOT EXISTS EAM_MaintainNotice_H (OID BIGINT PRIMARY KEY, SOID BIGINT, SelectField INTEGER, SrcOID BIGINT, No VARCHAR(50), ItemName VARCHAR(200), ParticularYear INTEGER,
  MaintainDtlOID BIGINT, MaintainType INTEGER, MaintainItem VARCHAR(200), ItemEquipDtlOID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, AssetCardNO VARCHAR(50),
  AssetCardName VARCHAR(200), PlanDate DATETIME, IntervalDays DECIMAL(16,2), AlertStatusID BIGINT, WorkOrderNO VARCHAR(50), AssetCardOID BIGINT, WorkOrderDate DATETIME,
  MaintainStatusID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_MeterRegisterView_H (OID BIGINT PRIMARY KEY, SOID BIGINT, MeterID BIGINT, ReadingType INTEGER, ReadingTime DATETIME, LastReadingTime DATETIME,
  CurrentReading VARCHAR(50), LastReading VARCHAR(50), PreviousQty DECIMAL(16,2), CumulativeReading DECIMAL(16,2), SrcType INTEGER, NewSerialNumber VARCHAR(100),
  ConstructionNo VARCHAR(50));
CREATE TABLE IF NOT EXISTS EAM_UtensilCheckoutPlant (OID BIGINT PRIMARY KEY, SOID BIGINT, boid BIGINT, No VARCHAR(50), Sequence INTEGER, InspectionDepartment BIGINT,
  TestingUnit VARCHAR(100), MeterCode VARCHAR(50), MeterName VARCHAR(200), SerialNumber VARCHAR(100), MeterUnit VARCHAR(50), LastDate DATETIME, InspectionPeriod INTEGER,
  WarningPeriod INTEGER, PeriodUnit VARCHAR(20), AssetCardName VARCHAR(200), PositionID BIGINT);
-- eam.web: the tables the maintenance board endpoints read (KeepBoardData, KeepBoardQueryData).
-- The board's unqualified columns each live in one table only: item head h (WorkOrderTypeID,
-- KeepItemDtlOID, ItemName), item detail d (PreviousDate, intervals, alert statuses, ExpiringDate),
-- asset card a (PositionID, MaintainDepartmentID), as the maintenance jobs read them.
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_H (OID BIGINT PRIMARY KEY, EquipTypeID BIGINT, WorkOrderTypeID BIGINT, KeepItemDtlOID BIGINT, ItemName VARCHAR, Status INTEGER);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_D (OID BIGINT PRIMARY KEY, SOID BIGINT, SrcOID BIGINT, PreviousDate DATETIME, ExpiringDate DATETIME, CalendarInterval DECIMAL(16,2), MeterInterval DECIMAL(16,2), YieldInterval DECIMAL(16,2), CalendarAlertStatusID BIGINT, MeterAlertStatusID BIGINT, YieldAlertStatusID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_AssetCard_H (OID BIGINT PRIMARY KEY, NO VARCHAR, Name VARCHAR, EquipTypeID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, MaintainDepartmentID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_EquipType_H (OID BIGINT PRIMARY KEY, Code VARCHAR, Name VARCHAR);
CREATE TABLE IF NOT EXISTS EAM_AlertStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR, Name VARCHAR);
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10454, 10454, 'NORMAL', '正常');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10455, 10455, 'WARNING', '预警');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10456, 10456, 'OVERDUE', '逾期');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) VALUES (10457, 10457, 'RUNNING', '维护中');
-- eam.mobile: the tables the mobile package jobs touch (export, import, completion).
-- Mid copies of the imported package (EAM_*_Mid), written by MobileImportFile.importFile.
CREATE TABLE IF NOT EXISTS EAM_ConstructionAssign_H_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  ClusterID BIGINT,
  Creator BIGINT,
  Modifier BIGINT,
  DepartmentID BIGINT,
  TeamID BIGINT,
  EmployeeID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  BillKey VARCHAR(255),
  WorkflowTypeDtlID BIGINT,
  Description VARCHAR(255),
  Feedback VARCHAR(255),
  FileName VARCHAR(255),
  IsSynchronize VARCHAR(255),
  NO VARCHAR(255),
  ModifyTime DATETIME,
  CreateTime DATETIME,
  PlanDateBegin DATETIME,
  PlanDateEnd DATETIME,
  BillDate DATETIME,
  ActualDateBegin DATETIME,
  ActualDateEnd DATETIME,
  InsertionTime DATETIME,
  IsHandle VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EAM_ConstructionAssign_D_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  WorkOrderTypeID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  MaintainStatusID BIGINT,
  SrcOID BIGINT,
  SrcEquipTypeID BIGINT,
  SrcKeepItemDtlOID BIGINT,
  SourceDetailID BIGINT,
  DepartmentID BIGINT,
  MaintainDtlOID BIGINT,
  EquipDtlOID BIGINT,
  SrcSOID BIGINT,
  SrcOIDD BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  IsPush INTEGER,
  MaintainType INTEGER,
  JobContent VARCHAR(255),
  AssetCardName VARCHAR(255),
  AssetCardNO VARCHAR(255),
  EmployeeID VARCHAR(255),
  Notes VARCHAR(255),
  SrcNO VARCHAR(255),
  SourceType VARCHAR(255),
  SourceInitType VARCHAR(255),
  Model VARCHAR(255),
  ParticularYear VARCHAR(255),
  MaintainItem VARCHAR(255),
  MapKey VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  ActualDateBegin DATETIME,
  ActualDateEnd DATETIME,
  InsertionTime DATETIME,
  DowntimeHours DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_History_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  WorkOrderStatusID BIGINT,
  SrcOID BIGINT,
  SrcEquipTypeID BIGINT,
  SrcWorkOrderTypeID BIGINT,
  SrcKeepItemDtlOID BIGINT,
  SrcDtlOID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  DepartmentID BIGINT,
  CalendarAlertStatusID BIGINT,
  MeterAlertStatusID BIGINT,
  YieldAlertStatusID BIGINT,
  ConstructionOID BIGINT,
  ConstructionDtlOID BIGINT,
  MaintainStatusID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  NO VARCHAR(255),
  SrcNo VARCHAR(255),
  SrcItemName VARCHAR(255),
  SrcType VARCHAR(255),
  SrcInitType VARCHAR(255),
  AssetCardNO VARCHAR(255),
  AssetCardName VARCHAR(255),
  ConstructionNO VARCHAR(255),
  CurrentDate DATETIME,
  ConstructionBillDate DATETIME,
  PreviousDate DATETIME,
  BillDate DATETIME,
  PreviousMeter DECIMAL(16,2),
  PreviousYield DECIMAL(16,2),
  CalendarInterval DECIMAL(16,2),
  MeterInterval DECIMAL(16,2),
  YieldInterval DECIMAL(16,2),
  ItemCalendarInterval DECIMAL(16,2),
  MeterICalendarInterval DECIMAL(16,2),
  YieldCalendarInterval DECIMAL(16,2),
  CurrentMeter DECIMAL(16,2),
  CurrentYield DECIMAL(16,2),
  MeterRegisterOID BIGINT,
  MeterID BIGINT,
  ConstructionAssignSrcType INTEGER,
  PreviousQty DECIMAL(16,2),
  CumulativeReading DECIMAL(16,2),
  ReadingTime DATETIME,
  MobileMeterRegisterOID VARCHAR(255),
  IsHandle VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EAM_KeepItemMaterial_His_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  Model VARCHAR(255),
  Unit VARCHAR(255),
  Code VARCHAR(255),
  Name VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  InsertionTime DATETIME,
  Qty DECIMAL(16,2),
  ActualQty DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_KeepItemDetail_His_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  MaintainPosition VARCHAR(255),
  Description VARCHAR(255),
  Standard VARCHAR(255),
  Acceptance VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  InsertionTime DATETIME,
  ExpiringDate DATETIME,
  StepOrder DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHis_H_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  WorkOrderStatusID BIGINT,
  SrcOID BIGINT,
  WorkOrderTypeID BIGINT,
  MaintainDtlOID BIGINT,
  ItemEquipDtlOID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  AlertStatusID BIGINT,
  MaintainStatusID BIGINT,
  ConstructionOID BIGINT,
  ConstructionDtlOID BIGINT,
  SrcMaintainStatusID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  SrcParticularYear INTEGER,
  MaintainType INTEGER,
  NO VARCHAR(255),
  SrcNo VARCHAR(255),
  SrcItemName VARCHAR(255),
  MaintainItem VARCHAR(255),
  AssetCardNO VARCHAR(255),
  AssetCardName VARCHAR(255),
  WorkOrderNO VARCHAR(255),
  SrcType VARCHAR(255),
  SrcInitType VARCHAR(255),
  ConstructionNO VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  ConstructionBillDate DATETIME,
  WorkOrderDate DATETIME,
  PlanDate DATETIME,
  BillDate DATETIME,
  InsertionTime DATETIME,
  IntervalDays DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHis_Step_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  Step VARCHAR(255),
  Content VARCHAR(255),
  Standard VARCHAR(255),
  Danger VARCHAR(255),
  Description VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  InsertionTime DATETIME
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHis_Item_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Model VARCHAR(255),
  Unit VARCHAR(255),
  Code VARCHAR(255),
  Name VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  InsertionTime DATETIME,
  Qty DECIMAL(16,2),
  ActualQty DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_H_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  AlertStatusID BIGINT,
  DepartmentID BIGINT,
  TeamID BIGINT,
  EmployeeID BIGINT,
  PatrolEmployeeID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  NO VARCHAR(255),
  ItemName VARCHAR(255),
  Notes VARCHAR(255),
  PatrolItemNO VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  PreviousDate DATETIME,
  EndDate DATETIME,
  PlanDate DATETIME,
  BillDate DATETIME,
  InsertionTime DATETIME,
  StartDate DATETIME,
  PlanTime DECIMAL(16,2),
  IntervalPeriod DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_D_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  Result INTEGER,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  AssetCardNO VARCHAR(255),
  AssetCardName VARCHAR(255),
  Item VARCHAR(255),
  Part VARCHAR(255),
  Standard VARCHAR(255),
  FileName VARCHAR(255),
  IsHandle VARCHAR(255),
  IsSynchronize VARCHAR(255),
  Abnormal VARCHAR(255),
  Tool VARCHAR(255),
  InsertionTime DATETIME
);
CREATE TABLE IF NOT EXISTS EAM_Remain_His_H_Mid (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  SrcBillOID BIGINT,
  DepartmentID BIGINT,
  TeamID BIGINT,
  EmployeeID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  AssetCardOID BIGINT,
  WorkOrderTypeID BIGINT,
  WorkOrderStatusID BIGINT,
  MaintainStatusID BIGINT,
  RemainCauseID BIGINT,
  ConstructionAssignOID BIGINT,
  ConstructionAssignDtlOID BIGINT,
  MobileID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  IsMobile INTEGER,
  NO VARCHAR(255),
  SourceType VARCHAR(255),
  SourceInitType VARCHAR(255),
  SrcWorkOrderTypeID VARCHAR(255),
  SrcNo VARCHAR(255),
  SrcDtlOID VARCHAR(255),
  Content VARCHAR(255),
  ConstructionAssignNO VARCHAR(255),
  EquipmentNo VARCHAR(255),
  BillDate DATETIME,
  ConstructionAssignDate DATETIME
);

-- Documents the import writes back and the completion (workFinish, ConfirmationFunction, CancelFunction) updates.
CREATE TABLE IF NOT EXISTS EAM_ConstructionAssign_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  Status INTEGER,
  ActualDateBegin DATETIME,
  ActualDateEnd DATETIME,
  MaintainStatusID BIGINT,
  Feedback VARCHAR(255),
  No VARCHAR(255),
  BillDate DATETIME,
  POID BIGINT,
  ClusterID BIGINT,
  Creator BIGINT,
  Modifier BIGINT,
  DepartmentID BIGINT,
  TeamID BIGINT,
  EmployeeID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  BillKey VARCHAR(255),
  WorkflowTypeDtlID BIGINT,
  Description VARCHAR(255),
  ModifyTime DATETIME,
  CreateTime DATETIME,
  PlanDateBegin DATETIME,
  PlanDateEnd DATETIME
);
CREATE TABLE IF NOT EXISTS EAM_ConstructionAssign_D (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  ActualDateBegin DATETIME,
  ActualDateEnd DATETIME,
  MaintainStatusID BIGINT,
  DowntimeHours DECIMAL(16,2),
  IsPush INTEGER,
  SourceType VARCHAR(255),
  SourceInitType VARCHAR(255),
  SrcOID BIGINT,
  SrcOIDD BIGINT,
  SourceDetailID BIGINT,
  EquipDtlOID BIGINT,
  WorkOrderTypeID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  SrcEquipTypeID BIGINT,
  SrcKeepItemDtlOID BIGINT,
  DepartmentID BIGINT,
  MaintainDtlOID BIGINT,
  SrcSOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  MaintainType INTEGER,
  JobContent VARCHAR(255),
  AssetCardName VARCHAR(255),
  AssetCardNO VARCHAR(255),
  EmployeeID BIGINT,
  Notes VARCHAR(255),
  SrcNO VARCHAR(255),
  Model VARCHAR(255),
  ParticularYear VARCHAR(255),
  MaintainItem VARCHAR(255),
  MapKey VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_History (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  Status INTEGER,
  CurrentDate DATETIME,
  CurrentMeter DECIMAL(16,2),
  CurrentYield DECIMAL(16,2),
  MeterRegisterOID BIGINT,
  MeterID BIGINT,
  ConstructionAssignSrcType INTEGER,
  PreviousQty DECIMAL(16,2),
  CumulativeReading DECIMAL(16,2),
  ReadingTime DATETIME,
  MobileMeterRegisterOID VARCHAR(255),
  WorkOrderStatusID BIGINT,
  MaintainStatusID BIGINT,
  ConstructionNO VARCHAR(255),
  CalendarAlertStatusID BIGINT,
  MeterAlertStatusID BIGINT,
  YieldAlertStatusID BIGINT,
  POID BIGINT,
  SrcOID BIGINT,
  SrcEquipTypeID BIGINT,
  SrcWorkOrderTypeID BIGINT,
  SrcKeepItemDtlOID BIGINT,
  SrcDtlOID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  DepartmentID BIGINT,
  ConstructionOID BIGINT,
  ConstructionDtlOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  NO VARCHAR(255),
  SrcNo VARCHAR(255),
  SrcItemName VARCHAR(255),
  SrcType VARCHAR(255),
  SrcInitType VARCHAR(255),
  AssetCardNO VARCHAR(255),
  AssetCardName VARCHAR(255),
  ConstructionBillDate DATETIME,
  PreviousDate DATETIME,
  BillDate DATETIME,
  PreviousMeter DECIMAL(16,2),
  PreviousYield DECIMAL(16,2),
  CalendarInterval DECIMAL(16,2),
  MeterInterval DECIMAL(16,2),
  YieldInterval DECIMAL(16,2),
  ItemCalendarInterval DECIMAL(16,2),
  MeterICalendarInterval DECIMAL(16,2),
  YieldCalendarInterval DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_KeepItemMaterial_History (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  ActualQty DECIMAL(16,2),
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  Model VARCHAR(255),
  Unit VARCHAR(255),
  Code VARCHAR(255),
  Name VARCHAR(255),
  Qty DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_KeepItemDetail_History (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  MaintainPosition VARCHAR(255),
  Description VARCHAR(255),
  Standard VARCHAR(255),
  Acceptance VARCHAR(255),
  ExpiringDate DATETIME,
  StepOrder DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHistory_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  WorkOrderStatusID BIGINT,
  MaintainStatusID BIGINT,
  AlertStatusID BIGINT,
  POID BIGINT,
  SrcOID BIGINT,
  WorkOrderTypeID BIGINT,
  MaintainDtlOID BIGINT,
  ItemEquipDtlOID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  ConstructionOID BIGINT,
  ConstructionDtlOID BIGINT,
  SrcMaintainStatusID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  SrcParticularYear INTEGER,
  MaintainType INTEGER,
  NO VARCHAR(255),
  SrcNo VARCHAR(255),
  SrcItemName VARCHAR(255),
  MaintainItem VARCHAR(255),
  AssetCardNO VARCHAR(255),
  AssetCardName VARCHAR(255),
  WorkOrderNO VARCHAR(255),
  SrcType VARCHAR(255),
  SrcInitType VARCHAR(255),
  ConstructionNO VARCHAR(255),
  ConstructionBillDate DATETIME,
  WorkOrderDate DATETIME,
  PlanDate DATETIME,
  BillDate DATETIME,
  IntervalDays DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHistory_Step (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  Step VARCHAR(255),
  Content VARCHAR(255),
  Standard VARCHAR(255),
  Danger VARCHAR(255),
  Description VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItemHistory_Item (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  MaintainOID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Model VARCHAR(255),
  Unit VARCHAR(255),
  Code VARCHAR(255),
  Name VARCHAR(255),
  Qty DECIMAL(16,2),
  ActualQty DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  StartDate DATETIME,
  EndDate DATETIME,
  Notes VARCHAR(255),
  Status INTEGER,
  PatrolItemNO VARCHAR(255),
  NO VARCHAR(255),
  AlertStatusID BIGINT,
  POID BIGINT,
  DepartmentID BIGINT,
  TeamID BIGINT,
  EmployeeID BIGINT,
  PatrolEmployeeID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  ItemName VARCHAR(255),
  PreviousDate DATETIME,
  PlanDate DATETIME,
  BillDate DATETIME,
  PlanTime DECIMAL(16,2),
  IntervalPeriod DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_PatrolRegister_D (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  Result INTEGER,
  Abnormal VARCHAR(255),
  PositionID BIGINT,
  ProductPositionID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Sequence INTEGER,
  AssetCardNO VARCHAR(255),
  AssetCardName VARCHAR(255),
  Item VARCHAR(255),
  Part VARCHAR(255),
  Standard VARCHAR(255),
  Tool VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EAM_Remain_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  SrcBillOID BIGINT,
  DepartmentID BIGINT,
  TeamID BIGINT,
  EmployeeID BIGINT,
  PositionID BIGINT,
  ProductPositionID BIGINT,
  AssetCardOID BIGINT,
  WorkOrderTypeID BIGINT,
  WorkOrderStatusID BIGINT,
  MaintainStatusID BIGINT,
  RemainCauseID BIGINT,
  ConstructionAssignOID BIGINT,
  ConstructionAssignDtlOID BIGINT,
  MobileID BIGINT,
  VERID INTEGER,
  DVERID INTEGER,
  Status INTEGER,
  IsMobile INTEGER,
  NO VARCHAR(255),
  SourceType VARCHAR(255),
  SourceInitType VARCHAR(255),
  SrcWorkOrderTypeID VARCHAR(255),
  SrcNo VARCHAR(255),
  SrcDtlOID BIGINT,
  Content VARCHAR(255),
  ConstructionAssignNO VARCHAR(255),
  EquipmentNo VARCHAR(255),
  BillDate DATETIME,
  ConstructionAssignDate DATETIME,
  POID BIGINT
);
CREATE TABLE IF NOT EXISTS EAM_MeterRegister_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  MeterID BIGINT,
  ReadingTime DATETIME,
  CurrentReading VARCHAR(255),
  PreviousQty DECIMAL(16,2),
  CumulativeReading DECIMAL(16,2),
  SrcType INTEGER,
  ConstructionNo VARCHAR(255),
  LastReadingTime DATETIME,
  LastReading VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_D (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  CalendarAlertStatusID BIGINT,
  MeterAlertStatusID BIGINT,
  YieldAlertStatusID BIGINT,
  PreviousDate DATETIME,
  PreviousMeter VARCHAR(255),
  PreviousYield DECIMAL(16,2),
  CalendarInterval DECIMAL(16,2),
  MeterInterval DECIMAL(16,2),
  YieldInterval DECIMAL(16,2),
  MeterRegisterOID BIGINT,
  ReadingTime DATETIME
);
CREATE TABLE IF NOT EXISTS EAM_AssociateDevices (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  POID BIGINT,
  AlertStatusID BIGINT,
  WorkOrderNO VARCHAR(255),
  WorkOrderDate DATETIME,
  MaintainStatusID BIGINT
);
CREATE TABLE IF NOT EXISTS EAM_PatrolItem_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  No VARCHAR(255),
  PreviousDate DATETIME,
  AlertStatusID BIGINT,
  IntervalPeriod DECIMAL(16,2)
);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_H (
  OID BIGINT PRIMARY KEY,
  SOID BIGINT,
  No VARCHAR(255)
);

-- Further tables the download package (MobileExportFile.exportFile, MobileDemo.exportFile) reads.
CREATE TABLE IF NOT EXISTS SYS_Operator (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255), mobile INTEGER);
CREATE TABLE IF NOT EXISTS EAM_Team_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_Department_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_Department_Person (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT, EmployeeID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_Employee_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_Position_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_ProductPosition_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_MaintainStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_WorkOrderType_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_AlertStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_MeterDefine_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_RemainCause_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_WorkOrderStatus_H (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_AssetCard_H (OID BIGINT PRIMARY KEY, SOID BIGINT, NO VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS EAM_AssetCard_Other (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);
CREATE TABLE IF NOT EXISTS JCPC (OID BIGINT PRIMARY KEY, SOID BIGINT);
CREATE TABLE IF NOT EXISTS CPMC (OID BIGINT PRIMARY KEY, SOID BIGINT);
CREATE TABLE IF NOT EXISTS EArchiveInforHead (OID BIGINT PRIMARY KEY, SOID BIGINT, Status INTEGER);
CREATE TABLE IF NOT EXISTS ESpMan (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);
CREATE TABLE IF NOT EXISTS HiddenDangerChecksHead (OID BIGINT PRIMARY KEY, SOID BIGINT, Status INTEGER);
CREATE TABLE IF NOT EXISTS EApplicationForFire (OID BIGINT PRIMARY KEY, SOID BIGINT, Status INTEGER);
CREATE TABLE IF NOT EXISTS SM_WorkApplytime (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);
CREATE TABLE IF NOT EXISTS HightWorkAuditHead (OID BIGINT PRIMARY KEY, SOID BIGINT, Status INTEGER);
CREATE TABLE IF NOT EXISTS PreDangerous (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);
CREATE TABLE IF NOT EXISTS ApplicationTime (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);
CREATE TABLE IF NOT EXISTS PreSafeMasure (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);
CREATE TABLE IF NOT EXISTS SYS_Role (OID BIGINT PRIMARY KEY, SOID BIGINT, Code VARCHAR(255), Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS SYS_OperatorRole (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT, Role BIGINT);
CREATE TABLE IF NOT EXISTS MobileAuthority (OID BIGINT PRIMARY KEY, SOID BIGINT, POID BIGINT);

-- Codes the export and the completion look up (added only where the code is missing).
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) SELECT 10434, 10434, '20_REPAIRED', '已修复' WHERE NOT EXISTS (SELECT 1 FROM EAM_MaintainStatus_H WHERE Code = '20_REPAIRED');
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) SELECT 10472, 10472, '30_PARTIALREPAIRED', '部分修复' WHERE NOT EXISTS (SELECT 1 FROM EAM_MaintainStatus_H WHERE Code = '30_PARTIALREPAIRED');
INSERT OR IGNORE INTO EAM_MaintainStatus_H (OID, SOID, Code, Name) SELECT 10473, 10473, '90_CANCELED', '已取消' WHERE NOT EXISTS (SELECT 1 FROM EAM_MaintainStatus_H WHERE Code = '90_CANCELED');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, SOID, Code, Name) SELECT 10454, 10454, 'NORMAL', '正常' WHERE NOT EXISTS (SELECT 1 FROM EAM_AlertStatus_H WHERE Code = 'NORMAL');
INSERT OR IGNORE INTO EAM_WorkOrderStatus_H (OID, SOID, Code, Name) SELECT 10443, 10443, 'FINISHED', '已完工' WHERE NOT EXISTS (SELECT 1 FROM EAM_WorkOrderStatus_H WHERE Code = 'FINISHED');
