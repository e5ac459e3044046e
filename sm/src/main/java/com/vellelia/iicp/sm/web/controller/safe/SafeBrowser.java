/*
 * Serves GET /sm/safeBrowser, which returns a page of meeting-browser data for the current user
 * between two dates. The endpoint resolves a session context from the clientID cookie through
 * CommonSessionUtils.runWithContext and calls the static worker inside it. The worker parses both
 * date strings, adds 1 to the end date with DateUtil.dateAdd, and hands the user ID and both dates
 * to DataUtil.pageQueryDefault.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONArray;
import com.vellelia.iicp.sm.web.util.DataUtil;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yes.common.util.DateUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Date;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全-浏览会议管理
 *
 */
@RestController
public class SafeBrowser {

    public static final String CONTROLLER_NAME = "safeBrowser";
    /**
     * The path is written out in full rather than built from CONTROLLER_NAME, so changing one does
     * not change the other.
     */
    public static final String CONTROLLER_URI = "/sm/safeBrowser";

    /**
     * 安全-浏览会议管理
     */
    @RequestMapping(value = CONTROLLER_URI, method = RequestMethod.GET)
    public JSONArray safeBrowser(@CookieValue(defaultValue = "") String clientID,@RequestParam String startTime,@RequestParam String endTime) throws Throwable {
        // The cast works because the lambda returns the JSONArray built by the worker.
        return (JSONArray) CommonSessionUtils.runWithContext(clientID, context -> {
            return safeBrowser(context, startTime, endTime);
        });
    }


    /**
     * Both time strings are parsed with DateUtil.getDate. The current user's ID is passed on as a
     * query argument.
     */
    public static JSONArray safeBrowser(DefaultContext context,String startTime,String endTime) throws Throwable {
        //接收请求参数
        Long userId = context.getUserID();
        // Both startTime and endTime are required request parameters, so a request missing either
        // never reaches this parse.
        Date startDate = DateUtil.getDate(startTime);
        Date endDate = DateUtil.getDate(endTime);

        //结束时间+1
        endDate = DateUtil.dateAdd(endDate, 1);
        // Delegates paging to DataUtil with the OA_MeetingBrowserWeb object and MeetingBrowser
        // key.
        return DataUtil.pageQueryDefault(context, "OA_MeetingBrowserWeb", "MeetingBrowser", userId, startDate,
                endDate);
    }

}
