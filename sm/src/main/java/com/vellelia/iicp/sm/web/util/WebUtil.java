/*
 * Provides helpers that use the current context. It reads the user's entry rights from the rights
 * provider, and gives a language suffix that is empty for the solution's default language.
 * checkEntry filters JSON rows to those whose column value maps, through the cached form-entry
 * map, to at least one entry path the user may open.
 */
package com.vellelia.iicp.sm.web.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.meta.FormEntryMap;
import com.vellelia.oa.util.CommonCacheUtil;
import com.vellelia.yes.mid.rights.IRightsProvider;
import com.vellelia.yes.mid.rights.IRightsProviderFactory;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Set;

public class WebUtil {

	public static EntryRights getEntryRights(DefaultContext context) throws Throwable {
		
		IRightsProviderFactory iRghProFac = RightsProviderFactory.getInstance();
		IRightsProvider iRghProvider = iRghProFac.newRightsProvider(context);
		return iRghProvider.getEntryRights();
	}

	/**
	 * Returns the current language code, or "" when it equals the default, e.g. default and
	 * current both "en" give "". A null default language throws NullPointerException.
	 */
	public static String getLanguageSuffix(DefaultContext context) throws Throwable {
		
		String defaultLang = context.getVE().getMetaFactory().getSolution().getDefaultLang();
		String lang = context.getEnv().getLanguage();
		if (defaultLang.equals(lang)) {
			lang = "";
		}
		return lang;
	}
	
	/**
	 * Users with all rights get the same array instance back. Other users get a new array of
	 * permitted rows in input order. Rows whose value has no map entry are dropped.
	 */
	public static JSONArray checkEntry(DefaultContext context, JSONArray valueArray, String columnKey) throws Throwable {
		
		EntryRights entryRights = getEntryRights(context);
		if (entryRights.hasAllRights()) {
			return valueArray;
		}
		FormEntryMap formEntryMap = CommonCacheUtil.getFormEntryMap();
		
		JSONArray checkArray = new JSONArray();
		for (int i=0; i<valueArray.size(); i++) {
			JSONObject valueJson = valueArray.getJSONObject(i);
			String value = valueJson.getString(columnKey);
			Set<String> entrySet = (Set<String>) formEntryMap.get(value);
			if (entrySet == null) {
				continue;
			}
			// A row is added once, at its first permitted path.
			for (String path : entrySet) {
				if (entryRights.hasEntryRights(path)) {
					checkArray.add(valueJson);
					break;
				}
			}
		}
		return checkArray;
	}
}
