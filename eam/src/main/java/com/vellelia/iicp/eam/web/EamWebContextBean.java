/*
 * Spring configuration class that component-scans its own package and subpackages, adding nothing
 * to OaContextBean.
 */
package com.vellelia.iicp.eam.web;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class EamWebContextBean extends OaContextBean {
	
}
