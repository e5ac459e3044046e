package com.vellelia.iicp.eam;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * With no base package given, scanning covers com.vellelia.iicp.eam and its subpackages.
 */
@Configuration
@ComponentScan
public class EamContextBean extends OaContextBean {
}
