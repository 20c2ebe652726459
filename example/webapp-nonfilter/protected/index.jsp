<%@ page contentType="text/html; charset=UTF-8" import="com.eldelor.access.api.*,com.eldelor.access.filter.KASSOServiceNonFilter" %>
<%
	KASSOServiceNonFilter sso = KASSOServiceNonFilter.getService(application.getInitParameter("sso_home"));
	if (sso.doService(request, response) == KASSOServiceNonFilter.RETURN)
		return;
	SSORspData data = SSOService.getInstance().ssoGetLoginData(request);
%>
<html><body>
<h3>Protected page (no filter)</h3>
<p>code=<%= data.getResultCode() %> message=<%= data.getResultMessage() %> uid=<%= data.getUID() %> cn=<%= data.getCN() %></p>
</body></html>
