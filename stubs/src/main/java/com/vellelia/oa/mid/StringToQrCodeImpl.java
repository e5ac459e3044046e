package com.vellelia.oa.mid;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the platform: writes a QR image of the text as {@code QRCode.png} in the folder
 * relDir under the solution's Resource folder.
 */
public class StringToQrCodeImpl {
	public static void stringToQrCode(DefaultContext context, String text, String relDir) throws Throwable {
		File dir = new File(CoreSetting.getInstance().getSolutionPath() + "/Resource/" + relDir);
		dir.mkdirs();
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		MatrixToImageWriter.writeToPath(m, "PNG", new File(dir, "QRCode.png").toPath());
	}
}
