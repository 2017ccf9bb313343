package com.brinelin.butler;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;

/**
 * Posts the parameters as one JSON object and returns the raw response. The client honours the
 * system proxy settings (http.proxyHost, http.proxyPort). A failed call throws, and each caller's
 * own catch reports it.
 */
public class JSONWebservice {

	public HttpResponse makePostRequest(Map<String, Object> params, String uri) {
		HttpPost post = new HttpPost(uri);
		post.setEntity(new StringEntity(new JSONObject(params).toString(), ContentType.APPLICATION_JSON));
		try {
			return HttpClients.createSystem().execute(post);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
