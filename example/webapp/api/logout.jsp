<%@ page contentType="text/html; charset=UTF-8" import="com.eldelor.access.api.*" %>
<%-- how=cookie: ssoLogout(response, name); domain: ssoDomainLogout(response, name); session:
     ssoLogout(request, response); global: the same, then globalLogout, which answers with a page that
     calls the SSO server's logout in a hidden frame and goes on to returl. --%>
<%
SSOService sso = SSOService.getInstance();
String how = request.getParameter("how"), name = request.getParameter("name");
SSORspData r;
if ("cookie".equals(how)) r = sso.ssoLogout(response, name);
else if ("domain".equals(how)) r = sso.ssoDomainLogout(response, name);
else r = sso.ssoLogout(request, response);
String global = "global".equals(how) ? sso.globalLogout(response, request, request.getParameter("returl")) : "";
if ("global".equals(how) && global.equals("")) return;
%>
<html><body><p>code=<%= r.getResultCode() %> message=<%= r.getResultMessage() %> <%= global %></p></body></html>
