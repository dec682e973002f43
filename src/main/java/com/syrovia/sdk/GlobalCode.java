/*
 * Maps each outcome of an SDK operation to a numeric code and a Chinese message. Zero means
 * success, the 1001–1013 codes cover input, verification, login-state and request checks, and the
 * 2001–2004 codes cover failures on the system, SMS, e-mail or network side.
 */
package com.syrovia.sdk;

/**
 * 全局错误码
 */
public enum GlobalCode {
	Succ(0,"成功"),
	ParaValiError(1001,"参数验证错误"),
	SmsCodeError(1002,"短信验证码输入有误"),
	CaptchaCodeError(1003,"图片验证码输入有误"),
	AccountExistError(1004,"账号名/手机号/邮箱已经被注册"),
	PwdInputError(1005,"账号密码输入错误"),
	AccountNotExist(1006,"账号名/手机号/邮箱不存在"),
	AppTokeError(1007,"手机token失效"),
	LoginStatusError(1008,"账号登录态失效"),
	EmailExistError(1009,"邮箱已经被注册"),
	SignError(1010,"签名验证失败"),
	ReqIllegalError(1011,"非法请求"),
	OutOffTimeError(1012,"超出有效期"),
	RepreatReqError(1013,"重复请求"),
	
	SysError(2001,"系统错误,请稍后再试"),
	SmsSvrError(2002,"短信发送失败"),
	EmailSvrError(2003,"邮件发送失败"),
	NetError(2004,"网络无法连接,请检查您的网络");
	
	private GlobalCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	private int code;
	private String msg;
	public int getCode() {
		return code;
	}
	/**
	 * The setters change the constant itself, so a new code or message is seen by every user of
	 * that constant in the process.
	 */
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
