/*
 * Reloads form metadata for a comma-separated list of form keys and reports which keys were
 * reloaded and which were unknown. dealArguments must run before doCmd, because doCmd splits the
 * formKeys string that dealArguments stores. Each key goes through reloadFormKey, which looks the
 * key up in the metadata factory's form list.
 */
package com.vellelia.iicp.pm.service;

import com.vellelia.yes.common.struct.StringHashMap;
import com.vellelia.yes.mid.cmd.DefaultServiceCmd;
import com.vellelia.yes.mid.cmd.IServiceCmd;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.mid.base.DefaultContext;

public class ReloadFormCmd extends DefaultServiceCmd {
	public static final String CMD = "ReloadForm";
	
	/**
	 * Only dealArguments sets this, and it stays null until then.
	 */
	private String formKeys = null;
	
	public static boolean reloadFormKey(IMetaFactory metaFactory, String formKey, String resource) throws Throwable{
		MetaFormProfile metaFormProfile = metaFactory.getMetaFormList().get(formKey);
		if (metaFormProfile != null) {
			// A non-null resource replaces the profile's resource before the reload, but doCmd
			// passes null, so the existing resource is kept.
			if (resource != null) {
				metaFormProfile.setResource(resource);
			}
			metaFactory.reloadMetaForm(formKey);
			return true;
		}
		return false;
	}
	
	@Override
	public void dealArguments(DefaultContext context, StringHashMap<Object> arguments) throws Throwable {
		formKeys = TypeConvertor.toString(arguments.get("formKeys"));
	}

	@Override
	public Object doCmd(DefaultContext context) throws Throwable {
		IMetaFactory metaFactory = context.getVE().getMetaFactory();
		// Keys are not trimmed, so "A, B" looks up " B" with the leading space.
		String[] formKeyArray = formKeys.split(",");
		StringBuffer reload = new StringBuffer(128);
		StringBuffer noexist = new StringBuffer(128);		
		for (String formKey : formKeyArray) {
			if (reloadFormKey(metaFactory, formKey, null)) {
				if (reload.length() > 0) {
					reload.append(",");
				}
				reload.append(formKey);
			} else {
				if (noexist.length() > 0) {
					noexist.append(",");
				}
				noexist.append(formKey);
			}
		}
		// For example, keys "A,X" with only A known give "A reload. X NOT EXIST! ".
		StringBuffer result = new StringBuffer(1024);
		if (reload.length() > 0) {
			result.append(reload).append(" reload. ");
		}
		if (noexist.length() > 0) {
			result.append(noexist).append(" NOT EXIST! ");
		}	
		return result.toString();
	}

	@Override
	public IServiceCmd<DefaultContext> newInstance() {
		return new ReloadFormCmd();
	}

	@Override
	public String getCmd() {
		return CMD;
	}

}
