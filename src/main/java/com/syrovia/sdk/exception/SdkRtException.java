/*
 * An unchecked exception type whose four constructors pass message and cause straight to
 * RuntimeException.
 */
package com.syrovia.sdk.exception;

public class SdkRtException extends RuntimeException {
	private static final long serialVersionUID = -6110590187734346267L;

	public SdkRtException() {
		super();
	}
	
	public SdkRtException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public SdkRtException(String detailMessage) {
		super(detailMessage);
	}
	
	public SdkRtException(Throwable throwable) {
		super(throwable);
	}
}
