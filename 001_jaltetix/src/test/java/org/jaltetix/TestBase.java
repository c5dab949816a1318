package org.jaltetix;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: a fresh base folder with the shipped Geo data and images and a private context
 * port, and helpers to drive the AWT programs.
 */
public final class TestBase {
  public static File baseDir;

  private TestBase() {}

  /** Creates the base folder and sets -DbaseDir; call before any program class is loaded. */
  public static File make() throws Exception {
    baseDir = Files.createTempDirectory("base").toFile();
    for (String dir : new String[] {"Geo", "images"}) {
      File to = new File(baseDir, dir);
      to.mkdirs();
      for (File f : new File("data", dir).listFiles()) {
        Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    new File(baseDir, "logs").mkdirs();
    write("Context.properties", "service.ip.port=" + freePort() + "\n");
    System.setProperty("baseDir", baseDir.getPath());
    return baseDir;
  }

  public static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  public static void write(String name, String text) throws Exception {
    File f = new File(baseDir, name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(String name) throws Exception {
    Path p = new File(baseDir, name).toPath();
    return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
  }

  /** A browser command that appends its arguments to browser.log in the base folder. */
  public static String browser() throws Exception {
    write("browser.sh", "#!/bin/sh\necho \"$@\" >> " + new File(baseDir, "browser.log").getPath() + "\n");
    new File(baseDir, "browser.sh").setExecutable(true);
    return new File(baseDir, "browser.sh").getPath();
  }

  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(100);
    }
  }

  /** Runs a program's main method as its start command does, on a thread of its own. */
  public static void startMain(String className) {
    new Thread(() -> {
      try {
        Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }, className).start();
  }

  public static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container) child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  public static Button button(Container c, String label) {
    for (Component child : c.getComponents()) {
      if (child instanceof Button && label.equals(((Button) child).getLabel())) return (Button) child;
      if (child instanceof Container) {
        Button found = button((Container) child, label);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Presses a button as a tap would, on the event thread. */
  public static void press(Button b) throws Exception {
    EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
  }

  /** Waits for the preferences dialog and presses its OK. */
  public static void pressOk() throws Exception {
    Dialog[] dialog = new Dialog[1];
    waitFor("the preferences dialog", () -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && button((Dialog) w, "OK") != null) {
          dialog[0] = (Dialog) w;
          return true;
        }
      }
      return false;
    });
    Thread.sleep(500);
    press(button(dialog[0], "OK"));
  }
}
