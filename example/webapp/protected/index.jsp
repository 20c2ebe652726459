<%@ page contentType="text/html; charset=UTF-8" import="com.eldelor.access.api.*" %>
<% SSORspData data = SSOService.getInstance().ssoGetLoginData(request); %>
<html><body>
<h3>Protected page</h3>
<p>code=<%= data.getResultCode() %> message=<%= data.getResultMessage() %> uid=<%= data.getUID() %> cn=<%= data.getCN() %></p>
<p><a href="../index.jsp">The public page</a></p>
</body></html>
