<%@ page contentType="text/html; charset=UTF-8" %>
<%-- sso10.login.post.proc.url: the agent comes here after a login; go on to the page asked for. --%>
<% response.sendRedirect(request.getParameter("returnurl")); %>
