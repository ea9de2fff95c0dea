/*
 * Wraps a log4j logger so callers can log at debug, info, warn and error through String, Object,
 * Throwable or varargs overloads. Each call goes to logMessage with this class's name as the fully
 * qualified caller name, which lets log4j report the caller's location rather than this wrapper.
 * Varargs arguments are joined with no separator. Only the debug methods test the level before
 * building a message.
 */
package com.brarator.olp.sdk.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.spi.AbstractLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

public class Logger {

  /**
   * 文件传输标识开始
   */
  public static final int FTP_START = -1;

  /**
   * 文件传输标识中间
   */
  public static final int FTP_MIDDLE = 0;

  /**
   * 文件传输标识结束
   */
  public static final int FTP_END = 1;

  /**
   * Passed as the fqcn on every call, so log4j skips stack frames of this class when it looks for
   * the caller.
   */
  private static String FQCN = Logger.class.getName();

  private ExtendedLoggerWrapper log = null;

  public Logger(String name) {
    // The cast requires log4j to hand out an AbstractLogger; any other logger type fails here with
    // ClassCastException.
    AbstractLogger tmp = (AbstractLogger) LogManager.getLogger(name);
    log = new ExtendedLoggerWrapper(tmp, tmp.getName(), tmp.getMessageFactory());
  }

  public Logger(Class<?> clazz) {
    AbstractLogger tmp = (AbstractLogger) LogManager.getLogger(clazz);
    log = new ExtendedLoggerWrapper(tmp, tmp.getName(), tmp.getMessageFactory());
  }

  public boolean isDebugEnabled() {
    return log.isDebugEnabled();
  }

  public void debug(String obj) {
    if (log.isDebugEnabled()) {
      log.logMessage(FQCN, Level.DEBUG, null, new SimpleMessage(obj), null);
    }
  }

  public void debug(Object... objs) {
    // A null or empty array logs nothing at all, not an empty line.
    if (objs == null || objs.length == 0) {
      return;
    }

    if (log.isDebugEnabled()) {
      // Parts are appended back to back, so debug("id=", 5) logs id=5; 256 is only the starting
      // capacity.
      StringBuilder sb = new StringBuilder(256);
      int size = objs.length;
      for (int i = 0; i < size; i++) {
        sb.append(objs[i]);
      }

      log.logMessage(FQCN, Level.DEBUG, null, new SimpleMessage(sb.toString()), null);
    }
  }

  public void debug(Throwable obj) {
    if (log.isDebugEnabled()) {
      // The throwable's message becomes the log text and the throwable itself is attached, so its
      // stack trace is logged too.
      log.logMessage(FQCN, Level.DEBUG, null, new SimpleMessage(obj.getMessage()), obj);
    }
  }

  public void debug(Object obj) {
    // With debug enabled, a null argument throws NullPointerException here.
    if (log.isDebugEnabled()) {
      log.logMessage(FQCN, Level.DEBUG, null, new SimpleMessage(obj.toString()), null);
    }
  }

  public void info(String obj) {
    log.logMessage(FQCN, Level.INFO, null, new SimpleMessage(obj), null);
  }

  public void info(Object... objs) {
    if (objs == null || objs.length == 0) {
      return;
    }

    StringBuilder sb = new StringBuilder(256);
    int size = objs.length;
    for (int i = 0; i < size; i++) {
      sb.append(objs[i]);
    }

    log.logMessage(FQCN, Level.INFO, null, new SimpleMessage(sb.toString()), null);
  }

  public void info(Throwable obj) {
    log.logMessage(FQCN, Level.INFO, null, new SimpleMessage(obj.getMessage()), obj);
  }

  public void info(Object obj) {
    // A null argument throws NullPointerException here at any level, because toString runs before
    // logging.
    log.logMessage(FQCN, Level.INFO, null, new SimpleMessage(obj.toString()), null);
  }

  public void warn(String obj) {
    log.logMessage(FQCN, Level.WARN, null, new SimpleMessage(obj), null);
  }

  public void warn(Object... objs) {
    if (objs == null || objs.length == 0) {
      return;
    }

    StringBuilder sb = new StringBuilder(256);
    int size = objs.length;
    for (int i = 0; i < size; i++) {
      sb.append(objs[i]);
    }

    log.logMessage(FQCN, Level.WARN, null, new SimpleMessage(sb.toString()), null);
  }

  public void error(Object obj) {
    log.logMessage(FQCN, Level.ERROR, null, new SimpleMessage(obj.toString()), null);
  }

  public void error(String msg, Throwable e) {
    log.logMessage(FQCN, Level.ERROR, null, new SimpleMessage(msg), e);
  }

  public void error(Object... objs) {
    if (objs == null || objs.length == 0) {
      return;
    }

    StringBuilder sb = new StringBuilder(256);
    int size = objs.length;
    for (int i = 0; i < size; i++) {
      sb.append(objs[i]);
    }

    log.logMessage(FQCN, Level.ERROR, null, new SimpleMessage(sb.toString()), null);
  }
}
