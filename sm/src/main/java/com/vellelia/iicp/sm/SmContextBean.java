package com.vellelia.iicp.sm;

import com.vellelia.oa.OaContextBean;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

// @Configuration和@ComponentScan 是注解扫描,spring boot启动的时候找这些类初始化上下文环境

@Configuration

@ComponentScan
public class SmContextBean extends OaContextBean {
}
