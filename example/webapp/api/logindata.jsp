<%@ page contentType="text/html; charset=UTF-8" import="com.eldelor.access.api.*" %>
<%-- Login data of the session's principal (ssoGetLoginData). --%>
<% SSORspData data = SSOService.getInstance().ssoGetLoginData(request); %>
<html><body>
<p>code=<%= data.getResultCode() %> message=<%= data.getResultMessage() %></p>
<p>uid=<%= data.getUID() %> cn=<%= data.getCN() %> mid=<%= data.getMID() %> gid=<%= data.getGid() %> dn=<%= data.getDn() %>
compid=<%= data.getCompID() %> bizid=<%= data.getBizID() %> method=<%= data.getMethod() %> privilege=<%= data.getPrivilege(SSORspData.PRIV_HAK) %></p>
</body></html>
