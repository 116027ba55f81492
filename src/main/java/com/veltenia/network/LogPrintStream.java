/*
 * Writes each log call as one line, "LEVEL: tag: message", to a PrintStream, standard output by
 * default.
 */
package com.veltenia.network;

import java.io.PrintStream;

public class LogPrintStream extends AbstractLog {
   private final PrintStream out;

   public LogPrintStream() {
      this(System.out);
   }

   public LogPrintStream(PrintStream out) {
      this.out = out;
   }

   @Override
   protected void log(int level, String tag, String msg) {
      // A level outside 0 to 6 throws ArrayIndexOutOfBoundsException here.
      out.print(LEVEL_NAMES[level]);
      out.print(": ");
      out.print(tag);
      out.print(": ");
      out.println(msg);
   }
}
