<%@ page contentType="text/plain; charset=UTF-8" import="com.eldelor.access.api.*" %><%--
 Calls to the SSO server: call=synchronizeACL, existUserInfo (with clientIP if given), checkID, dlql,
 addFederationUser, addSSOAllow (gid optional), deleteFederationUser, modifyFederationUser.
--%><%
SSOService sso = SSOService.getInstance();
String call = request.getParameter("call"), uid = request.getParameter("uid"), pw = request.getParameter("password"),
	mid = request.getParameter("mid"), gid = request.getParameter("gid"), ip = request.getParameter("clientIP");
String[] server = sso.getServerSchemeForLogout().split(":");
int port = Integer.parseInt(server[1]);
Object r = null;
if ("synchronizeACL".equals(call)) r = sso.synchronizeACL(server[0], port);
else if ("existUserInfo".equals(call)) r = ip == null ? sso.existUserInfo(server[0], port, uid, pw) : sso.existUserInfo(server[0], port, uid, pw, ip);
else if ("checkID".equals(call)) r = sso.checkID(uid, pw);
else if ("dlql".equals(call)) r = sso.dlql(mid, uid);
else if ("addFederationUser".equals(call)) r = sso.addFederationUser(mid, uid, gid);
else if ("addSSOAllow".equals(call)) r = gid == null ? sso.addSSOAllow(uid) : sso.addSSOAllow(gid, uid);
else if ("deleteFederationUser".equals(call)) r = sso.deleteFederationUser(uid);
else if ("modifyFederationUser".equals(call)) r = sso.modifyFederationUser(uid, request.getParameter("newid"));
%><%= r %>
