package com.vellelia.yigo.standin;

import java.util.List;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.mid.file.provider.DefaultAttachmentProvider;

/**
 * Stand-in for the platform's attachment surface: download and upload go through the registered
 * attachment provider (service file); after an upload the registered mid processes run in the
 * same context and the last one's answer is the result.
 */
@RestController
public class AttachmentController {
	private static DefaultAttachmentProvider provider() {
		List<DefaultAttachmentProvider> list = Platform.get().registered(DefaultAttachmentProvider.class);
		return list.isEmpty() ? new DefaultAttachmentProvider() : list.get(0);
	}

	@GetMapping("/yigo/attachment")
	public ResponseEntity<?> download(@RequestParam(required = false) String formKey, @RequestParam String path,
			@RequestParam(defaultValue = "1") int sourceType, @RequestParam(defaultValue = "0") int contentType,
			@RequestHeader(value = "Range", required = false) String range) throws Throwable {
		Object r = Platform.get().runInContext(ctx -> {
			ctx.setFormKey(formKey);
			return provider().download(ctx, formKey, path, sourceType, contentType, range);
		});
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		byte[] data;
		ResponseEntity.BodyBuilder answer;
		if (r instanceof FileData) {
			FileData fd = (FileData) r;
			data = fd.getData();
			answer = ResponseEntity.status(fd.getRangeSwitch() == 0 ? HttpStatus.OK : HttpStatus.PARTIAL_CONTENT);
			if (fd.getRangeSwitch() != 0) answer.header("Content-Range", fd.getContentRange());
			if (fd.getFileName() != null) name = fd.getFileName();
		} else if (r instanceof byte[]) {
			data = (byte[]) r;
			answer = ResponseEntity.ok();
		} else if (r != null) {
			return HostController.ok(r);
		} else {
			data = null;
			answer = null;
		}
		if (data == null) {
			JSONObject e = new JSONObject();
			e.put("error", "no file " + path);
			return ResponseEntity.status(HttpStatus.NOT_FOUND).header("Content-Type", "application/json;charset=UTF-8").body(e.toJSONString());
		}
		return answer.header("Content-Type", "application/octet-stream").header("Accept-Ranges", "bytes")
				.header("Content-Disposition", ContentDisposition.attachment().filename(name).build().toString())
				.body(data);
	}

	@PostMapping("/yigo/attachment")
	public ResponseEntity<String> upload(@RequestParam("file") MultipartFile file, @RequestParam(required = false) String formKey,
			@RequestParam(required = false) String uploadId, @RequestParam(defaultValue = "0") long validTime,
			@RequestParam(required = false) String oldFilePath, @RequestParam(required = false) String fileCategory,
			@RequestParam(defaultValue = "false") boolean deletefile) throws Throwable {
		byte[] data = file.getBytes();
		return HostController.ok(Platform.get().runInContext(ctx -> {
			ctx.setFormKey(formKey);
			String path = provider().upload(ctx, file.getOriginalFilename(), uploadId, validTime, oldFilePath, fileCategory, data, deletefile);
			Object result = null;
			for (@SuppressWarnings("rawtypes") IMidProcess p : Platform.get().registered(IMidProcess.class)) {
				@SuppressWarnings("unchecked")
				Object r = p.process(ctx);
				result = r;
			}
			JSONObject answer = new JSONObject(true);
			answer.put("path", path);
			answer.put("result", Dispatcher.json(result));
			return answer;
		}));
	}

	@ExceptionHandler(Throwable.class)
	public ResponseEntity<String> error(Throwable e) {
		return new HostController().error(e);
	}
}
