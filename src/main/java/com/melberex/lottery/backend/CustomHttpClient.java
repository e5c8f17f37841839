package com.melberex.lottery.backend;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

/**
 * Posts form parameters to a URL and returns the response body.
 */
public class CustomHttpClient {

	/**
	 * @param params the form fields, or null to post none
	 */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> params) throws Exception {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpPost request = new HttpPost(url);
			if (params != null) {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
