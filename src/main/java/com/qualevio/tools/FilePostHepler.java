/*
 * Writes a multipart/form-data body straight onto an HttpURLConnection: one text part for each
 * params entry, then one binary part for each files entry, then the closing boundary. It returns
 * the whole reply as a string. copy moves bytes in 4096-byte chunks, both from each file into the
 * request and from the reply into memory.
 */
package com.qualevio.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts form fields and files as multipart/form-data.
 */
public class FilePostHepler {
	/**
	 * The server splits the body on this string, so it must not occur inside any field value or
	 * file.
	 */
	private static final String BOUNDARY = "----weilinFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/** Sends params and files to url and returns the reply's body, read as UTF-8. */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Every part is the boundary line, its header lines, an empty line, the content and
			// CRLF; a field price with value 80 becomes the boundary line, two header lines, an
			// empty line, then "80" and CRLF.
			out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + param.getKey() + "\""
					+ LINE_END + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
			// String.valueOf turns a null value into the text "null" instead of throwing.
			out.write(String.valueOf(param.getValue()).getBytes("UTF-8"));
			out.write(LINE_END.getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			copy(in, out);
			in.close();
			out.write(LINE_END.getBytes("UTF-8"));
		}
		// The boundary followed by "--" marks the end of the body.
		out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		// getInputStream throws on an HTTP error status, so such replies reach the caller as an
		// exception, not as a string.
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
