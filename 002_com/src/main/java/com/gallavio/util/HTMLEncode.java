package com.gallavio.util;

/**
 * This class provides methods to help changing certain character significant in the HTML language, to their HTML formatted
 * forms.
 */
public class HTMLEncode
{
	
	/**
	 * Replaces the HTML line breaks in a text with newlines.
	 */
	public static String htmlRemove(String source)
	{
		return StringUtils.replaceInString(source, "<br>", "\n\r");
	}
	
	/**
	 * Formats a string so that HTML markup characters are not interpreted by the browser.
	 * <p>
	 * </p>
	 * Examples:<br>
	 * "a < b" --> "a &lt; b".<br>
	 * "a &lt; " --> "a &amp;lt; ".
	 * 
	 * @param source the String to format.
	 * @return the formatted String.
	 */
	public static String htmlFormat(String source)
	{
		return htmlFormat(source, false); 
	}

	/**
	 * Formats a string like htmlFormat(String). If breakNewline is set, newlines become line breaks,
	 * carriage returns are dropped and a space followed by another space becomes a non-breaking space.
	 */
	public static String htmlFormat(String source, boolean breakNewline)
	{
		String result= source;
		
		// Null input gives an empty string, not null.
		if (result == null)
		{
			return "";
		}

		StringBuffer sb= new StringBuffer();
		for (int q= 0; q < source.length(); q++)
		{
			char c = source.charAt(q);
			boolean nextSpace= false;
			
			// The lookahead is skipped for the last char, which has no successor.
			if (q < source.length()-1)
			{
				if (source.charAt(q+1) == ' ')
				{
					nextSpace= true;
				}
			}
			
			if (c == '\'')
			{
				sb.append("&#39;");
			}
			else if (c == '\"')
			{
				sb.append("&#34;");
			}
			else if (c == '<')
			{
				sb.append("&lt;");
			}
			else if (c == '>')
			{
				sb.append("&gt;");
			}
			else if (c == '&')
			{
				sb.append("&amp;");
			}
			else if (c == '$')
			{
				sb.append("&#36;");
			}
			else if (c == '\n' && breakNewline)
			{
				sb.append("<br>");
			}
			else if (c == '\r' && breakNewline)
			{
				// disregard output
			}
			else if (c == ' ' && breakNewline && nextSpace)
			{
				// Every space followed by a space becomes &nbsp;, but the last one of a run stays
				// a plain space so the browser can still break there. Example: "a   b" (three
				// spaces) gives "a&nbsp;&nbsp; b".
				sb.append("&nbsp;");
			}
			else
			{
				sb.append(c);
			}
		}
		result= sb.toString();
		return result;
	}
}
