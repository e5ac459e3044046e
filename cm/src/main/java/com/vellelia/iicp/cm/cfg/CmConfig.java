/*
 * Spring binds the properties under the iicp.cm.backgroundjob prefix into this component through
 * its setters. The enabled flag switches background scheduled processing on or off, and scheduled
 * carries the nested ScheduledConfig settings.
 */
package com.vellelia.iicp.cm.cfg;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 项目自定义配置，可以考虑按功能模块划分。添加@ConfigurationProperties和@Component注解
 *
 * Spring 也提供了将配置文件中的配置自动映射到配置类对应的字段上的方案。它提供了一个注解:@ConfigurationProperties。
 * 这个注解使用了类似于 @Value 注解的方式将相应的配置文件中的配置注入到对应的字段上，在使用该注解前，还需要将该配置类定义为注册Spring容器中的Bean.  --- @Component
 * prefix 为该类的各个字段，所对应的配置的公共前缀
 */
@ConfigurationProperties(prefix = "iicp.cm.backgroundjob")
@Component
public class CmConfig {

    /**
     * 是否启动后台定时处理 true 是 false 否
     */
    private Boolean enabled;


    /**
     * Bound from the iicp.cm.backgroundjob.scheduled properties; it stays null when none are set.
     */
    private ScheduledConfig scheduled;


    /**
     * Returns a Boolean rather than a boolean, so callers must handle null when the property is
     * absent.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public ScheduledConfig getScheduled() {
        return scheduled;
    }

    public void setScheduled(ScheduledConfig scheduled) {
        this.scheduled = scheduled;
    }
}
