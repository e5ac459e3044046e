-- 008_web: the tables the maintenance board endpoints read (KeepBoardData, KeepBoardQueryData).
-- The board's unqualified columns each live in one table only: item head h (WorkOrderTypeID,
-- KeepItemDtlOID, ItemName), item detail d (PreviousDate, intervals, alert statuses, ExpiringDate),
-- asset card a (PositionID, MaintainDepartmentID), as 005_eam's jobs read them.
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_H (OID BIGINT PRIMARY KEY, EquipTypeID BIGINT, WorkOrderTypeID BIGINT, KeepItemDtlOID BIGINT, ItemName VARCHAR, Status INTEGER);
CREATE TABLE IF NOT EXISTS EAM_ItemEquip_D (OID BIGINT PRIMARY KEY, SOID BIGINT, SrcOID BIGINT, PreviousDate DATETIME, ExpiringDate DATETIME, CalendarInterval DECIMAL(16,2), MeterInterval DECIMAL(16,2), YieldInterval DECIMAL(16,2), CalendarAlertStatusID BIGINT, MeterAlertStatusID BIGINT, YieldAlertStatusID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_AssetCard_H (OID BIGINT PRIMARY KEY, NO VARCHAR, Name VARCHAR, EquipTypeID BIGINT, PositionID BIGINT, ProductPositionID BIGINT, MaintainDepartmentID BIGINT);
CREATE TABLE IF NOT EXISTS EAM_EquipType_H (OID BIGINT PRIMARY KEY, Code VARCHAR, Name VARCHAR);
CREATE TABLE IF NOT EXISTS EAM_AlertStatus_H (OID BIGINT PRIMARY KEY, Code VARCHAR);
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, Code) VALUES (1, 'NORMAL');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, Code) VALUES (2, 'WARNING');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, Code) VALUES (3, 'OVERDUE');
INSERT OR IGNORE INTO EAM_AlertStatus_H (OID, Code) VALUES (4, 'RUNNING');
