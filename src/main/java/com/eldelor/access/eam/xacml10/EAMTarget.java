/*
 * Names what is being accessed and by whom: a principal, a resource string and an action string.
 */
package com.eldelor.access.eam.xacml10;

import com.eldelor.access.sso.sso10.SSO10Principal;

public class EAMTarget
{

  private SSO10Principal principal = null;
  private String resource = null;
  private String action = null;
  private int actionHex = 0;

    public EAMTarget(SSO10Principal prin,String res, String a)
    {
      principal = prin;
	resource = res;
	action = a;
    }

    /**
     * Without an explicit action the target defaults to "R". The access check in XACML10Protocol
     * uses this form, with the request URI as the resource.
     */
    public EAMTarget(SSO10Principal prin, String res)
    {
	this(prin,res, "R");
    }

  public SSO10Principal getSubject() {
    return principal;
  }

  public void setSubject(SSO10Principal prin){
    this.principal = prin;
  }


    public String getResource(){
	return resource;
    }

    public void setResource(String p_res){
	this.resource = p_res;
    }

    public String getAction(){
	return action;
    }

	public int getActionHex() {
		return actionHex;
	}

	public void setAction(String a){
		this.action = a;
  }

  /**
   * The principal is printed through its own toString, so a null one shows as "null".
   */
  public String toString() {
    StringBuffer temp = new StringBuffer();
    temp.append("{TARGET::");

    temp.append(principal + ",");

    temp.append(resource + ",");

    temp.append(action + "}");

    return temp.toString();
  }
}
