/*
 * Copies staff entry and exit forms into the person list of a department. Each function loads the
 * BD_Department document for the head's Site_Dept and walks the form's detail rows. For each
 * detail row it updates the first matching person row or appends a new one, then saves the
 * department document. The entry and exit versions differ in which fields must match and which
 * dates are written.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class JobTransferFunction implements IStaticMethodByNameExtServiceWrapper {
    public static void EntryDecideFun(DefaultContext context) throws Throwable{
        Document document = context.getDocument();
        DataTable head = document.get("SM_PersonnelEntry_H");
        DataTable detail = document.get("SM_PersonnelEntry_D");

        Long dept = head.getLong("Site_Dept");
        DefaultContext newContext = new DefaultContext(context);
        LoadData load = new LoadData("BD_Department",dept);
        Document newDoc = load.load(newContext,null);
        DataTable persons = newDoc.get("BD_Department_Person");
        detail.first();
        while(detail.isValid()){
            // The person cursor is reset for every detail row, so each detail row is compared with
            // all persons. break leaves the cursor on the match that the setDateTime below writes
            // to.
            persons.first();
            int matched = 0;
            while(persons.isValid()){
                // A match needs equal employee, PositionID against WorkShop, New_Duty against
                // DutyID, and team. compareTo is called on the detail values, so these must be
                // non-null.
                if(detail.getLong("EmployeeID").compareTo(persons.getLong("EmployeeID")) == 0 &&
                    detail.getLong("PositionID").compareTo(persons.getLong("WorkShop")) == 0 &&
                    detail.getLong("New_Duty").compareTo(persons.getLong("DutyID")) == 0 &&
                    detail.getLong("TeamID").compareTo(persons.getLong("TeamID")) == 0){
                    matched = 1;
                    break;
                }
                persons.next();
            }
            if(matched == 1){
                // A matched person only gets Entry_date updated, since the other compared fields
                // are already equal.
                persons.setDateTime("Entry_date",detail.getDateTime("Entry_date"));
            } else {
                newDoc.setModified();
                // append makes the new row current, so the setters below fill it.
                persons.append();
                persons.setLong("EmployeeID",detail.getLong("EmployeeID"));
                persons.setLong("DutyID",detail.getLong("New_Duty"));
                persons.setLong("TeamID",detail.getLong("TeamID"));
                persons.setLong("WorkShop",detail.getLong("PositionID"));
                persons.setDateTime("Entry_date",detail.getDateTime("Entry_date"));
            }
            detail.next();
        }
        // Saved once after all detail rows, so the updates and appended rows of this run go in one
        // save call.
        SaveData save = new
                SaveData("BD_Department",null,newDoc);
        save.save(newContext);
    }
    public static void QuitDecideFun(DefaultContext context) throws Throwable{
        Document document = context.getDocument();
        DataTable head = document.get("SM_PersonnelQuit_H");
        DataTable detail = document.get("SM_PersonnelQuit_D");

        Long dept = head.getLong("Site_Dept");
        DefaultContext newContext = new DefaultContext(context);
        LoadData load = new LoadData("BD_Department",dept);
        Document newDoc = load.load(newContext,null);

        DataTable persons = newDoc.get("BD_Department_Person");
        detail.first();
        while(detail.isValid()){
            persons.first();
            int matched = 0;
            while(persons.isValid()){
                // Exit rows match on employee, Old_Entry against DutyID, and team, and WorkShop is
                // not compared.
                if(detail.getLong("EmployeeID").compareTo(persons.getLong("EmployeeID")) == 0 &&
                        detail.getLong("Old_Entry").compareTo(persons.getLong("DutyID")) == 0 &&
                        detail.getLong("TeamID").compareTo(persons.getLong("TeamID")) == 0){
                    matched = 1;
                    break;
                }
                persons.next();
            }
            if(matched == 1){
                // A matched person gets Quit_Date as ExpiringDate. Unmatched rows are appended
                // with both dates and no WorkShop.
                persons.setDateTime("ExpiringDate",detail.getDateTime("Quit_Date"));
            } else {
                newDoc.setModified();
                persons.append();
                persons.setLong("EmployeeID",detail.getLong("EmployeeID"));
                persons.setLong("DutyID",detail.getLong("Old_Entry"));
                persons.setLong("TeamID",detail.getLong("TeamID"));
                persons.setDateTime("Entry_date",detail.getDateTime("Entry_date"));
                persons.setDateTime("ExpiringDate",detail.getDateTime("Quit_Date"));
            }
            detail.next();
        }
        SaveData save = new
                SaveData("BD_Department",null,newDoc);
        save.save(newContext);
    }
}
