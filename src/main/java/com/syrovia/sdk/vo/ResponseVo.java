/*
 * Carries a server answer. The GlobalCode constructor copies a code and message, so locally made
 * failures take the same shape, with result left null.
 */
package com.syrovia.sdk.vo;

import com.syrovia.sdk.GlobalCode;

/**
 * A server's answer: code 0 is success; result carries the payload as text.
 */
public class ResponseVo {
	private int code;
	private String msg;
	private String result;

	/**
	 * The code stays 0, the success value, until setCode is called.
	 */
	public ResponseVo() {
	}

	public ResponseVo(GlobalCode globalCode) {
		this.code = globalCode.getCode();
		this.msg = globalCode.getMsg();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
