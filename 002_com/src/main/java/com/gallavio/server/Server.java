/*
 * The contract a server fulfils: configuration and identity lookups, logging, executing a
 * ServerRequest, stopping, shutdown and finding contexts by path.
 */
package com.gallavio.server;

import java.io.File;

import javax.servlet.ServletContext;

public interface Server {
  File getConfDir();
  String getDocRoot();

  String getServerInfo();
  String getServerName();
  int getServerPort();

  long getStartTime();

  void log(String msg);
  void log(String msg, Throwable t);

  void execute(ServerRequest sreq);
  void stopProcessing();
  void shutdown();

  ServletContext getContext(String path);

  boolean isJSDK20Compatible();
}
