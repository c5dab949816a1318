package com.gallavio.server;

import java.io.IOException;

import javax.servlet.ServletInputStream;

public final class ServletInputStreamImpl extends ServletInputStream {

  private ServerRequest               sreq;
  /**
   * Without a Content-Length, dataLeft stays 0 and every read returns -1 at once.
   */
  private int                         length = -1;
  private int                         dataLeft = 0;
  private byte[]                      oneByteBuff = new byte[1];

  public ServletInputStreamImpl(ServerRequest sreq) {
    this.sreq = sreq;

    // Find out the CONTENT-LENGTH for this stream
    String cl = sreq.getRequestHeader("Content-Length");
    if (cl != null) {
      // A non-numeric Content-Length throws NumberFormatException here.
      length   = (new Integer(cl)).intValue();
      dataLeft = length;
    }
  }

  public int read(byte[] bbuf, int off, int len) throws IOException {
    // If there is data left - read - else return -1 - Basically return -1 when done
    if (dataLeft <= 0) return -1;

    // Never asks for more than the declared body, e.g. dataLeft 3 and len 10 requests 3.
    int length = ((dataLeft < len) ? dataLeft : len);
    int read = sreq.read(bbuf, off, length);
    if (read == 0) return -1;
    dataLeft -= read;
    return read;
  }

  public int read() throws IOException {
    // Masked to 0–255 so a 0xFF byte is not mistaken for -1.
    if (read(oneByteBuff, 0, 1) != -1) return (oneByteBuff[0] & 0xff);
    return -1;
  }

  // Client code has closed the stream - tidy up
  public void close() throws IOException {
    sreq.closeInputStream();
  }

}
