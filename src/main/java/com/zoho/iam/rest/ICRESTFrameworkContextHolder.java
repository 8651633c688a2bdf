/*
 * Binds a context name to the current thread. get resolves that name through ICRESTConfiguration
 * and returns null when no name is set, and clear removes the binding so a pooled thread does not
 * carry it into its next task.
 */
package com.zoho.iam.rest;

public class ICRESTFrameworkContextHolder {

	private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

	public static void set(String contextName){
		CONTEXT.set(contextName);
	}

	public static ICRESTFrameworkContext get(){
		String context = CONTEXT.get();
		return context == null ? null : ICRESTConfiguration.getFrameworkContext(context);
	}

	public static void clear(){
		CONTEXT.remove();
	}
}
