/*
 * Binds the properties under iicp.pm.backgroundjob into a Spring-managed bean that holds an on/off
 * flag and a nested ScheduledConfig, exposed through plain getters and setters.
 */
package com.vellelia.iicp.pm.cfg;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "iicp.pm.backgroundjob")
@Component
public class PmConfig{
    /**
     * Boxed Boolean, so it stays null rather than false when the property is not set.
     */
    private Boolean enabled; // 功能开关 -- 是否启用
    private ScheduledConfig scheduled;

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
