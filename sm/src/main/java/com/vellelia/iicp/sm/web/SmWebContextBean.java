/*
 * Spring configuration that extends OaContextBean and component-scans this package and its
 * subpackages, including the safety controllers.
 */
package com.vellelia.iicp.sm.web;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 扫描本包下web相关组件的配置
 */
@Configuration
@ComponentScan
public class SmWebContextBean extends OaContextBean {

    public SmWebContextBean() {
    }
}
