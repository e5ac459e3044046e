package com.vellelia.iicp.pm.cfg;

/**
 * Bound from the properties under "iicp.pm.backgroundjob.scheduled".
 */
public class ScheduledConfig {
    private String cron;

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }
}
