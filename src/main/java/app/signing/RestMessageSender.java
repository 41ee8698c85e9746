/*
 * Sends JSON or XML text by POST or PUT through the base client. Before each send it sets the
 * Content-Type request header to the matching media type.
 */
package app.signing;

import signing.BaseClient;

public class RestMessageSender extends BaseClient {
	public RestMessageSender(Object dummy, Object listener) {
		super(dummy, listener);
	}

	public void postJson(String endPoint, String json) {
		requestHeaders.setContentType("application/json");
		postText(endPoint, json);
	}

	public void putJson(String endPoint, String json) {
		requestHeaders.setContentType("application/json");
		putText(endPoint, json);
	}

	public void postXml(String endPoint, String xml) {
		requestHeaders.setContentType("application/xml");
		postText(endPoint, xml);
	}

	public void putXml(String endPoint, String xml) {
		requestHeaders.setContentType("application/xml");
		putText(endPoint, xml);
	}
}
