/*
 * Holds a policy decision code with an optional result code, message and action, plus a helper
 * that turns a decision word into one of the numeric codes.
 */
package com.eldelor.access.eam.xacml10;

/**
 * for XACML
 */
public class EAMResult
{

  /*
     1:PERMIT, 2:DENY, 3:INDETERMINATE
     4:NOTAPPLICABLE, 5:RES_NOT_FOUND
   */
  public static int PERMIT = 0x01;
	public static int DENY = 0x02;
	public static int INDETERMINATE = 0x03;
  public static int NOTAPPLICABLE = 0x04;

  public static int RES_NOT_FOUND = 0x05;

  /**
   * EAMResult Attributes.
   */

  private int result = NOTAPPLICABLE;
/* 1:PERMIT, 2:DENY, 3:INDETERMINATE, 4:NOTAPPLICABLE,
   5:RES_NOT_FOUND */

  private int resultCode = 0;

  private String resultMsg = null;

	private String action = null;

	private int actionHex = 0;

    public EAMResult()
    {
    }

    public int getResult(){
	return this.result;
    }

    public void setResult(int code){
	this.result = code;
    }

  /**
   * Matching ignores case: "Allow" gives PERMIT, "DENY" gives DENY and "notapplicable" gives
   * NOTAPPLICABLE. Any other word, such as "permit", falls to INDETERMINATE. RES_NOT_FOUND is
   * never returned, and null input throws.
   */
  public static int getString2Code(String result){
    if(result.equalsIgnoreCase("allow"))
      return EAMResult.PERMIT;
    if(result.equalsIgnoreCase("deny"))
      return EAMResult.DENY;
    if(result.equalsIgnoreCase("notapplicable"))
      return EAMResult.NOTAPPLICABLE;
    else
      return EAMResult.INDETERMINATE;
  }

	public int getResultCode(){
		return this.resultCode;
  }

	public String getResultMsg(){
		return this.resultMsg;
	}

	public void setResultCode(int code){
		this.resultCode = code;
  }

  public void setResultMsg(String msg){
    this.resultMsg = msg;
  }

	public String getAction(){
		return this.action;
  }

	public void setAction(String s){
		this.action = s;
	}

  /**
   * Only the decision code appears, so a DENY prints as {result=2}.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    sb.append("result=" + result);
    sb.append("}");
    return sb.toString();
  }

}
