/*
 * Answers each GET with one plain-text line made of the init argument, the configured servlet name
 * and a counter kept in the session. From that line, tests can tell which definition and which
 * session served them.
 */
package com.gallavio.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Test servlet: its init argument "greeting", and a visit count kept in the session; fails on "fail". */
public class EchoServlet extends HttpServlet {
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
    if (req.getParameter("fail") != null) throw new ServletException("failed");
    HttpSession session = req.getSession(true);
    Integer visits = (Integer) session.getValue("visits");
    // The first request in a session finds no value and stores 1. Each later request adds one, so
    // a second request sent with the same cookie reads visit 2.
    visits = Integer.valueOf(visits == null ? 1 : visits.intValue() + 1);
    session.putValue("visits", visits);
    res.setContentType("text/plain");
    PrintWriter out = res.getWriter();
    out.print(getInitParameter("greeting") + " " + getServletConfig().getServletName() + " visit " + visits);
    out.flush();
  }
}
