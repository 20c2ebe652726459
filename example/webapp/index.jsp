<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h3>Public page</h3>
<p>Anyone may see this page. <a href="protected/index.jsp">The protected page</a> needs a login.</p>
</body></html>
