// Stand-in for the instrumentation library: the request being measured on this thread.
package com.zoho.instrument;

public class InstrumentManager {

	private static final ThreadLocal<Request> CURRENT = ThreadLocal.withInitial(Request::new);

	public static Request getCurrentRequest() {
		return CURRENT.get();
	}
}
