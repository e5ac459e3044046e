/*
 * Holds one cron expression, set and read through its accessors.
 */
package com.vellelia.iicp.cm.cfg;

public class ScheduledConfig {
    private String cron;

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }
}
