<%@ page contentType="text/plain; charset=UTF-8" import="com.eldelor.access.api.*" %><%--
 Helpers: encrypt/decrypt and passwdEncrypt of text, getCookieValue of the cookie named, the group
 names set on the principal (setGroupNames), getGid, getVersion.
--%><%
SSOService sso = SSOService.getInstance();
String text = request.getParameter("text");
if (request.getParameter("group") != null)
	sso.setGroupNames(request, request.getParameterValues("group"));
%>encrypt=<%= sso.encrypt(text) %> decrypt=<%= sso.decrypt(sso.encrypt(text)) %> passwdEncrypt=<%= sso.passwdEncrypt(text) %>
cookie=<%= sso.getCookieValue(request, request.getParameter("cookie")) %> session=<%= session.getId() %>
principal=<%= session.getAttribute("SSOPRINCIPAL") %>
gid=<%= sso.getGid() %> version=<%= sso.getVersion() %>
