package com.gallavio.server.servlets;

import com.gallavio.server.HttpServletRequestImpl;
import com.gallavio.server.ServletContextImpl;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * An implementation of the server side include technology.
 */	  
public class SSIServlet extends HttpServlet
{
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doWork(req, res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doWork(req, res);
	}
	
	/**
	 * Serves the resource at the servlet path. Page text passes through the parser, and each
	 * servlet tag is replaced by the output of the named servlet. The whole result is buffered and
	 * written as one response.
	 */
	public void doWork(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String servletPath = req.getServletPath();
		URL u = getServletContext().getResource(servletPath);
		
		// Open the SSI html file
		InputStream in= null;
		try
		{
			// a path with no resource gives no URL
			if (u != null)
				in= u.openStream();
		}
		catch (IOException e) {}	
		
		if (in == null)
		{
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "shtml file " + servletPath + " not found");
			return;
		}
		BufferedReader sr= new BufferedReader(new InputStreamReader(in));

		// Create SSI parser
		SSIParser pr= new SSIParser();
		
		// Create response writer wrappers
		CharArrayWriter caw= new CharArrayWriter(4096);
		// The wrapper gets caw, the same buffer pw writes page text to, so included output and
		// page text share one buffer.
		ResponseWrapper respw= new ResponseWrapper(res, caw);
		PrintWriter pw= new PrintWriter(caw, true);
		
		// Start parsing
		try
		{
			// We need to hold on to the parameters for later use.
			Hashtable params= ((HttpServletRequestImpl)req).getParameters();
			
			pr.init(sr, pw);
			String servletTag;
			// nextServlet returns null at end of input, which ends the loop.
			while ((servletTag = pr.nextServlet()) != null)
			{
				
				// THIS IS WHERE THE ACTUAL SERVLET INVOCATION GOES ON!
				Hashtable servletParams= null;
				try
				{
					servletParams = pr.parseServletTag(servletTag);
				}
				catch (ParseException e)
				{
					sendDebug("servlet tag syntax error in " + servletTag + " near: " + e.getMessage(), respw);
					// A malformed tag is reported inline in the page, and the remaining tags are
					// still processed.
					continue;
				}
				// params was captured once before the loop, so each tag is merged with the page's
				// original parameters, not with the previous tag's merged set.
				invokeServlet(servletParams, params, req, respw);
			}
		}
		finally
		{
			// Stash the parsed contents we find into the underlying response
			pw.flush();

			// Runs in finally, so whatever was buffered is sent even if a tag fails. The mime type
			// of the page path decides the content type, with text/html when unknown.
			String mt= getServletContext().getMimeType(servletPath);
			if (mt == null) mt= "text/html";
			res.setContentType(mt+ ";charset=" + res.getCharacterEncoding());
			PrintWriter pw2= res.getWriter();
			char[] buf= caw.toCharArray();
			// the length counts the bytes that the writer's encoding makes of the text
			res.setContentLength(new String(buf).getBytes(res.getCharacterEncoding()).length);
			pw2.print(buf);
			pw2.close();
			sr.close();
			pr.reset();
		}
	}
	
	/**
	 * Invoke the servlet specified by servlet parameter.
	 */
	private void invokeServlet(Hashtable servletParams, Hashtable htmlParams, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String servletName = (String)servletParams.get("$ServletName$");
		// The name key is removed so it is not passed on as a parameter to the included servlet.
		servletParams.remove("$ServletName$");
		RequestDispatcher rd= ((ServletContextImpl)getServletContext()).getNamedDispatcher(servletName);
		if (rd == null)
		{
			sendDebug("servlet " + servletName + " not found", res);
			return;
		}
		mergeParams(req, servletParams, htmlParams);
		try
		{
			// Any Throwable from the included servlet is written into the page as a stack trace
			// instead of ending the whole page.
			rd.include(req, res);
		}
		catch (Throwable e)
		{
			sendDebug(toTrace(e), res);
		}
	}
	
	/**
	 * Merges the servlet parameters with the parameters from the html page.
	 */
	private void mergeParams(HttpServletRequest req, Hashtable servletParams, Hashtable htmlParams)
	{
		// Cloned so the tag's own table is not changed by the merge.
		Hashtable params= (Hashtable)servletParams.clone();
		for (Enumeration e= htmlParams.keys(); e.hasMoreElements(); )
		{
			String p= (String)e.nextElement();
			String[] vals= (String[])htmlParams.get(p);
			String[] vals2= (String[])params.get(p);
			if (vals2 == null)
			{
				params.put(p, vals);
			}
			else
			{
				// Page values come first, then the tag's values. Example: page a=[1] and tag a=[2]
				// give a=[1,2].
				String[] combined= new String[vals.length+vals2.length];
				System.arraycopy(vals, 0, combined, 0, vals.length);
				System.arraycopy(vals2, 0, combined, vals.length, vals2.length);
				params.put(p, combined);
			}
		}
		((HttpServletRequestImpl)req).setParameters(params);
	}
	
	/**
	 * Provides for replacement of all occurrences of what within orig.
	 */
	private String replaceInString(String orig, String what, String with)
	{
		if (orig == null || what == null || with == null)
		{
			return orig;
		}
		StringBuffer sb= new StringBuffer();
		char[] oc= orig.toCharArray();
		int olen= oc.length;
		char[] o2c= what.toCharArray();
		int o2len= o2c.length;
		for (int p= 0; p < olen; p++)
		{
			if (oc[p] == o2c[0] && p + o2len <= olen)
			{
				boolean match= true;
				for (int q= 1; q < o2len; q++)
				{
					if (oc[p+q] != o2c[q])
					{
						match= false;
						break;
					}
				}
				if (match)
				{
					sb.append(with);
					// Moves to the last char of the match, and the loop's p++ steps past it.
					// Example: "x&&y" with "&&" matches at p=1, p becomes 2, and the next char
					// read is at 3.
					p+= o2len - 1;
				}
				else
				{
					sb.append(oc[p]);
				}
			}
			else
			{
				sb.append(oc[p]);
			}
		}
		return sb.toString();
	}
	
	private void sendDebug(String msg, HttpServletResponse res) throws IOException
	{
		PrintWriter pw= res.getWriter();
		pw.println("<P><B>Error during SSI processing:</B>");
		// Only '<' is escaped, which is enough to keep message text from opening tags in the page.
		pw.println("<BR>"+ replaceInString(msg, "<", "&lt;"));
	}
	
	/**
	 * Retrieve the stack trace of a throwable as a string.
	 */
	private String toTrace(Throwable e)
	{
		StringWriter s=new StringWriter();
		PrintWriter p=new PrintWriter(s);
		e.printStackTrace(p);
		p.flush();
		return s.toString();
	}
}
