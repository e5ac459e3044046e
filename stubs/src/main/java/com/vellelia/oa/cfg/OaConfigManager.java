package com.vellelia.oa.cfg;

/** Stand-in for the platform: base of the parts' configuration managers. */
public class OaConfigManager {
}
