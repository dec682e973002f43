package com.syrovia.sdk.vo;

/**
 * One form field of a request.
 */
public class ReqParamVo {
	private String name;
	private Object value;

	public ReqParamVo(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
