package com.vellelia.iicp.cm.registery;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.iicp.cm.util.CmConstant;

/**
 * 客户端配置注册实现类
 * 该类提供了获取servicePrefix和获取Wrapper两类方法。用于加载Wrapper类与识别哪些移动端调用属于该Wrapper。
 *
 * 命名规则:
 * 类名:  Wrapper类名 + Impl
 * 方法名: getServicePrefix  getWrappers
 *
 * 3.1 需要修改{@link this#getServicePrefix}的返回值
 *     返回值表示识别哪一个Wrapper所需要使用的前缀。
 *     例如, 对于对应的移动端调用为testExtensionOperation, 表示为Test包下的Extension类的Operation方法
 *     对应的servicePurchaseImpl -> servicepurchase
 *
 * 3.2 需要修改{@link this#getWrappers}
 *     将所有Wrapper类添加到该List中
 */
public class ExtServiceWrapperRegisterImpl implements IExtServiceWrapperService {
    @Override
    public String getServicePrefix() {
        // Calls whose names start with this prefix are routed to the wrappers listed below.
        return CmConstant.SERVICE_PREFIX_UPPER;
    }


    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // An empty array registers no wrappers; every Wrapper class must be listed here to be
        // loaded.
        return new Class[]{
        };
    }
}
