<%@ page contentType="text/html; charset=UTF-8" import="com.eldelor.access.api.*" %>
<%-- sso10.login.post.proc.url: the agent comes here after a login; go on to the page asked for. --%>
<%-- The EAM check (service.eam=on) decides by the user's groups; here a user's group is its bizid. --%>
<% SSOService sso = SSOService.getInstance();
   sso.setGroupNames(request, new String[] { sso.ssoGetLoginData(request).getBizID() }); %>
<% response.sendRedirect(request.getParameter("returnurl")); %>
