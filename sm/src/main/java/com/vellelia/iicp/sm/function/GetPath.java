/*
 * Returns the solution path from the CoreSetting singleton as a static, name-callable method.
 */
package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.yes.mid.base.CoreSetting;

public class GetPath implements IStaticMethodByNameExtServiceWrapper {
    public GetPath(){
    }
    public static String getSolutionPath() throws Throwable{
        return CoreSetting.getInstance().getSolutionPath();
    }
}
