package com.vellelia.distro.tech.bootsupport.starter.api;

import com.vellelia.yigo.mid.base.DefaultContext;

/** Stand-in for the platform: a start hook, called once after the host has loaded the parts. */
public interface YigoAdditionalInitiator {
	void init(DefaultContext context);
}
