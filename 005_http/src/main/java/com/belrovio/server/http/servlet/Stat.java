/*
 * Servlet that answers GET with an HTML page listing, for every servlet context known to the
 * runner, its name, session manager class, maximum session count and active session count. It
 * builds a ServletStat from its own context, which ServletStat casts to NSServletContext, so it
 * works only inside that container; each table row is filled by four ServletStat calls on the same
 * context.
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
 * This class implements a servlet interface to IWS Server Engine for
 * Statistics display.
 */
public class Stat extends HttpServlet {
	public Stat() {
		super();
	}

	/**
	 * Only GET is overridden; other request methods fall back to the HttpServlet defaults.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();
		ServletStat serv_stat = new ServletStat(getServletContext());

		out.print("<HTML>");
		out.println("<HEAD><TITLE>Servlet Statistics</TITLE></HEAD>");
		out.print("<BODY BGCOLOR=\"#ffffff\" LINK=\"#666699\">");
		out.print("<FONT SIZE=\"3\"");
		out.println("FACE=\"PrimaSans BT, Verdana, sans-serif\">");

		// Output title stuff--color table.
		String headingText = "Servlet Statistics";
		out.print("<TABLE BORDER=\"0\" BGCOLOR=\"#9999cc\"");
		out.println("CELLPADDING=\"5\" CELLSPACING=\"0\" WIDTH=\"100%\">");
		out.println("<TR>");
		out.print("<TD NOWRAP><BR>");
		out.print("<FONT SIZE=\"3\"");
		out.print("FACE=\"PrimaSans BT, Verdana, sans-serif\"");
		out.println("COLOR=\"white\"><B>" + headingText + "</B></FONT></TD>");
		out.println("</TR></TABLE>");
		out.println("<P>");

		// Output table
		ServletContext sc;
		out.println("<TABLE WIDTH=100% BORDER>");
		out.println("<tr><td><b>Context Name</b></td>");
		out.println("<td><b>Session Manager</b></td>");
		out.println("<td><b>Max Session</b></tr>");
		out.println("<td><b>Active Session</b></tr></tr>");
		// Each element is cast to ServletContext and handed back to ServletStat, which casts it
		// again to NSServletContext and asks its session manager for the counts.
		for (Enumeration cx = serv_stat.getAllContexts(); cx.hasMoreElements();) {
			sc = (ServletContext) cx.nextElement();
			out.println("<tr><td>" + serv_stat.getContextName(sc) + "</td>");
			out.println("<td>" + serv_stat.getSessionManagerClassName(sc)
					+ "</td>");
			out.println("<td>" + serv_stat.getMaxSession(sc) + "</td>");
			out.println("<td>" + serv_stat.getSessionCount(sc) + "</td></tr>");
		}
		out.println("</TABLE>");
		out.println("</BODY></HTML>");
		// Closing the writer ends the response body once the page is complete.
		out.close();

	}
}
