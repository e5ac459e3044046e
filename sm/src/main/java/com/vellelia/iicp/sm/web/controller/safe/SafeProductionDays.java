/*
 * Serves GET /sm/getSafeProductionDays, which returns the production-days data as a JSON array.
 * The endpoint resolves a session context from the clientID cookie, empty when absent, and calls
 * the static worker inside it. The worker passes the context to DataUtil.queryByMetaTable.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONArray;
import com.vellelia.iicp.sm.web.util.DataUtil;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全-设备运行、安全生产周期
 *
 */
@RestController
public class SafeProductionDays {

    public static final String CONTROLLER_NAME="getSafeProductionDays";
    /**
     * The path is built from CONTROLLER_NAME, so renaming that constant moves the endpoint.
     */
    public static final String CONTROLLER_URI="/sm/"+CONTROLLER_NAME;


    /**
     * GET /sm/getSafeProductionDays returns a JSON array.
     */
    @RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET, produces="application/json;charset=UTF-8")
    public JSONArray getSafeProductionDays(@CookieValue(defaultValue = "") String clientID) throws Throwable {
        // The cast matches the JSONArray the worker returns.
        return (JSONArray)CommonSessionUtils.runWithContext(clientID, context -> {
            return getSafeProductionDays(context);
        });
    }


    /**
     * Delegates to DataUtil.queryByMetaTable with the SM_ProductionDaysWeb object and
     * SM_ProductionDaysWebDtl table and returns the array unchanged.
     */
    public static JSONArray getSafeProductionDays(DefaultContext context) throws Throwable {

        // No request values reach this query, so every caller gets the same data for a given
        // session.
        return DataUtil.queryByMetaTable(context, "SM_ProductionDaysWeb", "SM_ProductionDaysWebDtl");
    }
}
