package com.syrovia.sdk.http;

import com.syrovia.sdk.vo.ReqParamVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class HttpUtils {
	/**
	 * Posts the fields as a UTF-8 form (fields without a value are left out) and returns the
	 * response body. The JVM's proxy settings apply. Sent with HttpURLConnection, as Apache HttpClient's
	 * https factory does not load where the platform brings its own org.apache.http.conn.ssl classes
	 * (Android, Robolectric); https gets HttpsURLConnection's default certificate and host name checks.
	 */
	public static String httpPost(String url, List<ReqParamVo> params)
			throws ClientProtocolException, IOException, URISyntaxException {
		StringBuilder form = new StringBuilder();
		for (ReqParamVo param : params) {
			if (param.getValue() != null)
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URI(url).toURL().openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
		}
		return body.toString("UTF-8");
	}
}
