<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h3>Not signed in</h3>
<p>The SSO login was cancelled. <a href="protected/index.jsp">Try again</a>.</p>
</body></html>
