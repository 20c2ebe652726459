/*
 * Builds the login request for the SSO server and handles the token that comes back.
 * doMakeSSORequest time-stamps the agent IP, method and return URL, then encrypts them with the
 * session key's cipher. It puts the result, with the other fields, in an ordered parameter map
 * addressed to the live server. doVerifySSOResponse checks the returned token through SSOService,
 * stores the principal and redirects back. Both methods work through the inherited ssoParam.
 */
package com.eldelor.access.wrapper.sso.sso10;

import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.wrapper.api.SSOService;
import com.eldelor.access.wrapper.filter.SSORequestCtx;
import com.eldelor.access.wrapper.filter.SSOResponseCtx;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.SSOConstant;
import com.eldelor.access.wrapper.sso.SSOMessageSpec;
import com.eldelor.access.wrapper.sso.SSOProtocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * SSO 1.0 protocol: sends the encrypted login request to the live SSO server and turns the
 * token that comes back into the session principal.
 */
public class SSO10Protocol extends SSOProtocol {

	public SSO10Protocol(String protocol) {
		super(protocol);
		log = Logger.getLogger(SSO10Protocol.class);
	}

	public SSOMessageSpec doMakeSSORequest(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) throws SSOException {
		SSOConf conf = SSOConf.getInstance();
		SSO10Conf sso10Conf = SSO10Conf.getInstance();
		SSO10MessageSpec spec = new SSO10MessageSpec();

		// The plain query is kept in ssoParam; the server receives only its encrypted, encoded
		// form.
		ssoParam.setPmi_sso_query(new SSOQueryInfo(sso10Conf.agentIP, ssoParam.getAuthenMethod(), ssoParam.getRetURL()).getQueryString());
		ssoParam.setTokenReqParam(SessionKey.getInstance().getKeyInfo().getCipherUtil().doEncryptEncode(ssoParam.getPmi_sso_query()));
		// Service type 1 uses the "pmi-sso" parameter and the pmiSso path; any other value uses
		// "pmi-sso2" and pmiSso2.
		spec.setTokenQueryKey(sso10Conf.serviceType == 1 ? "pmi-sso" : "pmi-sso2");
		spec.setTokenQuery(ssoParam.getTokenReqParam());
		spec.setTargetUrl(LiveCheckManager.getInstance().getServer().getServerScheme()
				+ (sso10Conf.serviceType == 1 ? conf.pmiSso : conf.pmiSso2));

		// Fields are sent in insertion order: from, the token query, the return URL in encrypted
		// or plain form, sinfo, then challenge when challenges are on.
		spec.params.put("from", conf.gid);
		spec.params.put(spec.getTokenQueryKey(), spec.getTokenQuery());
		if (sso10Conf.isRetURLEncrypted)
			spec.params.put("encreturl", ssoParam.getEncRetURL());
		else
			spec.params.put("returl", ssoParam.getRetURL());
		spec.params.put("sinfo", ssoParam.getsInfo());
		if (sso10Conf.isChallengeUsed)
			spec.params.put("challenge", ssoParam.getChal());
		return spec;
	}

	public void doVerifySSOResponse(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) throws SSOException {
		SSOTokenInfo tokenInfo = null;
		try {
			// A failed check becomes an error response rather than an exception, and no principal
			// is stored.
			tokenInfo = SSOService.getInstance().verifySSOToken(ssoParam.getClientIP(), ssoParam.getTokenParam(), ssoRequest.getSession());
		} catch (SSOException ex) {
			setError(ssoResponse, String.valueOf(ex.getErrorCode()), ex.getErrorMessage());
			return;
		}
		if (tokenInfo == null) { // empty token
			setError(ssoResponse, String.valueOf(SSOConstant.CODE_INVALID_SSO_TOKEN), SSOConstant.INVALID_SSO_TOKEN);
			return;
		}
		genPrincipal(ssoRequest, tokenInfo);

		// back to the requested page, without the token parameter
		String retURL = ssoParam.getRetURL();
		int index = retURL.indexOf("pmi-sso-return");
		ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);
		ssoResponse.setLocation(index > 0 ? retURL.substring(0, index - 1) : retURL);
	}

	public void shutdown() {
	}

	/** Request parameters in the order they are put: URL-encoded for GET, form fields for POST. */
	static class SSO10MessageSpec extends SSOMessageSpec {
		HashMap params = new LinkedHashMap();

		public String getRequestParameterString() {
			StringBuffer sb = new StringBuffer();
			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// Keys are added unchanged and values URL-encoded; the "&" is left out only before
				// the first pair.
				sb.append(sb.length() == 0 ? "" : "&").append(key).append("=").append(KAUtil.urlEncode((String) params.get(key)));
			}
			return sb.toString();
		}

		public HashMap getRequestSpecification() {
			return params;
		}
	}
}
