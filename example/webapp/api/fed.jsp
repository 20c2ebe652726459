<%@ page contentType="text/plain; charset=UTF-8" import="com.eldelor.access.api.*" %><%--
 Data the SSO server sends in (see the stand-in's /SSO/pmi-fed.html): fedquery (FedQuery) and the
 provide message (getUserInfo), both opened with sinfo.
--%><%
FedQuery fed = new FedQuery().getFedInfo(request);
SSOService sso = SSOService.getInstance();
String provide = request.getParameter("provide");
modData user = provide == null ? null : sso.getUserInfo(sso.decrypProvideMSG(provide, request.getParameter("sinfo")));
%>fedquery code=<%= fed.getCode() %> status=<%= fed.getStatus() %> mid=<%= fed.getMid() %> uid=<%= fed.getUid() %> gid=<%= fed.getGid() %> returl=<%= fed.getReturl() %>
<% if (user != null) { %>provide code=<%= user.getCode() %> cn=<%= user.getCn() %> tel=<%= user.getTel() %> hp=<%= user.getHp() %> email=<%= user.getEmail() %> addr=<%= user.getAddr() %> question=<%= user.getQuestion() %> answer=<%= user.getAnswer() %> smsallow=<%= user.getSmsallow() %> emailallow=<%= user.getEmailallow() %> sex=<%= user.getSex() %> birth=<%= user.getBirth() %>
<% } %>
