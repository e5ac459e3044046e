package com.vellelia.iicp.cm.registery;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;

/**
 * 客户端配置注册实现类
 * 该类提供了获取formulaPrefix和获取Wrapper两类方法。用于加载Wrapper类与识别哪些公式服务属于该Wrapper类
 *
 * 命名规则:
 * 类名:  Wrapper类名 + MidService
 * 方法: getFormulaPrefix  getWrappers
 *
 *
 * 3.1 需要更新getFormulaPrefix()的返回值
 * 		该返回值表示需要加载且必须加载的类的前缀。加载顺序为先前缀再匹配后缀. 该类为前缀下的静态方法类。注意包名需要系统相应的的实体类保持一致
 * 		例如, 这里需要加载com.vellelia.iicp.cm.function.Test这个Wrapper类。 Wrapper类中的公式方法，全部为该函数名的前缀: Test.
 *
 *
 * 3.2 需要更新getWrappers
 * 		将所有的Wrapperlei添加到该List中, 示例类为Test。
 */
public class FormulaRegistryMidService extends BaseStaticWrapperMidFuncRegistryService{

	/**
	 * 该类中的公式都需要使用xxx来作为使用的前缀
	 */
	@Override
	protected String getFormulaPrefix() {
		//注册示例，正常项目建议获取cfg
		return "com.vellelia.iicp.cm";
	}

	/**
	 * 定义该前缀下的Wrapper类
	 */
	@Override
	protected Class<?>[] getWrappers() {
		// Classes listed here must lie under the package prefix above; an empty array loads no
		// formula wrappers.
		return new Class[] {};
	}
}
