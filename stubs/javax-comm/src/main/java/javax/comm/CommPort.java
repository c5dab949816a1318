/*
 * Stand-in for javax.comm.CommPort of the Java Communications API: a port backed by a device or
 * file of this machine (see CommPortIdentifier).
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

  protected String name;
  protected String path;
  protected InputStream in;
  protected OutputStream out;
  protected volatile boolean closed;

  protected CommPort(String name, String path) {
    this.name = name;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public synchronized InputStream getInputStream() throws IOException {
    if (in == null) {
      in = new FileInputStream(path);
    }
    return in;
  }

  /** Writes go to the end of the device or file; a file is never truncated. */
  public synchronized OutputStream getOutputStream() throws IOException {
    if (out == null) {
      out = new FileOutputStream(path, true);
    }
    return out;
  }

  public void close() {
    closed = true;
    try {
      if (in != null) in.close();
      if (out != null) out.close();
    }
    catch (IOException e) {}
    CommPortIdentifier.release(name);
  }
}
