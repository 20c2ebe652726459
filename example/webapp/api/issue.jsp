<%@ page contentType="text/html; charset=UTF-8" import="com.eldelor.access.api.*" %>
<%-- Token issue for a user this site has signed in itself: the agent keeps the principal and sends
     the browser to the SSO server (pmi-issue), which sends it back to returl with a token.
     form=1..3: the ssoReqIssueToken overloads, longest first; 4..6: the ssoIssueToken overloads. --%>
<%
SSOService sso = SSOService.getInstance();
String form = request.getParameter("form"), m = "form-based", uid = request.getParameter("uid"), cn = request.getParameter("cn"),
	ssn = request.getParameter("ssn"), comp = request.getParameter("compid"), biz = request.getParameter("bizid"),
	dn = request.getParameter("dn"), ret = request.getParameter("returl"), ip = request.getRemoteAddr(), agent = request.getLocalAddr();
SSORspData r;
if ("1".equals(form)) r = sso.ssoReqIssueToken(request, response, m, uid, cn, ssn, comp, biz, ret, ip, agent, dn);
else if ("2".equals(form)) r = sso.ssoReqIssueToken(request, response, m, uid, cn, ssn, comp, biz, ret, ip, agent);
else if ("3".equals(form)) r = sso.ssoReqIssueToken(request, response, m, uid, cn, ssn, ret, ip, agent);
else if ("4".equals(form)) r = sso.ssoIssueToken(request, response, m, uid, cn, ssn, comp, biz, ret, ip, agent, dn, "new");
else if ("5".equals(form)) r = sso.ssoIssueToken(request, response, m, uid, cn, ssn, comp, biz, ret, ip, agent, "new");
else r = sso.ssoIssueToken(request, response, m, uid, cn, ssn, ret, ip, agent, "new");
%>
<html><body><p>code=<%= r.getResultCode() %> message=<%= r.getResultMessage() %></p></body></html>
