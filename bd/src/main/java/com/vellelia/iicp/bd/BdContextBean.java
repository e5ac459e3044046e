/*
 * Spring configuration that scans this package and its subpackages for beans, extending
 * OaContextBean.
 */
package com.vellelia.iicp.bd;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class BdContextBean extends OaContextBean {

}
