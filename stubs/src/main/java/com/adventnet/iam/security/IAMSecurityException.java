// Stand-in for the request-security filter's exception: an error code and the error of each
// parameter.
package com.adventnet.iam.security;

import java.util.ArrayList;

public class IAMSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final ArrayList<ErrorInfo> errorsList;

	public IAMSecurityException(String errorCode) {
		this(errorCode, null);
	}

	public IAMSecurityException(String errorCode, ArrayList<ErrorInfo> errorsList) {
		super(errorCode);
		this.errorCode = errorCode;
		this.errorsList = errorsList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public ArrayList<ErrorInfo> getErrorsList() {
		return errorsList;
	}

	public static class ErrorInfo {

		private final String errorCode;
		private final String parameterName;
		private final String embedParameterName;
		private final ParameterRule parameterRule;

		public ErrorInfo(String errorCode, String parameterName, String embedParameterName, ParameterRule parameterRule) {
			this.errorCode = errorCode;
			this.parameterName = parameterName;
			this.embedParameterName = embedParameterName;
			this.parameterRule = parameterRule;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getParameterName() {
			return parameterName;
		}

		public String getEmbedParameterName() {
			return embedParameterName;
		}

		public ParameterRule getParameterRule() {
			return parameterRule;
		}
	}
}
