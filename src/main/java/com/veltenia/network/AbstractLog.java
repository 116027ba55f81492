/*
 * Routes every debug, info and warn call, plain or formatted, into one abstract log method that
 * subclasses implement. The formatting overloads run String.format first; if the format or the
 * argument array is null, they log a short fallback message naming the missing part instead.
 */
package com.veltenia.network;

public abstract class AbstractLog implements LogInterface {
   /**
    * Indexed by level constant: DEBUG 3 gives "DEBUG", INFO 4 "INFO", WARN 5 "WARNING".
    */
   public static final String LEVEL_NAMES[] = new String[] {
         "ALL", "1", "VERBOSE", "DEBUG", "INFO", "WARNING", "ERROR"
   };

   public void debug(String tag, String msg) {
      log(DEBUG, tag, msg);
   }

   /**
    * Guards String.format from a null format or argument array; args is null only when a caller
    * passes an explicit null.
    */
   public void debug(String tag, String format, Object... args) {
      if (format != null && args != null) {
         debug(tag, String.format(format, args));
      } else if (format == null) {
         debug(tag, "debug: format == null");
      } else if (args == null) {
         debug(tag, "debug: args == null, format: " + format);
      }
   }

   public void info(String tag, String msg) {
      log(INFO, tag, msg);
   }

   public void info(String tag, String format, Object... args) {
      if (format != null && args != null) {
         info(tag, String.format(format, args));
      } else if (format == null) {
         info(tag, "info: format == null");
      } else if (args == null) {
         info(tag, "info: args == null, format: " + format);
      }
   }

   public void warn(String tag, String msg) {
      log(WARN, tag, msg);
   }

   public void warn(String tag, String format, Object... args) {
      if (format != null && args != null) {
         warn(tag, String.format(format, args));
      } else if (format == null) {
         warn(tag, "warn: format == null");
      } else if (args == null) {
         warn(tag, "warn: args == null, format: " + format);
      }
   }

   protected abstract void log(int level, String tag, String msg);
}
