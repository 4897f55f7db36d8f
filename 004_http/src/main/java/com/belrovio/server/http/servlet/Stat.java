/*
 * Answers GET with an HTML page that holds one table row per servlet context. Each row lists the
 * context's name, session manager class, maximum session count and active session count, all read
 * through a ServletStat built from this servlet's own context.
 */
package com.belrovio.server.http.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet listing the session statistics of all servlet contexts
 */
public class
Stat extends HttpServlet {

	public Stat() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException
	{

		// The content type is set before getWriter because the servlet API requires it then for
		// its charset to govern the writer.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		// statistics of all servlet contexts
		ServletStat stat = new ServletStat(getServletContext());
		out.print("<HTML>");

		// write a head
		out.println("<HEAD><TITLE>Servlet Statistics</TITLE></HEAD>");

		// set the standard all pages body stuff
		out.print("<BODY BGCOLOR=\"#ffffff\" LINK=\"#666699\">");
		out.print("<FONT SIZE=\"3\"");
    	out.println("FACE=\"PrimaSans BT, Verdana, sans-serif\">");
		out.print("<TABLE BORDER=\"0\" BGCOLOR=\"#9999cc\"");
    	out.println("CELLPADDING=\"5\" CELLSPACING=\"0\" WIDTH=\"100%\">");
    	out.println("<TR>");
		out.print("<TD NOWRAP><BR>");
		out.print("<FONT SIZE=\"3\"");
    	out.print("FACE=\"PrimaSans BT, Verdana, sans-serif\"");
    	out.println("COLOR=\"white\"><B>Servlet Statistics</B></FONT></TD>");

		out.println("</TR></TABLE>");
		out.println("<P>");
		out.println("<TABLE WIDTH=100% BORDER>");
		out.println("<tr><td><b>Context Name</b></td>");
		out.println("<td><b>Session Manager</b></td>");
		out.println("<td><b>Max Session</b></tr>");
		out.println("<td><b>Active Session</b></tr></tr>");

		// The enumeration comes from the runner, so rows appear in whatever order it yields
		// contexts, and no rows follow the header when it is empty.
		for (Enumeration e = stat.getAllContexts(); e.hasMoreElements(); ) {
			ServletContext context = (ServletContext)e.nextElement();
			out.println("<tr><td>" + stat.getContextName(context) + "</td>");
			out.println("<td>" + stat.getSessionManagerClassName(context) + "</td>");
			out.println("<td>" + stat.getMaxSession(context) + "</td>");
			out.println("<td>" + stat.getSessionCount(context) + "</td></tr>");
		}

		out.println("</TABLE>");
		out.println("</BODY></HTML>");
		// Closing the writer ends the response body, so nothing may be written after this.
		out.close();
    }

}
