/*
 * Hands out Logger instances by name or by class, optionally through a substitute class named in
 * defaultClassName.
 */
package com.brarator.olp.sdk.log;

import java.lang.reflect.Constructor;

public class LoggerFactory {

  private static String defaultClassName = null;

  public static Logger getLogger(String className) {
    // With no substitute set, a plain Logger is returned directly.
    if (defaultClassName == null) {
      return new Logger(className);
    }
    try {
      @SuppressWarnings("rawtypes")
      Class clazz = Class.forName(defaultClassName);
      @SuppressWarnings("unchecked")
      Constructor<?> constructor = clazz.getConstructor(String.class);

      return (Logger) constructor.newInstance(className);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new Logger(className);
  }

  public static Logger getLogger(Class<?> clazz) {
    if (defaultClassName == null) {
      return new Logger(clazz);
    }
    try {
      @SuppressWarnings("rawtypes")
      Class clss = Class.forName(defaultClassName);
      @SuppressWarnings("unchecked")
      Constructor<?> constructor = clss.getConstructor(Class.class);

      return (Logger) constructor.newInstance(clazz);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new Logger(clazz);
  }
}
