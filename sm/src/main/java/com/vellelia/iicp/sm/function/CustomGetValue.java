/*
 * Small converters used by name from form expressions: a colour for one status text, a
 * "0"-is-false flag, a pass-through, and year and month slices of a job time string.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;

public class CustomGetValue implements IStaticMethodByNameExtServiceWrapper {
    public static String GetYesOrNoValue(DefaultContext context, String yesOrNo) throws Throwable{
        // Only the exact text "超期" gets the hex colour string. Any other value returns null.
        if(yesOrNo.equals("超期")){
            return "#ff1a1a";
        }
        else{
            return null;
        }
    }
    public static boolean GetUtilValue(DefaultContext context, String util) throws Throwable{
        // Only exactly "0" gives false, and any other string, including empty, gives true.
        if(util.equals("0")){
            return false;
        }
        return true;
    }

    public  static  String GetUtil1Value(DefaultContext context,String util)throws Throwable{
        return util;
    }
    public static String GetYearValue(DefaultContext context, String jobTime) throws Throwable{
        StringBuffer date = new StringBuffer(jobTime);
        // First four characters, so "123456" gives "1234". A shorter string throws
        // StringIndexOutOfBoundsException.
        return date.substring(0,4);
    }
    public static String GetMonthValue(DefaultContext context, String jobTime) throws Throwable{
        StringBuffer date = new StringBuffer(jobTime);
        // Characters five and six, so "123456" gives "56". The string needs at least six
        // characters.
        return date.substring(4,6);
    }
}
