/*
 * Serves a GET endpoint that lists every top-level position node (NodeType 1) with its direct
 * children, and marks the children that have open hidden-danger records. The request method runs
 * the static query method in a context bound to the clientID cookie. The static method returns a
 * JSON object keyed "OID/Name" for each head node, whose value is a list of "OID/Name/red" or
 * "OID/Name/null" strings.
 */
package com.vellelia.iicp.sm.web.controller.safe;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.oa.util.CommonSessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 安全生产责任制
 */
@RestController
public class SafeRotationSystem {
	private static final String CONTROLLER_NAME = "getSafeRotationSystem";
	private static final String CONTROLLER_URI = "/sm" + "/" + CONTROLLER_NAME;
	
	/**
	 * 安全生产责任制
	 *
	 */
	@RequestMapping(value=CONTROLLER_URI, method=RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public JSONObject getSafeRotationSystem(
			@CookieValue(defaultValue="") String clientID
			) throws Throwable {
				
		return (JSONObject) CommonSessionUtils.runWithContext(clientID, context->{
	    	   return getSafeRotationSystem(context);
        });
	}
	
	/**
	 * sql 使用左连接, 没有隐患记录的节点也会返回
	 */
	public static JSONObject getSafeRotationSystem(DefaultContext context) throws Throwable {
		JSONObject valueJson = new JSONObject();
		String getHeadNode = "select OID,Name from SM_ProductPosition_H where NodeType = 1";
		
		// The left join leaves GX null for a child with no record in status 55 or 2300. distinct
		// collapses a child with several such records into one row, and rows are ordered by Code.
		String getNewSonNode = "select distinct(OID),Name,GX,Code from (select OID,Name,Code from SM_ProductPosition_H where NodeType=0 and ParentID = ?) \n"
				+ "left join (select GX from HiddenDangerChecksHead where Status=55 or Status = 2300) on GX=OID order by Code ";

		DataTable headNode=context.getDBManager().execPrepareQuery(getHeadNode);
		headNode.beforeFirst();
		while (headNode.next()) {
			Long oid = headNode.getLong("OID");
			String res = oid + "/" + headNode.getString("Name");
			// One child query runs per head node. For example, head 5 "A" with child 7 "B" that
			// has two open records gives {"5/A": ["7/B/red"]}.
			DataTable sonNode = context.getDBManager().execPrepareQuery(getNewSonNode,oid);
			ArrayList<String> son = new ArrayList<String>();
			sonNode.beforeFirst();
			while (sonNode.next()) {
				// 有整改中或已输入隐患的节点标记为 red
				if(null!=sonNode.getLong("GX") && sonNode.getLong("GX")>0) {
					son.add(sonNode.getLong("OID")+"/"+sonNode.getString("Name")+"/red");
				}else {
					son.add(sonNode.getLong("OID")+"/"+sonNode.getString("Name")+"/null");
				}
			}
			valueJson.put(res, son);
		}
		return valueJson;
	}
}
