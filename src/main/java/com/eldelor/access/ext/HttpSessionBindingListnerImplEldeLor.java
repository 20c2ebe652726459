package com.eldelor.access.ext;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Binding registers the session under uid; unbinding drops the uid's entry if it holds this session.
 */
public class HttpSessionBindingListnerImplEldeLor implements HttpSessionBindingListener, Serializable{
	
	private static final long serialVersionUID = -5891586359378949736L;
	private static Logger log = Logger.getLogger(HttpSessionBindingListnerImplEldeLor.class);
	public String lhead ="[HttpSessionBindingListnerImplEldeLor] ";
	String uid = null;
	String sId = null;
	public HttpSessionBindingListnerImplEldeLor(String uid, String sessionId) {
		this.uid = uid;
		sId = sessionId;
		
	}
	public void valueBound(HttpSessionBindingEvent event) {
		if(log.isDebugEnabled()) 
			log.debug(lhead+"session Bound("+sId.hashCode()+") : " + uid);
		
		boolean noOtherSession = AuthenManager.getInstance().checkUserId(uid, event.getSession());
		
		// Skipped when the uid already holds a different session, so the earlier one stays
		// registered.
		if(noOtherSession) {
			AuthenManager.getInstance().addUserInfo(event.getSession(), uid, false);
		}	
		
	}

    public void valueUnbound(HttpSessionBindingEvent event) {
    	
    	if(log.isDebugEnabled())
    		log.debug(lhead+"session UnBound("+sId.hashCode()+") : " + uid);
    	
    	// A second session of the uid was never registered, so it leaves the stored one alone.
    	try {
    		if(AuthenManager.getInstance().checkUserId(uid, event.getSession()))
    			AuthenManager.getInstance().removeUserInfoMapAttr(uid);
    	} catch(Exception e) {
    		log.error(lhead+e.getMessage());
    	}
    }

	
}
