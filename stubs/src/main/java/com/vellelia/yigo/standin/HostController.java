package com.vellelia.yigo.standin;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/** Stand-in for the platform's HTTP surface: by-name services, formulas and service commands. */
@RestController
public class HostController {
	static ResponseEntity<String> ok(Object body) {
		return ResponseEntity.ok().header("Content-Type", "application/json;charset=UTF-8")
				.body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
	}

	@PostMapping("/yigo/service/{name}")
	public ResponseEntity<String> service(@PathVariable("name") String name, @RequestBody(required = false) String body) throws Throwable {
		return ok(Dispatcher.service(name, parse(body)));
	}

	@PostMapping("/yigo/formula/{name:.+}")
	public ResponseEntity<String> formula(@PathVariable("name") String name, @RequestBody(required = false) String body) throws Throwable {
		return ok(Dispatcher.formula(name, parse(body)));
	}

	@PostMapping("/yigo/cmd/{service}/{cmd}")
	public ResponseEntity<String> command(@PathVariable("service") String service, @PathVariable("cmd") String cmd,
			@RequestParam Map<String, String> params, @RequestBody(required = false) String body) throws Throwable {
		Map<String, Object> args = new HashMap<>(params);
		JSONObject b = parse(body);
		if (b != null) args.putAll(b);
		JSONObject answer = new JSONObject();
		answer.put("result", Dispatcher.json(Dispatcher.command(service, cmd, args)));
		return ok(answer);
	}

	private static JSONObject parse(String body) {
		return body == null || !body.trim().startsWith("{") ? null : JSON.parseObject(body);
	}

	@ExceptionHandler(Throwable.class)
	public ResponseEntity<String> error(Throwable e) {
		Throwable t = e;
		while ((t.getMessage() == null || t instanceof java.lang.reflect.UndeclaredThrowableException) && t.getCause() != null) t = t.getCause();
		JSONObject answer = new JSONObject();
		answer.put("error", t.getMessage() == null ? t.getClass().getName() : t.getMessage());
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).header("Content-Type", "application/json;charset=UTF-8").body(answer.toJSONString());
	}
}
