<html><body>Hello from the web application <%= application.getServletContextName() %> at <%= request.getContextPath() %></body></html>
