package com.vellelia.iicp.eam.cfg;

/**
 * Bound from the properties under "iicp.eam.backgroundjob.scheduled".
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
