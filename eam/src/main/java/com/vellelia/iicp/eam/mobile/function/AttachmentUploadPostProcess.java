/*
 * Returns the import summary that AttachmentProvider.upload stored under the ProcessReturn context
 * parameter.
 */
package com.vellelia.iicp.eam.mobile.function;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;

public class AttachmentUploadPostProcess  implements IMidProcess<DefaultContext> {
    @Override
    public Object process(DefaultContext defaultContext) throws Throwable {
        return defaultContext.getPara("ProcessReturn");
    }
}
