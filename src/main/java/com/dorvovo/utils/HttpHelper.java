package com.dorvovo.utils;

import com.dorvovo.utils.shims.function.Consumer;
import com.github.kevinsawicki.http.HttpRequest;

import java.net.URI;
import java.net.URISyntaxException;

public class HttpHelper {
	/**
	 * POSTs to url after the consumer has set up the request. Returns the answer's body, that of
	 * an error status too, or null when the request fails.
	 */
	public static String post(String url, Consumer<HttpRequest> consumer) throws URISyntaxException {
		URI uri = new URI(url);
		try {
			HttpRequest request = HttpRequest.post(uri.toString());
			consumer.apply(request);
			return request.body();
		} catch (HttpRequest.HttpRequestException e) {
			return null;
		}
	}
}
