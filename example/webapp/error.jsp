<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h3>SSO error</h3>
<p>errorCode=<%= request.getParameter("errorCode") %> errorMsg=<%= request.getParameter("errorMsg") %></p>
</body></html>
