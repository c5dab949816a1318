package com.gallavio.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * StringTokenizer-like utility which makes it possible to return quoted substrings as one token.
 * <p>
 * QuotedStringTokenizer is be constructed with a String to be tokenized, a set of token delimiters, a set of quote characters, a set of escape characters, a set of escapable quotes characters, and a boolean specifing if the quotes should be returned.
 * <p>
 * nextElement() and nextToken() return either a single non quoted element or a quoted element, depending on the nearest delimiter.
 * <p>
 * Escape characters are only processed within a quoted token. Escape character are returned always, quotation marks are returned only if returnQuotes is set.
 */
public class QuotedStringTokenizer implements Enumeration
{
	/**
	 * All tokens are computed once in the constructor; this just walks that list.
	 */
	private Enumeration tokens= null;

	/**
	 * Starts at the total and drops by one per next call.
	 */
	private int numOfTokens= 0;

	/**
	 * Constructor.
	 * 
	 * The quoteChar, the scapeChar, and the escapableQuotes must not be identical.
	 * 
	 * @param str The string to be parsed.
	 * @param tokenString the set of chars that are token delimiters.
	 * @param quoteChars the set of chars which can be used as opening and closing of a quote block.
	 * @param escapeChar the set of chars which indicates that the next char should be treated as a normal char.
	 * @param escapableQuotes the set of quote chars which may be escaped with escapeChar.
	 * @param returnQuotes set to true if quotation start and end marks should be returned.
	 */
	public QuotedStringTokenizer(String str, String tokenString, String quoteChars, String escapeChar, String escapableQuotes, boolean returnQuotes)
	{
		Vector toks= tokenize(str, tokenString, quoteChars, escapeChar, escapableQuotes, returnQuotes);
		numOfTokens= toks.size();
		tokens= toks.elements();
	}

	/**
	 * Constructor.
	 * <p>
	 * See constructor 1. The escapableQuotes will be set to quoteChar.
	 */
	public QuotedStringTokenizer(String str, String tokenString, String quoteChars, String escapeChar, boolean returnQuotes)
	{
		// Every quote char may be escaped.
		this(str, tokenString, quoteChars, escapeChar, quoteChars, returnQuotes);
	}

	/**
	 * Constructor.
	 * <p>
	 * See constructor 1. The escape string and the escapable quotes will be set to empty.
	 */
	public QuotedStringTokenizer(String str, String tokenString, String quoteChars)
	{
		this(str, tokenString, quoteChars, null, null, false);
	}

	/**
	 * Constructor.
	 * <p>
	 * See constructor 1. The quoteChar and the escapeChar strings will be set to empty.
	 */
	public QuotedStringTokenizer(String str, String tokenString)
	{
		this(str, tokenString, null, null, null, false);
	}

	/**
	 * Constructor.
	 * <p>
	 * See constructor 1. The string will be tokenized with " \t\n\r" as the token string.
	 */
	public QuotedStringTokenizer(String str)
	{
		this(str, " \t\n\r", null, null, null, false);
	}

	/*
	 * ===========================
	 * Public methods
	 * ===========================
	 */

	/**
	 * Returns the number of tokens remaining till the end of the parsed string.
	 */
	public int countTokens()
	{
		return numOfTokens;
	}

	/**
	 * Returns whether there are unprocessed tokens left.
	 */
	public boolean hasMoreElements()
	{
		return tokens.hasMoreElements();
	}

	/**
	 * Returns whether there are unprocessed tokens left.
	 */
	public boolean hasMoreTokens()
	{
		return tokens.hasMoreElements();
	}

	/**
	 * Returns next token.
	 */
	public Object nextElement()
	{
		numOfTokens--;
		return tokens.nextElement();
	}

	/**
	 * Returns next token.
	 */
	public String nextToken()
	{
		numOfTokens--;
		return (String)tokens.nextElement();
	}

	/*
	 * ===========================
	 * Methods that implement the tokenization.
	 * ===========================
	 */

