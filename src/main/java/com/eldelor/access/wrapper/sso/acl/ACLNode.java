/*
 * Holds one access-control entry: a URL, an optional trailing wildcard, and the authentication
 * code the URL needs. The two-argument constructor parses the rule text: it strips a trailing "-"
 * (subtree) or "*" (one level) and records which kind it was. match tests a request URL against
 * the stored prefix in the way that kind needs, then compares authentication codes. Query strings
 * added through setQueryString are only stored and looked up through contains and
 * isUseQueryString; match does not read them.
 */
package com.eldelor.access.wrapper.sso.acl;

import com.eldelor.access.util.KAUtil;
import com.eldelor.access.wrapper.filter.SSORequestCtx;
import com.eldelor.access.wrapper.sso.SSOConstant;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ACLNode {

    private static Logger log   = Logger.getLogger(ACLNode.class);
    private static final String lhead = "[ACLNode] ";

    private int pattern         = SSOConstant.EXACT_RES_PATTERN; // wildcard 패턴: 1-/012/-, 2-/001/* 3-/000/
    private int authnCode       = 1;

    private boolean bUseQueryString     = false;

    private String              url = null;
    private ArrayList<String>   queryString = null;

    public int getAuthnCode() {
        return authnCode;
    }

    public int getPattern() {
        return pattern;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuthnCode(int authnCode) {
        this.authnCode = authnCode;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The first call creates the list and turns bUseQueryString on; later calls append, and the
     * same query can be added twice.
     */
    public void setQueryString( String query )
    {
        if ( queryString == null ) {
            queryString = new ArrayList<String>();
            bUseQueryString = true;
        }

        queryString.add (query);
    }

    public ArrayList<String> getQueryString()
    {
        return queryString;
    }

    public boolean contains ( String query )
    {
        if ( queryString == null )
            return false;

        return queryString.contains(query);
    }

    public boolean isUseQueryString()
    {
        return bUseQueryString;
    }

    public ACLNode() {}

    /**
     * An empty url returns at once, leaving url null and the default pattern and authnCode. A
     * method name that maps to -1 falls back to the anonymous method.
     */
    public ACLNode(String url, String authenMethod) {

        if ( KAUtil.isEmptyStr(url) )
            return;

        SSORequestCtx ssoReq = new SSORequestCtx();

        authnCode   = ssoReq.getAuthnCode(authenMethod);

        if (authnCode == -1) authnCode = SSOConstant.ANONYMOUS_AUTHN_METHOD;

        if (url.endsWith("-")) {
            this.url = url.substring(0, url.length()-1);

            pattern = SSOConstant.SUBTREE_RES_PATTERN;
        } else if (url.endsWith("*")) {
            this.url = url.substring(0, url.length()-1);

            pattern = SSOConstant.ONELEVEL_RES_PATTERN;
        } else {
            this.url = url;

            pattern = SSOConstant.EXACT_RES_PATTERN;
        }
    }

    /**
     * Returns URL_NOT_MATCH when the URL test fails, otherwise whatever authnMatch gives.
     */
    public int match(String reqURL, int reqAuthnMethod) {
        int wildcardIndex = 0;

        if( pattern == SSOConstant.SUBTREE_RES_PATTERN ) {
            if(!reqURL.startsWith(url)) {
                return ACLMatchResult.URL_NOT_MATCH;
            }
        } else if(pattern == SSOConstant.ONELEVEL_RES_PATTERN) {

            // A one-level match compares the request's directory part, up to and including its
            // last "/". With url "/app/", "/app/a.jsp" gives "/app/" and matches, while
            // "/app/x/a.jsp" gives "/app/x/" and does not.
            if((wildcardIndex = reqURL.lastIndexOf("/")) == -1) {
                return ACLMatchResult.URL_NOT_MATCH;
            }

            String subURL = reqURL.substring(0, wildcardIndex + 1);

            if(!subURL.equals(url)) {
                return ACLMatchResult.URL_NOT_MATCH;
            }
        } else { // case wildcard 3 - not wildcard
            if( !reqURL.equals(url) ) {
                return ACLMatchResult.URL_NOT_MATCH;
            }
        }

        return authnMatch(reqAuthnMethod);
    }


    private int authnMatch(int reqAuthnMethod) {

        if( log.isDebugEnabled() ) {
            log.debug(lhead +"authnCode: " +authnCode + ", " +new SSORequestCtx().getAuthnName(authnCode) );
            log.debug(lhead +"reqAuthnMethod: " +reqAuthnMethod + ", " +new SSORequestCtx().getAuthnName(reqAuthnMethod) );
        }

        // A node code above the request's code gives URL_MATCH_REQ_AUTHN: a node code of 3 against
        // a request code of 1 gives that result, while a request code of 3 or more gives
        // URL_MATCH.
        if( authnCode > reqAuthnMethod ) {
            return ACLMatchResult.URL_MATCH_REQ_AUTHN;
        }

        if( log.isDebugEnabled() ) {
            log.debug(lhead +"URL_MATCH: " +reqAuthnMethod + ", " +new SSORequestCtx().getAuthnName(reqAuthnMethod) );
        }

        return ACLMatchResult.URL_MATCH;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{url=" + url + ",");
        sb.append("autheMethod=" + authnCode + ",");
        sb.append("pattern=" + pattern + "}");

        return sb.toString();
    }
}
