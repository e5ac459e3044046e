package com.vellelia.iicp.pm;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * With no base package given, the scan covers com.vellelia.iicp.pm and its subpackages.
 */
@Configuration
@ComponentScan
public class PmContextBean  extends OaContextBean  {

}