	/**
	 * Parses the string and returns its token as a vector.
	 */
	private Vector tokenize(String str, String tokens, String quoteChars, String escapeChar, String escapableQuotes, boolean returnQuotes)
	{
		// allow null tokens to default to StringTokenizer behaviour
		if (tokens == null)
			tokens= " \t\n\r";
		// Empty strings make indexOf always return -1, so null disables quoting, escaping or
		// escapable quotes.
		if (quoteChars == null)
			quoteChars= "";
		if (escapeChar == null)
			escapeChar= "";
		if (escapableQuotes == null)
			escapableQuotes= "";

		Vector toks= new Vector();

		// Null or empty input yields no tokens at all, not one empty token.
		if ((str == null) || (str.length() == 0))
		{
			return toks;
		}

		// the last quote mark encountered (or zero for no quotes)
		char quote= 0;

		// holds a substring of a token
		StringBuffer sb= new StringBuffer();

		// iterate over all chars in str
		for (int q= 0; q < str.length(); q++)
		{
			char c= str.charAt(q);

			// quote holds the expected closing char, not the opening one. 0 means outside quotes,
			// so a NUL char cannot act as a quote.
			if (quote == 0)
			{
				// check if we are outside the quote block

				// is it a delimiter?
				if (tokens.indexOf(c) != -1)
				{
					// add token
					toks.addElement(sb.toString());
					// Adjacent delimiters give empty tokens: "a,,b" gives "a", "", "b". A trailing
					// delimiter adds no empty token, since the final add needs text or an open
					// quote: "a," gives only "a".
					sb.setLength(0);
				}
				// is it a quote mark?
				else if (quoteChars.indexOf(c) != -1)
				{
					// enter quotes block
					quote= matchingEndQuote(c);
					// Delimiters inside the block are kept as text until the matching end quote,
					// e.g. '(' waits for ')'.
					if (returnQuotes)
						sb.append(c);
				}
				else
				{
					// add char to token
					sb.append(c);
				}
			}
			else
			{
				// we are inside a quote block

				if ((escapeChar.indexOf(c) != -1) && // is it an escape char?
						q + 1 < str.length() && // and is there a quote after it?
						str.charAt(q + 1) == quote && (escapableQuotes.indexOf( // and is that quote one of the quotes that are nonliteral?
								matchingStartQuote(quote))) != -1)
				{
					// then add both chars to token
					sb.append(c);
					// The escape char and the quote are both kept; escaping only stops the quote
					// from ending the block. escapableQuotes is checked against the start quote,
					// because quote holds the end char. With the quote char also used as escape,
					// "'isn''t'" stays one token with the doubled quote inside.
					sb.append(str.charAt(q + 1));
					// and skip quote
					q++;
				}
				else if (c == quote)
				{

					// end of quote block
					if (returnQuotes)
						sb.append(c);
					// Text after a closing quote continues the same token. Example: with space as
					// delimiter, "a'b c'd" gives the single token "ab cd".
					quote= 0;
				}
				else
				{
					// add char to token
					sb.append(c);
				}
			}
		}

		// add last token
		if (sb.length() > 0 || quote != 0)
		{
			// An unclosed quote still yields a final token, even an empty one. Example: "a,'"
			// gives "a" and "".
			toks.addElement(sb.toString());
		}

		return toks;
	}

	/**
	 * Return the general (potentially non symmetrical) matching end quote char of c.
	 * <p>
	 * "(" maps to ")" (and often "[" to "]" and "{" to "}") etc. If the matching end quote is not known, the char itself is returned.
	 */
	private char matchingEndQuote(char c)
	{
		char matchingQuote;
		switch (c)
		{
		// Only these four pairs are asymmetric; any other quote char closes itself.
		case '<':
			matchingQuote= '>';
			break;

		case '(':
			matchingQuote= ')';
			break;

		case '[':
			matchingQuote= ']';
			break;

		case '{':
			matchingQuote= '}';
			break;
			
		default:
			matchingQuote= c;
			break;
		}
		return matchingQuote;
	}

	/**
	 * Return the general (potentially non symmetrical) matching start quote char of c.
	 * <p>
	 * ")" maps to "(" (and often "]" to "[" and "}" to "{") etc. If the matching start quote is not known, c is returned.
	 */
	private char matchingStartQuote(char c)
	{
		char matchingQuote;
		switch (c)
		{		
		
		// Inverse of matchingEndQuote. Both must list the same pairs, or the escapableQuotes check
		// in tokenize misses bracket quotes.
		case '>':
			matchingQuote= '<';
			break;
		
		case ')':
			matchingQuote= '(';
			break;

		case ']':
			matchingQuote= '[';
			break;

		case '}':
			matchingQuote= '{';
			break;			
			
		default:
			matchingQuote= c;
			break;			
		}
		return matchingQuote;
	}

	
	/*
	 * ===========================
	 * Test and demonstration code
	 * ===========================
	 */

	public static void main(String[] args) throws IOException
	{
		test("'', 0, 0.0, 0.0, 0.0, '', to_date('22-MAY-98'), 0", ",", "\'{(", "\'", "\'{(", true);
		test("'', 0, 0.0, 0.0, 0.0, '', to_date('22-MAY-98'), 0", ",", "\'{(", "\'", "\'", true);
		test(",\"[a,,b]\'\",,c,", ",", "[\'", null, null, false);
		test("a,,[b,c],'d,e'", ",", "[(\'\"", null, null, false);
		test("{foo}, bla { bla,ble },, tjo, be{ ba }, ", ",", "{", null, null, true);
		test("\'this\', \'isn\'\'t\', \'easy\'", ",", "\'", "\'", "\'", true);
		test("'this', 'isn\\'t', 'easy'", ",", "\'", "\\", "'", true);
		test("this is easy", " ", null, null, null, false);
		// Waits for input so the printed results stay visible.
		System.in.read();
	}

	private static void test(String str, String tokens, String quoteChars, String escapeChar, String escapableQuotes, boolean returnQuotes)
	{
		QuotedStringTokenizer toks= new QuotedStringTokenizer(str, tokens, quoteChars, escapeChar, escapableQuotes, returnQuotes);
		System.out.println("Tokens from QuotedStringTokenizer(\"" + str + "\", \"" + tokens + "\", \"" + quoteChars + "\", \""
				+ escapeChar + "\", \"" + returnQuotes + ")");
		while (toks.hasMoreElements())
		{
			System.out.println(" \"" + toks.nextElement() + "\"\tRemaining: " + toks.countTokens());
		}
	}
}
