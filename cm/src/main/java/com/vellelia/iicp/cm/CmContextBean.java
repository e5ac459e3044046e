package com.vellelia.iicp.cm;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Scans com.vellelia.iicp.cm and its subpackages, since ComponentScan names no base package.
 */
@Configuration
@ComponentScan
public class CmContextBean extends OaContextBean {
   
}
