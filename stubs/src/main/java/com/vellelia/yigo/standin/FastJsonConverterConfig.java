package com.vellelia.yigo.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Stand-in for the platform's web layer: the parts' controllers answer fastjson JSONObject /
 * JSONArray; they are written by fastjson itself (as the host's own answers are), ahead of Jackson.
 */
@Configuration
public class FastJsonConverterConfig implements WebMvcConfigurer {
	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		converters.add(0, new AbstractHttpMessageConverter<JSON>(StandardCharsets.UTF_8, MediaType.APPLICATION_JSON, new MediaType("application", "*+json")) {
			@Override
			protected boolean supports(Class<?> clazz) {
				return JSON.class.isAssignableFrom(clazz);
			}

			@Override
			public boolean canRead(Class<?> clazz, MediaType mediaType) {
				return false;
			}

			@Override
			protected JSON readInternal(Class<? extends JSON> clazz, HttpInputMessage input) throws HttpMessageNotReadableException {
				throw new HttpMessageNotReadableException("not read", input);
			}

			@Override
			protected void writeInternal(JSON json, HttpOutputMessage output) throws IOException {
				output.getBody().write(JSON.toJSONString(json, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			}
		});
	}
}
