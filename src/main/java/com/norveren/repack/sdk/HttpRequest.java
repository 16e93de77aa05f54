/*
 * Sends one POST with a UTF-8 form body and returns the whole answer as UTF-8 text;
 * setDoOutput(true) is what switches HttpURLConnection from GET to POST.
 */
package com.norveren.repack.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	// post the form param to url, return the answer text
	public static String sendPost(String url, String param) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream ret = new ByteArrayOutputStream();
			byte[] buf = new byte[3*1024];
			int len;
			// Reads 3 KB chunks until read returns -1 at end of stream; an error status has
			// already thrown from getInputStream.
			while ((len = in.read(buf, 0, buf.length)) > 0) {
				ret.write(buf, 0, len);
			}
			in.close();
			return ret.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
