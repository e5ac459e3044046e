/*
 * Holds settings that Spring Boot binds from properties under iicp.eam.backgroundjob: an on/off
 * flag and a nested scheduled group.
 */
package com.vellelia.iicp.eam.cfg;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "iicp.eam.backgroundjob")
@Component
public class EamConfig {
    /**
     * Boxed, so it stays null when the property is absent, and callers that unbox it must allow
     * for that.
     */
    private Boolean enabled;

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
