/*
 * Encodes a string as a black-and-white QR bitmap with zxing and can stamp a logo over its centre.
 * The single instance keeps no state. createQRCode does everything in one pass: it encodes to a
 * module matrix, copies the matrix into a pixel array, then draws the logo on top. An encoding
 * failure returns null.
 */
package cn.prilatix.mstapp.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成中间带logo的二维码图片
 */
public class QrScanBitmap {

	/** 二维码边长（dp） */
	private static final int QR_SIZE_DP = 200;

	private static QrScanBitmap qrScanBitmap;

	private QrScanBitmap() {
	}

	public static synchronized QrScanBitmap getInstance() {
		if (qrScanBitmap == null) {
			qrScanBitmap = new QrScanBitmap();
		}
		return qrScanBitmap;
	}

	/**
	 * 内容为content的二维码，logo缩放到边长的1/5画在中间；编码失败返回null
	 */
	public Bitmap createQRCode(Context context, String content, Bitmap logo) {
		// Side length in pixels; 200 dp at density 3 gives 600 px. The bitmap is always square.
		int size = Tool.dp2px(context, QR_SIZE_DP);
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 高纠错等级，中间被logo遮住的部分仍可识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// One module of quiet border, instead of zxing's default of four.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Row-major index: pixel (x, y) sits at y * size + x, which matches setPixels with
				// stride size.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		if (logo != null) {
			// For a size of 600 the logo is 120 px square with its corner at (240, 240). A null
			// source rect stretches the whole logo into that square, ignoring its aspect ratio.
			int logoSize = size / 5;
			int left = (size - logoSize) / 2;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
		}
		return bitmap;
	}
}
