/*
 * Uploads one file plus text fields as a hand-built multipart/form-data POST over
 * HttpURLConnection. uploadFile runs on a new thread and reports through OnUploadProcessListener,
 * while uploadLogFile blocks and returns only success. Both call post, which builds the part
 * headers, fixes the exact body length, streams the file and reads the reply. The single instance
 * holds only the listener, which a later setter call replaces for later uploads only.
 */
package cn.prilatix.mstapp.kit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data上传文件
 */
public class UploadUtil {

	/** 上传成功：message为服务器返回内容 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 上传失败 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String CHARSET = "utf-8";
	private static final String CONTENT_TYPE = "multipart/form-data";
	/**
	 * One random boundary per process, shared by every upload; the body bytes must never contain
	 * it.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final int TIMEOUT = 10000;

	private static UploadUtil uploadUtil;

	/**
	 * A null listener makes the worker thread throw on its first callback.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 在新线程中上传，进度和结果通过监听器（在该线程）回调
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
			final Map<String, String> params, final String cookie) {
		// Captured at call time, so swapping the listener afterwards does not affect this upload.
		final OnUploadProcessListener listener = onUploadProcessListener;
		// The "no" parameter, if present, is echoed back in onUploadDone so callers can tell
		// uploads apart.
		final String no = params == null ? null : params.get("no");
		new Thread() {
			public void run() {
				File file = new File(filePath);
				if (!file.exists()) {
					listener.onUploadDone(no, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				try {
					String[] result = post(file, fileKey, requestUrl, params, cookie, listener);
					// Only HTTP 200 counts as success; any other status, even another 2xx, is
					// reported with its code.
					if (result[0].equals("200")) {
						listener.onUploadDone(no, UPLOAD_SUCCESS_CODE, result[1]);
					} else {
						listener.onUploadDone(no, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + result[0]);
					}
				} catch (IOException e) {
					e.printStackTrace();
					listener.onUploadDone(no, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * 同步上传日志文件，HTTP 200时返回true
	 */
	public boolean uploadLogFile(String filePath, String fileKey, String requestUrl,
			Map<String, String> params, String cookie) {
		try {
			// Blocks the calling thread. A missing file surfaces as FileNotFoundException when it
			// is opened, which gives false.
			return post(new File(filePath), fileKey, requestUrl, params, cookie, null)[0].equals("200");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送文本参数和文件，返回{HTTP状态码, 返回内容}；listener为null时不报告进度
	 */
	private String[] post(File file, String fileKey, String requestUrl, Map<String, String> params,
			String cookie, OnUploadProcessListener listener) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
						.append(LINE_END).append(LINE_END);
				sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
			}
		}
		sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
				.append(file.getName()).append("\"").append(LINE_END);
		sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
		byte[] head = sb.toString().getBytes(CHARSET);
		// The closing delimiter is CRLF, "--", the 36-character UUID, "--", then CRLF: 44 bytes.
		byte[] end = (LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET);
		// The int cast limits files to under 2 GiB.
		int fileSize = (int) file.length();

		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", CHARSET);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
		if (cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		// The declared length must match the bytes written exactly. If the file changes size while
		// it is being sent, the counts differ and the upload fails with an IOException.
		conn.setFixedLengthStreamingMode(head.length + fileSize + end.length);

		if (listener != null) {
			// Callbacks run on the uploading thread, not the UI thread; uploaded is a running
			// total reported after each read of up to 8192 bytes.
			listener.initUpload(fileSize);
		}
		OutputStream out = conn.getOutputStream();
		out.write(head);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			int uploaded = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				uploaded += len;
				if (listener != null) {
					listener.onUploadProcess(uploaded);
				}
			}
		} finally {
			Tool.closeSilently(in);
		}
		out.write(end);
		out.flush();
		out.close();

		// The body is read only for 200, joined line by line with line breaks dropped; for any
		// other status it stays "".
		int code = conn.getResponseCode();
		String body = "";
		if (code == HttpURLConnection.HTTP_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			Tool.closeSilently(reader);
			body = response.toString();
		}
		conn.disconnect();
		return new String[] { String.valueOf(code), body };
	}

	/**
	 * 上传状态监听
	 */
	public interface OnUploadProcessListener {
		/** 上传结束：responseCode为1时message是服务器返回内容，否则是错误说明 */
		void onUploadDone(String no, int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 文件总字节数 */
		void initUpload(int fileSize);
	}
}
