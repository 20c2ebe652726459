/*
 * Carries one access check: the target, a group id and a result code. Group names and client IP
 * are read and written through the target's principal.
 */
package com.eldelor.access.eam.xacml10;

public class EAMEvaluationCtx
{

  private EAMTarget target = null;
  private String gid = null;
  private int resultCode = 0;

    public EAMEvaluationCtx(EAMTarget p_target)
    {
	target = p_target;
    }

    public EAMTarget getTarget(){
	return target;
    }

    public void setTarget(EAMTarget p_target){
	this.target = p_target;
    }

    public String getGid(){
	return gid;
    }

    public void setGid(String p_gid){
	gid = p_gid;
    }

    /**
     * The target and its subject must be non-null. These accessors and setters act on the
     * principal object itself, and no copy is kept here.
     */
    public String[] getGroup(){
	return target.getSubject().getGrpNames();
    }

    public void setGroup(String[] p_group){
	target.getSubject().setGrpNames(p_group);
    }

    public String getClientIP(){
	return target.getSubject().getClientIP();
    }

    public void setClientIP(String p_clientIP){
	target.getSubject().setClientIP(p_clientIP);
    }

    public int getResultCode(){
	return resultCode;
    }

    public void setResultCode(int p_resultCode){
	resultCode = p_resultCode;
    }
}
