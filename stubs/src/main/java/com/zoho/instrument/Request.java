// Stand-in for the instrumentation library's measured request.
package com.zoho.instrument;

public class Request {

	private String url;

	public void setURL(String url) {
		this.url = url;
	}
}
