/*
 * Runs as a Spring component through the additional-initiator hook. When the bd config is enabled,
 * it runs the dictionary table check against the given context and logs start, finish and the
 * number of tables the check returns.
 */
package com.vellelia.iicp.bd.init;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.iicp.bd.cfg.BdConfigManager;
import com.vellelia.iicp.bd.function.DictTableCheck;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BdInitiator  implements YigoAdditionalInitiator {

    private final static Logger logger = LoggerFactory.getLogger(BdInitiator.class);

    public BdInitiator() {
    }

    @Override
    public void init(DefaultContext context) {
        if (!BdConfigManager.getBdConfig().getEnable()) {
            return ;
        }
        try {
            logger.info("主数据组件初始化开始。");
            logger.info("同步的业务字典数据对象检查开始。");
            List<MetaTable> list = DictTableCheck.dictTableCheck(context);
            // list.size() assumes the check returns a non-null list; a null would throw here and
            // be rewrapped below.
            logger.info("同步的业务字典数据对象检查完成："+list.size());
            logger.info("主数据组件初始化完成。");
        }catch (Throwable e){
            // Any Throwable, Errors included, is wrapped unchecked so it can leave init, which
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
