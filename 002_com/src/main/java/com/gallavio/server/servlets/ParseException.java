/*
 * Carries the unparsed rest of a servlet tag when SSIParser finds no closing >.
 */
package com.gallavio.server.servlets;

class ParseException extends Exception
{
  public ParseException( String name )
  {
    super( name );
  }
}
