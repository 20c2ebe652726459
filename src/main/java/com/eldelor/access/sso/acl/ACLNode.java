package com.eldelor.access.sso.acl;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.util.SSOConstant;
import com.eldelor.access.util.SSOLogger;

import java.util.Vector;

/**
 * ACL 의 하나의 행을 의미하는 객체
 */
public class ACLNode
{
	/** ACL 패턴 번호 **/
    private int pattern = SSOConstant.EXACT_RES_PATTERN;
	/** ACL 상의 URL **/
    private String url = null;
	/** ACL 상의 authnCode ( 인증 번호 ) **/
    private int authnCode = SSOConstant.FORM_BASED_AUTHN_METHOD;
	/** ACL 상의 query string 들 **/
    private Vector queryString = null;
	/** 쿼리스트링 유무 **/
	private boolean bUseQueryString = false;
	/**
	 * 인증 번호를 가져옴 (기본값 SSOConstant.FORM_BASED_AUTHN_METHOD)
	 * 인증번호는 크레덴셜에서 인증 방식을 나타내는 Method 별로 부여된 번호 들이다.
	 * 
	 * @return int - 인증번호
	 */
	public int getAuthnCode()
	{
		return authnCode;
	}
	/**
	 * ACL 패턴을 가져옴
	 * 
	 * acl 상의 url 에 binding 된 자원 의 패턴 SSOConstant.EXACT_RES_PATTERN : 하위자원 X
	 * SSOConstant.ONELEVEL_RES_PATTERN : 한단계 하위 자원 SSOConstant.SUBTREE_RES_PATTERN :
	 * 모든 하위 자원
	 * 
	 * @return int - 패턴 번호를 리턴해 준다.
	 */
	public int getPattern()
	{
		return pattern;
	}
	/**
	 * @param url 설정하려는 url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public void setAuthnCode(int authnCode)
	{
		this.authnCode = authnCode;
	}
	/**
	 * @param pattern 설정하려는 pattern
	 */
	public void setPattern(int pattern)
	{
		this.pattern = pattern;
	}
	/**
	 * Get URL property.
	 * 
	 * @return url
	 */
	public String getUrl()
	{
		return url;
	}

	public void setQueryString(String query)
	{
		// The first added query creates the vector and turns on bUseQueryString; nothing in this
		// class turns it off again.
		if(queryString == null)
		{
			queryString = new Vector();
			bUseQueryString = true;
		}
		queryString.addElement(query);
	}

	public Vector getQueryString()
	{
		return queryString;
	}

	public boolean contains(String query)
	{
		// A node with no query strings matches no query.
		if(queryString == null)
		{
			return false;
		}
		return queryString.contains(query);
	}
	public boolean isUseQueryString()
	{
		return bUseQueryString;
	}
	public ACLNode()
	{

	}
	public ACLNode(String url, String authenMethod)
	{
		// An empty or null url leaves url null, the pattern exact and the authn code at its
		// form-based default.
		if (url == null || url.equals(""))
		{
			return;
		}
		SSORequestCtx ssoReq = new SSORequestCtx();
		// authenMethod must be non-null here. Any name other than the four listed maps to the
		// anonymous method.
		if (authenMethod.equals("form-based"))
		{
			authnCode = ssoReq.getAuthnCode("form-based");
		} else if (authenMethod.equals("cert-based"))
		{
			authnCode = ssoReq.getAuthnCode("cert-based");
		} else if (authenMethod.equals("otp-based"))
		{
			authnCode = ssoReq.getAuthnCode("otp-based");
		} else if (authenMethod.equals("bio-based"))
		{
			authnCode = ssoReq.getAuthnCode("bio-based");
		} else
		{
			authnCode = SSOConstant.ANONYMOUS_AUTHN_METHOD;
		}
		// 끝 문자 "-" : 모든 하위 자원, "*" : 한단계 하위 자원
		if (url.endsWith("-"))
		{
			this.url = url.substring(0, url.length() - 1);
			pattern = SSOConstant.SUBTREE_RES_PATTERN;
		} else if (url.endsWith("*"))
		{
			this.url = url.substring(0, url.length() - 1);
			pattern = SSOConstant.ONELEVEL_RES_PATTERN;
		} else
		{
			this.url = url;
			pattern = SSOConstant.EXACT_RES_PATTERN;
		}
	}

	/**
	 * Returns URL_NOT_MATCH when the URL fails the node's pattern; otherwise the result of the
	 * authn comparison.
	 */
	public int match(String reqURL, int reqAuthnMethod)
	{
		if (pattern == SSOConstant.SUBTREE_RES_PATTERN)
		{
			if (!reqURL.startsWith(url))
			{
				return ACLMatchResult.URL_NOT_MATCH;
			}
		} else if (pattern == SSOConstant.ONELEVEL_RES_PATTERN)
		{
			int index = 0;
			if ((index = reqURL.lastIndexOf("/")) == -1)
			{
				return ACLMatchResult.URL_NOT_MATCH;
			} else
			{
				String subURL = reqURL.substring(0, index + 1);
				if (!subURL.equals(url))
				{
					return ACLMatchResult.URL_NOT_MATCH;
				}
			}
		} else
		{
			if (!reqURL.equals(url))
			{
				return ACLMatchResult.URL_NOT_MATCH;
			}
		}
		return authnMatch(reqAuthnMethod);
	}

	private int authnMatch(int reqAuthnMethod)
	{
		int code = ACLMatchResult.URL_MATCH;
		// Codes are compared numerically. A node code greater than the request's asks for another
		// authentication, while an equal or lower code matches.
		if(authnCode > reqAuthnMethod)
		{
			code = ACLMatchResult.URL_MATCH_REQ_AUTHN;
		}
		
		return code;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
    	
    	sb.append(new StringBuffer("{url=").append(url).append(",").toString());    	
    	sb.append(new StringBuffer("autheMethod=").append(authnCode).append(",").toString());
    	sb.append(new StringBuffer("pattern=").append(pattern).append("}").toString());
    	
        return sb.toString();
	}
}
