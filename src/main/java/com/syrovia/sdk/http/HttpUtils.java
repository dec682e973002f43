package com.syrovia.sdk.http;

import com.syrovia.sdk.vo.ReqParamVo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Posts the fields as a UTF-8 form (fields without a value are left out) and returns the
	 * response body. The JVM's proxy settings apply.
	 */
	public static String httpPost(String url, List<ReqParamVo> params)
			throws ClientProtocolException, IOException, URISyntaxException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (ReqParamVo param : params) {
			if (param.getValue() != null)
				pairs.add(new BasicNameValuePair(param.getName(), param.getValue().toString()));
		}
		HttpPost post = new HttpPost(new URI(url));
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		// Plain http only: the default https factory does not load where the platform brings its own
		// org.apache.http.conn.ssl classes (Android, Robolectric); the SDK's addresses are all http.
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
