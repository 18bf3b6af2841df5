-- Initial database, version 1.04, en_US. Setup restores this file line by line:
-- each statement ends with a semicolon at the end of its last line, comment lines start with two dashes.
-- Setup itself adds the system row and the administrator staff row, and CompanySettings adds the first company.

DROP TABLE IF EXISTS system;
CREATE TABLE system (
SystemID TINYINT NOT NULL DEFAULT 1,
`DefaultLocale-Language` VARCHAR(3) NOT NULL DEFAULT '',
`DefaultLocale-Country` VARCHAR(3) NOT NULL DEFAULT '',
PrimaryCompany VARCHAR(10) NOT NULL DEFAULT '',
Registrant VARCHAR(255) NOT NULL DEFAULT '',
MinPasswordLength INT NOT NULL DEFAULT 3,
LoginAttemps INT NOT NULL DEFAULT 0,
AllowPrintScreen TINYINT(1) NOT NULL DEFAULT 1,
AccessByMenuOption TINYINT(1) NOT NULL DEFAULT 0,
AdminLoginName VARCHAR(20) NOT NULL DEFAULT '',
BackupCmdPath VARCHAR(255) NOT NULL DEFAULT '',
AlertEmailSender VARCHAR(60) NOT NULL DEFAULT '',
EmailPassword VARCHAR(100) NOT NULL DEFAULT '',
smtpServer VARCHAR(60) NOT NULL DEFAULT '',
Port INT NOT NULL DEFAULT 25,
CheckPeriod INT NOT NULL DEFAULT 60,
CheckSum VARCHAR(255) NOT NULL DEFAULT '',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (SystemID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS staff;
CREATE TABLE staff (
LoginName VARCHAR(20) NOT NULL,
StaffNumber VARCHAR(10) NOT NULL DEFAULT '',
Name VARCHAR(60) NOT NULL DEFAULT '',
NameInForeign VARCHAR(60) NOT NULL DEFAULT '',
Identity VARCHAR(30) NOT NULL DEFAULT '',
Password VARCHAR(64) NOT NULL DEFAULT '',
`PrimaryLocale-Language` VARCHAR(3) NOT NULL DEFAULT '',
`PrimaryLocale-Country` VARCHAR(3) NOT NULL DEFAULT '',
Type VARCHAR(10) NOT NULL DEFAULT '',
Active TINYINT(1) NOT NULL DEFAULT 1,
Enable TINYINT(1) NOT NULL DEFAULT 1,
Tel VARCHAR(20) NOT NULL DEFAULT '',
email VARCHAR(60) NOT NULL DEFAULT '',
JoinDate DATE NOT NULL DEFAULT '2999-01-01',
LeftDate DATE NOT NULL DEFAULT '2999-01-01',
SecurityLevel CHAR(1) NOT NULL DEFAULT '9',
Operator TINYINT(1) NOT NULL DEFAULT 0,
AddBy VARCHAR(20) NOT NULL DEFAULT '',
AddTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (LoginName),
KEY idx_staff_number (StaffNumber),
KEY idx_staff_type (Type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS company;
CREATE TABLE company (
Code VARCHAR(10) NOT NULL,
Name VARCHAR(60) NOT NULL DEFAULT '',
NameInForeign1 VARCHAR(60) NOT NULL DEFAULT '',
NameInForeign2 VARCHAR(60) NOT NULL DEFAULT '',
Address VARCHAR(100) NOT NULL DEFAULT '',
BaseCurrency VARCHAR(5) NOT NULL DEFAULT '',
Tel VARCHAR(20) NOT NULL DEFAULT '',
Fax VARCHAR(20) NOT NULL DEFAULT '',
WebSite VARCHAR(60) NOT NULL DEFAULT '',
email VARCHAR(60) NOT NULL DEFAULT '',
Logo MEDIUMBLOB NOT NULL DEFAULT ' ',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (Code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS module;
CREATE TABLE module (
ModuleCode CHAR(2) NOT NULL,
ModuleName VARCHAR(40) NOT NULL DEFAULT '',
Available TINYINT(1) NOT NULL DEFAULT 0,
Alert TINYINT(1) NOT NULL DEFAULT 0,
ByWeek TINYINT(1) NOT NULL DEFAULT 0,
AutoRunDate DATE NOT NULL DEFAULT '2999-01-01',
Sunday TINYINT(1) NOT NULL DEFAULT 0,
Monday TINYINT(1) NOT NULL DEFAULT 0,
Tuesday TINYINT(1) NOT NULL DEFAULT 0,
Wednesday TINYINT(1) NOT NULL DEFAULT 0,
Thursday TINYINT(1) NOT NULL DEFAULT 0,
Friday TINYINT(1) NOT NULL DEFAULT 0,
Saturday TINYINT(1) NOT NULL DEFAULT 0,
AutoRunTime TIME NOT NULL DEFAULT '00:00:00',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (ModuleCode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS accessscreen;
CREATE TABLE accessscreen (
Screen VARCHAR(40) NOT NULL,
SecurityLevel CHAR(1) NOT NULL DEFAULT '0',
Operator TINYINT(1) NOT NULL DEFAULT 0,
Available TINYINT(1) NOT NULL DEFAULT 1,
System TINYINT(1) NOT NULL DEFAULT 1,
Checking TINYINT(1) NOT NULL DEFAULT 1,
PRIMARY KEY (Screen)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS typelist;
CREATE TABLE typelist (
Category VARCHAR(20) NOT NULL,
Type VARCHAR(20) NOT NULL,
Description VARCHAR(100) NOT NULL DEFAULT '',
PRIMARY KEY (Category, Type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS typelistlength;
CREATE TABLE typelistlength (
Category VARCHAR(20) NOT NULL,
Length INT NOT NULL DEFAULT 0,
System TINYINT(1) NOT NULL DEFAULT 0,
PRIMARY KEY (Category)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS boolsetoriginal;
CREATE TABLE boolsetoriginal (
CompanyCode VARCHAR(10) NOT NULL DEFAULT '',
Type VARCHAR(20) NOT NULL,
Prefix VARCHAR(10) NOT NULL DEFAULT '',
CatChecking VARCHAR(20) NOT NULL DEFAULT '',
Activate TINYINT(1) NOT NULL DEFAULT 0,
DBName VARCHAR(40) NOT NULL DEFAULT '',
Remark VARCHAR(100) NOT NULL DEFAULT '',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (CompanyCode, Type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS booleansettings;
CREATE TABLE booleansettings (
CompanyCode VARCHAR(10) NOT NULL DEFAULT '',
Type VARCHAR(20) NOT NULL,
Prefix VARCHAR(10) NOT NULL DEFAULT '',
CatChecking VARCHAR(20) NOT NULL DEFAULT '',
Activate TINYINT(1) NOT NULL DEFAULT 0,
DBName VARCHAR(40) NOT NULL DEFAULT '',
Remark VARCHAR(100) NOT NULL DEFAULT '',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (CompanyCode, Type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS settingsave;
CREATE TABLE settingsave (
LoginName VARCHAR(20) NOT NULL,
Screen VARCHAR(40) NOT NULL,
Seq INT NOT NULL DEFAULT 0,
Sort INT NOT NULL DEFAULT 0,
FieldName VARCHAR(60) NOT NULL DEFAULT '',
PRIMARY KEY (LoginName, Screen, Seq, Sort)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS autonumber;
CREATE TABLE autonumber (
CompanyCode VARCHAR(10) NOT NULL,
Type VARCHAR(20) NOT NULL,
LastNumber INT NOT NULL,
PRIMARY KEY (CompanyCode, Type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS account;
CREATE TABLE account (
CompanyCode VARCHAR(10) NOT NULL,
AccountID VARCHAR(10) NOT NULL,
IfCustomer TINYINT(1) NOT NULL DEFAULT 1,
Status VARCHAR(1) NOT NULL DEFAULT '',
Name VARCHAR(60) NOT NULL DEFAULT '',
NameInForeign VARCHAR(60) NOT NULL DEFAULT '',
BriefName VARCHAR(10) NOT NULL DEFAULT '',
ParentCompany VARCHAR(10) NOT NULL DEFAULT '',
Address VARCHAR(60) NOT NULL DEFAULT '',
City VARCHAR(20) NOT NULL DEFAULT '',
Province VARCHAR(20) NOT NULL DEFAULT '',
Country VARCHAR(3) NOT NULL DEFAULT '',
PostalCode VARCHAR(10) NOT NULL DEFAULT '',
Tel VARCHAR(20) NOT NULL DEFAULT '',
Fax VARCHAR(20) NOT NULL DEFAULT '',
WebSite VARCHAR(60) NOT NULL DEFAULT '',
email VARCHAR(60) NOT NULL DEFAULT '',
AccountCurrency VARCHAR(5) NOT NULL DEFAULT '',
SalesCode VARCHAR(10) NOT NULL DEFAULT '',
PaymentTerm VARCHAR(10) NOT NULL DEFAULT '',
SubLedgerCode VARCHAR(10) NOT NULL DEFAULT '',
CreditLimit INT NOT NULL DEFAULT 0,
OrderLimit INT NOT NULL DEFAULT 0,
LastTransDate DATE NOT NULL DEFAULT '2999-01-01',
LastStockingDate DATE NOT NULL DEFAULT '2999-01-01',
SecurityLevel CHAR(1) NOT NULL DEFAULT '9',
ContactPerson VARCHAR(30) NOT NULL DEFAULT '',
Sex TINYINT(1) NOT NULL DEFAULT 0,
ContactPersonTel VARCHAR(20) NOT NULL DEFAULT '',
ContactPersonEmail VARCHAR(60) NOT NULL DEFAULT '',
Remark VARCHAR(60) NOT NULL DEFAULT '',
datecodeFormat VARCHAR(10) NOT NULL DEFAULT '',
PackageIDFormat VARCHAR(15) NOT NULL DEFAULT '',
AddBy VARCHAR(20) NOT NULL DEFAULT '',
AddTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (CompanyCode, AccountID, IfCustomer),
KEY idx_account_name (Name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS product;
CREATE TABLE product (
ProductNo VARCHAR(22) NOT NULL,
Status VARCHAR(1) NOT NULL DEFAULT 'A',
Description VARCHAR(60) NOT NULL DEFAULT '',
ProductClass VARCHAR(10) NOT NULL DEFAULT '',
UOM VARCHAR(10) NOT NULL DEFAULT '',
Size VARCHAR(30) NOT NULL DEFAULT '',
weight DOUBLE(12,3) NOT NULL DEFAULT 0,
WeightUOM VARCHAR(10) NOT NULL DEFAULT '',
GreenLabel TINYINT(1) NOT NULL DEFAULT 0,
SpecialCharacter VARCHAR(15) NOT NULL DEFAULT '',
MPQ INT NOT NULL DEFAULT 0,
AlertMinQty INT NOT NULL DEFAULT 0,
AlertMaxQty INT NOT NULL DEFAULT 0,
PrimaryVendor VARCHAR(10) NOT NULL DEFAULT '',
VendorCompany VARCHAR(10) NOT NULL DEFAULT '',
VendorProductNo VARCHAR(25) NOT NULL DEFAULT '',
WebSite VARCHAR(120) NOT NULL DEFAULT '',
AddBy VARCHAR(20) NOT NULL DEFAULT '',
AddTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (ProductNo),
KEY idx_product_class (ProductClass)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS productcomments;
CREATE TABLE productcomments (
ProductNo VARCHAR(22) NOT NULL,
Line INT NOT NULL DEFAULT 0,
PrintCode CHAR(1) NOT NULL DEFAULT '',
Remark VARCHAR(100) NOT NULL DEFAULT '',
PRIMARY KEY (ProductNo, Line)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS warehouse;
CREATE TABLE warehouse (
WarehouseCode VARCHAR(10) NOT NULL,
Active TINYINT(1) NOT NULL DEFAULT 1,
Name VARCHAR(60) NOT NULL DEFAULT '',
Manager VARCHAR(30) NOT NULL DEFAULT '',
Address VARCHAR(100) NOT NULL DEFAULT '',
City VARCHAR(20) NOT NULL DEFAULT '',
Province VARCHAR(20) NOT NULL DEFAULT '',
Country VARCHAR(3) NOT NULL DEFAULT '',
Tel VARCHAR(20) NOT NULL DEFAULT '',
Fax VARCHAR(20) NOT NULL DEFAULT '',
email VARCHAR(60) NOT NULL DEFAULT '',
UpdateBy VARCHAR(20) NOT NULL DEFAULT '',
UpdateTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (WarehouseCode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS warehousechamber;
CREATE TABLE warehousechamber (
WarehouseCode VARCHAR(10) NOT NULL,
Row VARCHAR(5) NOT NULL,
ColForRow VARCHAR(5) NOT NULL,
Description VARCHAR(30) NOT NULL DEFAULT '',
PRIMARY KEY (WarehouseCode, Row, ColForRow)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS exchangerate;
CREATE TABLE exchangerate (
Type VARCHAR(5) NOT NULL,
Date DATE NOT NULL,
FromCurrency VARCHAR(5) NOT NULL,
ToCurrency VARCHAR(5) NOT NULL,
Rate DOUBLE(14,6) NOT NULL DEFAULT 0,
PRIMARY KEY (Type, Date, FromCurrency, ToCurrency)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS inventorycurheader;
CREATE TABLE inventorycurheader (
CompanyCode VARCHAR(10) NOT NULL,
WHJnl INT NOT NULL,
Line INT NOT NULL,
Type VARCHAR(1) NOT NULL DEFAULT '',
OrderNumber VARCHAR(8) NOT NULL DEFAULT '',
ProductNo VARCHAR(22) NOT NULL DEFAULT '',
WarehouseCode VARCHAR(10) NOT NULL DEFAULT '',
UOM VARCHAR(10) NOT NULL DEFAULT '',
Currency VARCHAR(5) NOT NULL DEFAULT '',
UnitPrice DOUBLE(14,6) NOT NULL DEFAULT 0,
BaseCurrency VARCHAR(5) NOT NULL DEFAULT '',
BaseUnitPrice DOUBLE(14,6) NOT NULL DEFAULT 0,
Reason VARCHAR(20) NOT NULL DEFAULT '',
Date DATE NOT NULL DEFAULT '2999-01-01',
Remark VARCHAR(60) NOT NULL DEFAULT '',
PrintTimes INT NOT NULL DEFAULT 0,
AddBy VARCHAR(20) NOT NULL DEFAULT '',
AddDate DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (CompanyCode, WHJnl, Line),
KEY idx_icH_order (CompanyCode, Type, OrderNumber),
KEY idx_icH_product (ProductNo),
KEY idx_icH_date (Date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS inventorycurdetail;
CREATE TABLE inventorycurdetail (
CompanyCode VARCHAR(10) NOT NULL,
WHJnl INT NOT NULL,
Line INT NOT NULL,
Seq INT NOT NULL,
Quantity DOUBLE(12,3) NOT NULL DEFAULT 0,
CustomerCode VARCHAR(10) NOT NULL DEFAULT '',
MustSellToCustomer TINYINT(1) NOT NULL DEFAULT 0,
SalesCode VARCHAR(10) NOT NULL DEFAULT '',
MustSellBySales TINYINT(1) NOT NULL DEFAULT 0,
DateCode VARCHAR(10) NOT NULL DEFAULT '',
PackageID VARCHAR(15) NOT NULL DEFAULT '',
WHRowID VARCHAR(5) NOT NULL DEFAULT '',
WHColumnID VARCHAR(5) NOT NULL DEFAULT '',
Currency1 VARCHAR(5) NOT NULL DEFAULT '',
UnitCost1 DOUBLE(14,6) NOT NULL DEFAULT 0,
Currency2 VARCHAR(5) NOT NULL DEFAULT '',
UnitCost2 DOUBLE(14,6) NOT NULL DEFAULT 0,
Vendor VARCHAR(10) NOT NULL DEFAULT '',
VendorCompany VARCHAR(10) NOT NULL DEFAULT '',
StockWHJnl INT NOT NULL DEFAULT 0,
StockLine INT NOT NULL DEFAULT 0,
StockSeq INT NOT NULL DEFAULT 0,
FreeSample TINYINT(1) NOT NULL DEFAULT 0,
PRIMARY KEY (CompanyCode, WHJnl, Line, Seq),
KEY idx_icD_customer (CustomerCode),
KEY idx_icD_sales (SalesCode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS inventoryhisheader;
CREATE TABLE inventoryhisheader (
CompanyCode VARCHAR(10) NOT NULL,
WHJnl INT NOT NULL,
Line INT NOT NULL,
Type VARCHAR(1) NOT NULL DEFAULT '',
OrderNumber VARCHAR(8) NOT NULL DEFAULT '',
ProductNo VARCHAR(22) NOT NULL DEFAULT '',
WarehouseCode VARCHAR(10) NOT NULL DEFAULT '',
UOM VARCHAR(10) NOT NULL DEFAULT '',
Currency VARCHAR(5) NOT NULL DEFAULT '',
UnitPrice DOUBLE(14,6) NOT NULL DEFAULT 0,
BaseCurrency VARCHAR(5) NOT NULL DEFAULT '',
BaseUnitPrice DOUBLE(14,6) NOT NULL DEFAULT 0,
Reason VARCHAR(20) NOT NULL DEFAULT '',
Date DATE NOT NULL DEFAULT '2999-01-01',
Remark VARCHAR(60) NOT NULL DEFAULT '',
PrintTimes INT NOT NULL DEFAULT 0,
AddBy VARCHAR(20) NOT NULL DEFAULT '',
AddDate DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (CompanyCode, WHJnl, Line),
KEY idx_ihH_order (CompanyCode, Type, OrderNumber),
KEY idx_ihH_product (ProductNo),
KEY idx_ihH_date (Date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS inventoryhisdetail;
CREATE TABLE inventoryhisdetail (
CompanyCode VARCHAR(10) NOT NULL,
WHJnl INT NOT NULL,
Line INT NOT NULL,
Seq INT NOT NULL,
Quantity DOUBLE(12,3) NOT NULL DEFAULT 0,
CustomerCode VARCHAR(10) NOT NULL DEFAULT '',
MustSellToCustomer TINYINT(1) NOT NULL DEFAULT 0,
SalesCode VARCHAR(10) NOT NULL DEFAULT '',
MustSellBySales TINYINT(1) NOT NULL DEFAULT 0,
DateCode VARCHAR(10) NOT NULL DEFAULT '',
PackageID VARCHAR(15) NOT NULL DEFAULT '',
WHRowID VARCHAR(5) NOT NULL DEFAULT '',
WHColumnID VARCHAR(5) NOT NULL DEFAULT '',
Currency1 VARCHAR(5) NOT NULL DEFAULT '',
UnitCost1 DOUBLE(14,6) NOT NULL DEFAULT 0,
Currency2 VARCHAR(5) NOT NULL DEFAULT '',
UnitCost2 DOUBLE(14,6) NOT NULL DEFAULT 0,
Vendor VARCHAR(10) NOT NULL DEFAULT '',
VendorCompany VARCHAR(10) NOT NULL DEFAULT '',
StockWHJnl INT NOT NULL DEFAULT 0,
StockLine INT NOT NULL DEFAULT 0,
StockSeq INT NOT NULL DEFAULT 0,
FreeSample TINYINT(1) NOT NULL DEFAULT 0,
PRIMARY KEY (CompanyCode, WHJnl, Line, Seq),
KEY idx_ihD_customer (CustomerCode),
KEY idx_ihD_sales (SalesCode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS stockbalheader;
CREATE TABLE stockbalheader (
CompanyCode VARCHAR(10) NOT NULL,
ProductNo VARCHAR(22) NOT NULL,
BaseCurrency VARCHAR(5) NOT NULL DEFAULT '',
AvgUnitCost DOUBLE(14,6) NOT NULL DEFAULT 0,
Quantity DOUBLE(12,3) NOT NULL DEFAULT 0,
FreeQty DOUBLE(12,3) NOT NULL DEFAULT 0,
AllocateQty DOUBLE(12,3) NOT NULL DEFAULT 0,
HoldQty DOUBLE(12,3) NOT NULL DEFAULT 0,
YTDInQty DOUBLE(12,3) NOT NULL DEFAULT 0,
YTDOutQty DOUBLE(12,3) NOT NULL DEFAULT 0,
YTDAdjustQty DOUBLE(12,3) NOT NULL DEFAULT 0,
LastOutQuantity DOUBLE(12,3) NOT NULL DEFAULT 0,
LastOutDate DATE NOT NULL DEFAULT '2999-01-01',
PRIMARY KEY (CompanyCode, ProductNo),
KEY idx_sbH_product (ProductNo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS stockbalheaderhis;
CREATE TABLE stockbalheaderhis (
Year INT NOT NULL,
CompanyCode VARCHAR(10) NOT NULL,
ProductNo VARCHAR(22) NOT NULL,
BaseCurrency VARCHAR(5) NOT NULL DEFAULT '',
AvgUnitCost DOUBLE(14,6) NOT NULL DEFAULT 0,
Quantity DOUBLE(12,3) NOT NULL DEFAULT 0,
FreeQty DOUBLE(12,3) NOT NULL DEFAULT 0,
AllocateQty DOUBLE(12,3) NOT NULL DEFAULT 0,
HoldQty DOUBLE(12,3) NOT NULL DEFAULT 0,
YTDInQty DOUBLE(12,3) NOT NULL DEFAULT 0,
YTDOutQty DOUBLE(12,3) NOT NULL DEFAULT 0,
YTDAdjustQty DOUBLE(12,3) NOT NULL DEFAULT 0,
LastOutQuantity DOUBLE(12,3) NOT NULL DEFAULT 0,
LastOutDate DATE NOT NULL DEFAULT '2999-01-01',
PRIMARY KEY (Year, CompanyCode, ProductNo),
KEY idx_sbHH_product (ProductNo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS stockbaldetail;
CREATE TABLE stockbaldetail (
CompanyCode VARCHAR(10) NOT NULL,
WHJnl INT NOT NULL,
InLogLine INT NOT NULL,
InLogSeq INT NOT NULL,
ProductNo VARCHAR(22) NOT NULL DEFAULT '',
WarehouseCode VARCHAR(10) NOT NULL DEFAULT '',
WHRow VARCHAR(5) NOT NULL DEFAULT '',
WHCol VARCHAR(5) NOT NULL DEFAULT '',
Vendor VARCHAR(10) NOT NULL DEFAULT '',
VendorCompany VARCHAR(10) NOT NULL DEFAULT '',
DateCode VARCHAR(10) NOT NULL DEFAULT '',
PackageID VARCHAR(15) NOT NULL DEFAULT '',
InDate DATE NOT NULL DEFAULT '2999-01-01',
InQuantity DOUBLE(12,3) NOT NULL DEFAULT 0,
OutQuantity DOUBLE(12,3) NOT NULL DEFAULT 0,
AdjustQty DOUBLE(12,3) NOT NULL DEFAULT 0,
FreeQty DOUBLE(12,3) NOT NULL DEFAULT 0,
AllocateQty DOUBLE(12,3) NOT NULL DEFAULT 0,
HoldQty DOUBLE(12,3) NOT NULL DEFAULT 0,
HoldBy VARCHAR(20) NOT NULL DEFAULT '',
HoldTime DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
BuyForCustomer VARCHAR(10) NOT NULL DEFAULT '',
MustSellToCustomer TINYINT(1) NOT NULL DEFAULT 0,
BuyBySales VARCHAR(10) NOT NULL DEFAULT '',
MustSellBySales TINYINT(1) NOT NULL DEFAULT 0,
LastSellToCustomer VARCHAR(10) NOT NULL DEFAULT '',
LastSellBySales VARCHAR(10) NOT NULL DEFAULT '',
LastSellDate DATE NOT NULL DEFAULT '2999-01-01',
FreeSample TINYINT(1) NOT NULL DEFAULT 0,
BaseCurrency VARCHAR(5) NOT NULL DEFAULT '',
BaseUnitCost DOUBLE(14,6) NOT NULL DEFAULT 0,
OriginalCurrency VARCHAR(5) NOT NULL DEFAULT '',
OriginalUnitCost DOUBLE(14,6) NOT NULL DEFAULT 0,
AddBy VARCHAR(20) NOT NULL DEFAULT '',
AddDate DATETIME NOT NULL DEFAULT '2999-01-01 00:00:00',
PRIMARY KEY (CompanyCode, WHJnl, InLogLine, InLogSeq),
KEY idx_sbD_location (CompanyCode, ProductNo, WarehouseCode, WHRow, WHCol),
KEY idx_sbD_product (ProductNo),
KEY idx_sbD_warehouse (WarehouseCode),
KEY idx_sbD_customer (BuyForCustomer)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS suspendorderheader;
CREATE TABLE suspendorderheader (
CompanyCode VARCHAR(10) NOT NULL,
SuspendNumber INT NOT NULL,
Date DATE NOT NULL DEFAULT '2999-01-01',
PRIMARY KEY (CompanyCode, SuspendNumber),
KEY idx_soH_date (Date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

DROP TABLE IF EXISTS suspendorderdetail;
CREATE TABLE suspendorderdetail (
CompanyCode VARCHAR(10) NOT NULL,
SuspendNumber INT NOT NULL,
Seq INT NOT NULL DEFAULT 0,
PRIMARY KEY (CompanyCode, SuspendNumber, Seq)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Modules. Setup sets Available for IV and BU. The schedule stays off (Alert 0, ByWeek 0, run date 2999-01-01).
INSERT INTO module (ModuleCode, ModuleName, Available, Alert, ByWeek, AutoRunDate, AutoRunTime, UpdateBy, UpdateTime) VALUES
('IV', 'Inventory', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00'),
('BU', 'Backup', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00'),
('BI', 'Business Intelligence', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00'),
('SO', 'Sales Order', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00'),
('PO', 'Purchase Order', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00'),
('QT', 'Quotation', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00'),
('AC', 'Accounting', 0, 0, 0, '2999-01-01', '00:00:00', 'Setup', '2999-01-01 00:00:00');

-- Menu options (accessscreen.Screen = MenuStrings key). SecurityLevel '0' is the highest level, so the administrator reaches every option.
INSERT INTO accessscreen (Screen, SecurityLevel, Operator, Available, System, Checking) VALUES
('CompanySettings', '0', 1, 1, 1, 1),
('BackupRestore', '0', 1, 1, 1, 1),
('Registry', '0', 1, 1, 1, 1),
('About', '9', 0, 1, 1, 1),
('CustomerMaster', '2', 1, 1, 1, 1),
('SupplierMaster', '2', 1, 1, 1, 1),
('ProductMaster', '2', 1, 1, 1, 1),
('WarehouseMaster', '2', 1, 1, 1, 1),
('WarehousePartition', '2', 1, 1, 1, 1),
('ExchangeRateTable', '2', 1, 1, 1, 1),
('StaffList', '0', 1, 1, 1, 1),
('StockIn', '4', 1, 1, 1, 1),
('StockInCreditNote', '4', 1, 1, 1, 1),
('StockOut', '4', 1, 1, 1, 1),
('StockAdjust', '4', 1, 1, 1, 1),
('StockTransfer', '4', 1, 1, 1, 1),
('StockBalMaintain', '1', 1, 1, 1, 1),
('StockTake', '4', 1, 1, 1, 1),
('CheckFixProductQty', '1', 1, 1, 1, 1),
('MonthYearEnd', '1', 1, 1, 1, 1),
('ProductUnpack', '4', 1, 1, 1, 1),
('InventoryBalInq', '4', 0, 1, 1, 1),
('InvBalByCust', '4', 0, 1, 1, 1),
('StockBalByWHPartitn', '4', 0, 1, 1, 1),
('InvHisByProdDate', '4', 0, 1, 1, 1),
('InvLogDaily', '4', 0, 1, 1, 1),
('InventoryLogInquiry', '4', 0, 1, 1, 1),
('ProductInfo', '4', 0, 1, 1, 1),
('ProductRunRate', '4', 0, 1, 1, 1),
('AccountInfo', '4', 0, 1, 1, 1),
('IOrderPrint', '4', 0, 1, 1, 1),
('OOrderPrint', '4', 0, 1, 1, 1),
('AOrderPrint', '4', 0, 1, 1, 1),
('TOrderPrint', '4', 0, 1, 1, 1),
('EOrderPrint', '4', 0, 1, 1, 1),
('UnpackOrderPrint', '4', 0, 1, 1, 1),
('ImportData', '1', 1, 1, 1, 1),
('BusinessIntelligence', '0', 1, 1, 1, 1),
('ProductAlert', '4', 0, 1, 1, 1);

-- Code lists. J and E reasons copy the I and A lists so the log inquiries (Inv + type + Reason) find descriptions.
INSERT INTO typelist (Category, Type, Description) VALUES
('Inv_Type', 'I', 'Stock In'),
('Inv_Type', 'J', 'Stock In - Credit Note'),
('Inv_Type', 'O', 'Stock Out'),
('Inv_Type', 'H', 'Hold Delivery'),
('Inv_Type', 'A', 'Stock Adjustment'),
('Inv_Type', 'E', 'Cost Revaluation'),
('Inv_Type', 'T', 'Transfer Out'),
('Inv_Type', 'S', 'Transfer In'),
('Inv_Type', 'U', 'Unpacking Move Out'),
('Inv_Type', 'V', 'Unpacking Move In'),
('InvIReason', '001', 'Purchase'),
('InvIReason', '002', 'Goods Return from Customer'),
('InvIReason', '003', 'Other'),
('InvJReason', '001', 'Purchase'),
('InvJReason', '002', 'Goods Return from Customer'),
('InvJReason', '003', 'Other'),
('InvOReason', '001', 'Sales'),
('InvOReason', '002', 'Sample'),
('InvOReason', '003', 'Return to Supplier'),
('InvOReason', '004', 'Other'),
('InvAReason', '001', 'Stock-take Difference'),
('InvAReason', '002', 'Damaged'),
('InvAReason', '003', 'Other'),
('InvAReason', '004', 'Goods Return - Resell'),
('InvAReason', '005', 'Goods Return - Damaged'),
('InvAReason', '006', 'Write Off'),
('InvAReason', '007', 'Qty-Adjust. after Stock-take'),
('InvEReason', '001', 'Stock-take Difference'),
('InvEReason', '002', 'Damaged'),
('InvEReason', '003', 'Other'),
('InvEReason', '004', 'Goods Return - Resell'),
('InvEReason', '005', 'Goods Return - Damaged'),
('InvEReason', '006', 'Write Off'),
('InvEReason', '007', 'Qty-Adjust. after Stock-take'),
('InvTReason', '001', 'Relocation'),
('InvTReason', '002', 'Other'),
('InvUReason', '001', 'For Sales'),
('InvUReason', '002', 'Damaged'),
('InvUReason', '003', 'Other'),
('Currency', 'USD', 'US Dollar'),
('Currency', 'EUR', 'Euro'),
('Currency', 'GBP', 'Pound Sterling'),
('Currency', 'JPY', 'Japanese Yen'),
('Currency', 'CNY', 'Chinese Yuan'),
('Currency', 'HKD', 'Hong Kong Dollar'),
('Currency', 'TWD', 'New Taiwan Dollar'),
('Currency', 'SGD', 'Singapore Dollar'),
('Country', 'US', 'United States'),
('Country', 'CA', 'Canada'),
('Country', 'GB', 'United Kingdom'),
('Country', 'DE', 'Germany'),
('Country', 'FR', 'France'),
('Country', 'JP', 'Japan'),
('Country', 'KR', 'Korea'),
('Country', 'CN', 'China'),
('Country', 'HK', 'Hong Kong'),
('Country', 'TW', 'Taiwan'),
('Country', 'SG', 'Singapore'),
('Country', 'MY', 'Malaysia'),
('Country', 'AU', 'Australia'),
('AcctStatus', 'A', 'Active'),
('AcctStatus', 'I', 'Inactive'),
('ProdStatus', 'A', 'Active'),
('ProdStatus', 'I', 'Inactive'),
('PayTerm', 'COD', 'Cash on Delivery'),
('PayTerm', 'N30', 'Net 30 Days'),
('PayTerm', 'N60', 'Net 60 Days'),
('ARSubledge', '001', 'Trade Debtors'),
('ARSubledge', '002', 'Other Debtors'),
('APSubledge', '001', 'Trade Creditors'),
('APSubledge', '002', 'Other Creditors'),
('SecuLevel', '0', 'Level 0 (Highest)'),
('SecuLevel', '1', 'Level 1'),
('SecuLevel', '2', 'Level 2'),
('SecuLevel', '3', 'Level 3'),
('SecuLevel', '4', 'Level 4'),
('SecuLevel', '5', 'Level 5'),
('SecuLevel', '6', 'Level 6'),
('SecuLevel', '7', 'Level 7'),
('SecuLevel', '8', 'Level 8'),
('SecuLevel', '9', 'Level 9 (Lowest)'),
('StaffType', 'AM', 'Administrator'),
('StaffType', 'SC', 'Sales'),
('StaffType', 'PC', 'Purchase'),
('StaffType', 'WH', 'Warehouse'),
('ExRateType', 'D', 'Daily Rate'),
('ExRateType', 'M', 'Monthly Rate'),
('ProdClass', 'GEN', 'General'),
('ProdClass', 'RAW', 'Raw Material'),
('ProdClass', 'FIN', 'Finished Goods'),
('ProdClass', 'SPR', 'Spare Parts'),
('UOM', 'PCS', 'Pieces'),
('UOM', 'BOX', 'Box'),
('UOM', 'CTN', 'Carton'),
('UOM', 'SET', 'Set'),
('UOM', 'REEL', 'Reel'),
('UOM', 'KG', 'Kilogram'),
('UOM', 'M', 'Metre'),
('WeightUOM', 'KG', 'Kilogram'),
('WeightUOM', 'G', 'Gram'),
('WeightUOM', 'LB', 'Pound');

-- Code length per category. System 1 marks the lists the program itself relies on.
INSERT INTO typelistlength (Category, Length, System) VALUES
('Inv_Type', 1, 1),
('InvIReason', 3, 1),
('InvJReason', 3, 1),
('InvOReason', 3, 1),
('InvAReason', 3, 1),
('InvEReason', 3, 1),
('InvTReason', 3, 1),
('InvUReason', 3, 1),
('Currency', 3, 0),
('Country', 2, 0),
('AcctStatus', 1, 1),
('ProdStatus', 1, 1),
('PayTerm', 3, 0),
('ARSubledge', 3, 0),
('APSubledge', 3, 0),
('SecuLevel', 1, 1),
('StaffType', 2, 1),
('ExRateType', 1, 1),
('ProdClass', 3, 0),
('UOM', 4, 0),
('WeightUOM', 2, 0);

-- Per-company settings template. CompanySettings stamps CompanyCode on these rows and copies them into booleansettings.
-- Inv_Need_Sales.Prefix is the staff Type of sales people. The AutoOrd rows hold the order-number prefixes.
INSERT INTO boolsetoriginal (CompanyCode, Type, Prefix, CatChecking, Activate, DBName, Remark, UpdateBy, UpdateTime) VALUES
('', 'Inv_Need_Cust', '', '', 0, '', 'Customer Required in Inventory Orders', 'Setup', '2999-01-01 00:00:00'),
('', 'Inv_Need_Sales', 'SC', 'StaffType', 0, '', 'Sales Required in Inventory Orders (Prefix = Staff Type of Sales)', 'Setup', '2999-01-01 00:00:00'),
('', 'Inv_Need_WHLoca', '', '', 0, '', 'Warehouse Location Required in Inventory Orders', 'Setup', '2999-01-01 00:00:00'),
('', 'InvIn_I_AutoOrd', 'IN', 'TextPrefix', 1, '', 'Stock In Order AutoNumbering', 'Setup', '2999-01-01 00:00:00'),
('', 'Inv_Out_AutoOrd', 'DO', 'TextPrefix', 1, '', 'Stock Out Order AutoNumbering', 'Setup', '2999-01-01 00:00:00'),
('', 'Inv_Adj_AutoOrd', 'AJ', 'TextPrefix', 1, '', 'Stock Adjustment Order AutoNumbering', 'Setup', '2999-01-01 00:00:00'),
('', 'Inv_Trf_AutoOrd', 'TR', 'TextPrefix', 1, '', 'Stock Transfer Order AutoNumbering', 'Setup', '2999-01-01 00:00:00'),
('', 'Inv_Upk_AutoOrd', 'UP', 'TextPrefix', 1, '', 'Product Unpacking Order AutoNumbering', 'Setup', '2999-01-01 00:00:00');

-- Default field lists of the inventory log inquiry (Load Default). Seq 0 = sorting keys, Seq 1 = fields.
INSERT INTO settingsave (LoginName, Screen, Seq, Sort, FieldName) VALUES
('SYSDEFAULT', 'InventoryLogInquiry', 0, 0, 'a.Date'),
('SYSDEFAULT', 'InventoryLogInquiry', 0, 1, 'a.WHJnl'),
('SYSDEFAULT', 'InventoryLogInquiry', 0, 2, 'a.Line'),
('SYSDEFAULT', 'InventoryLogInquiry', 0, 3, 'b.Seq'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 0, 'a.Date'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 1, 'a.Type'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 2, 'a.OrderNumber'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 3, 'a.Line'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 4, 'a.ProductNo'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 5, 'a.WarehouseCode'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 6, 'b.Seq'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 7, 'b.Quantity'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 8, 'b.CustomerCode'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 9, 'b.SalesCode'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 10, 'b.DateCode'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 11, 'b.PackageID'),
('SYSDEFAULT', 'InventoryLogInquiry', 1, 12, 'a.Remark');
