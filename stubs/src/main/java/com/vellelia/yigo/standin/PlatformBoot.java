package com.vellelia.yigo.standin;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigo.mid.service.IServiceProvider;

/**
 * Stand-in for the platform's start: opens the database and applies the schemas when Spring makes
 * this bean; once Spring is ready it runs every initiator and loads the registrations.
 */
@Component
public class PlatformBoot implements ApplicationListener<ApplicationReadyEvent> {
	private static final Logger LOG = LoggerFactory.getLogger(PlatformBoot.class);

	public PlatformBoot(Environment env, ApplicationContext spring) throws Exception {
		Platform.start(env).setSpring(spring);
	}

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		Platform p = Platform.get();
		for (Map.Entry<String, YigoAdditionalInitiator> e : event.getApplicationContext().getBeansOfType(YigoAdditionalInitiator.class).entrySet()) {
			LOG.info("initiator {}", e.getKey());
			try {
				p.runInContext(ctx -> {
					e.getValue().init(ctx);
					return null;
				});
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new IllegalStateException(ex);
			}
		}
		p.registered(IExtServiceWrapperService.class);
		p.registered(BaseStaticWrapperMidFuncRegistryService.class);
		p.registered(IServiceProvider.class);
		p.registered(FunctionProvider.class);
	}
}
