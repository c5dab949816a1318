package com.gallavio.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * Buffers output in memory and hands it to the ServerRequest in chunks. The first flush commits
 * the response.
 */
public final class ServletOutputStreamImpl extends ServletOutputStream {

  /**
   * 10 KB.
   */
  private static final int            DEFAULT_BUFF_SIZE = 10240;

  private int                         currBuffSize = DEFAULT_BUFF_SIZE;
  private ByteArrayOutputStream       os;
  
  private ServerRequest               sreq;
  private boolean                     isFlushed = false;
  private int                         writtenSoFar = 0;

  public ServletOutputStreamImpl(ServerRequest sreq) {
    this.sreq = sreq;

    os = new ByteArrayOutputStream(currBuffSize);
  }

  public void close() throws IOException {
    // Flush before closing
    flush();
  }

  public void flush() throws IOException {
    byte[] bytes = os.toByteArray();
    try {
      // Commit happens on the first flush even with an empty buffer, so close alone still sends
      // the headers.
      if (!isFlushed) {
        // Commit the response before the first bytes are written
        sreq.commitResponse();
        isFlushed = true;
      }

      // The buffer is cleared only after writeClient returns.
      if (bytes.length > 0) {
        sreq.writeClient(bytes);
        os.reset();
      }
    } catch (IOException e) {
    }
  }

  public void write(int b) throws IOException {
    // Flush if we are at the end of the buffer
    if ((writtenSoFar + 1) >= currBuffSize) flush();

    os.write(b);
    writtenSoFar++;
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    // Flush if we are at the end of the buffer
    if (((writtenSoFar + len) >= currBuffSize)) flush();

    // Now if this write is going to be too big for the buffer
    if (len >= currBuffSize) {
      // A write at least as large as the buffer is sent straight away.
      os.write(b, off, len);
      flush();
      writtenSoFar = 0;
    } else {
      os.write(b, off, len);
      writtenSoFar += len;
    }
  }

  // Retrieve the size of the buffer
  int getBufferSize() {
    return currBuffSize;
  }

  // Has response been committed?
  boolean isCommitted() {
    return isFlushed;
  }

  // Reset the buffer
  void reset() {
    // Buffered content can be dropped only before commit.
    if (isFlushed) throw new IllegalStateException("The response is already committed");

    os.reset();
  }

  // Set the buffer size
  void setBufferSize(int bsize) {
    // The size can change only before anything is written, because the buffer is replaced.
    if (writtenSoFar > 0) throw new IllegalStateException("Content has already been written");

    synchronized(this) {
      currBuffSize = bsize;
      os = new ByteArrayOutputStream(currBuffSize);
    }
  }

}
