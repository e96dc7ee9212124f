/*
 * Logs an exception at error level under one fixed tag; a null message is logged as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {

   public static void log(Exception exception) {
      Log.e("ExceptionLogger", String.valueOf(exception.getMessage()), exception);
   }
}
