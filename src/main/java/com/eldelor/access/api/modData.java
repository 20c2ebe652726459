/*
 * Mutable holder of string user attributes plus a result code and a message. Every setter stores
 * its argument unchanged, with no checks or trimming. Passing null therefore replaces a field's
 * empty default with null, and getters return whatever was stored.
 */
package com.eldelor.access.api;

/**
 * User data that the SSO server sends in a provide message, as read by SSOService.getUserInfo.
 * Fields start as ""; code is SSO_OK or SSO_NOK.
 */
public class modData {

	/**
	 * The two result values stored in code: 0 for success and -1 for failure.
	 */
	public static int SSO_OK 	= 0;
	public static int SSO_NOK 	= -1;

	/**
	 * Takes the value that SSO_OK holds at the moment the object is built, so a new object reports
	 * success until setCode is called.
	 */
	private int code 	= SSO_OK;
	private String message = "";
	private String cn = "";
	private String tel = "";
	private String hp = "";
	private String email = "";
	private String addr = "";
	private String question = "";
	private String answer = "";
	private String smsallow = "";
	private String emailallow = "";
	private String sex = "";
	private String birth = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHp() {
		return hp;
	}

	public void setHp(String hp) {
		this.hp = hp;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getSmsallow() {
		return smsallow;
	}

	public void setSmsallow(String smsallow) {
		this.smsallow = smsallow;
	}

	public String getEmailallow() {
		return emailallow;
	}

	public void setEmailallow(String emailallow) {
		this.emailallow = emailallow;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}
}
