/*
 * Null-safe emptiness checks: each returns true for a null argument or one with no characters or
 * entries.
 */
package com.zalravio.wilda.utils;

import java.util.AbstractMap;
import java.util.List;

public class Utils {
  public static boolean isStringEmpty(final String input) {
    return input == null || input.length() < 1;
  }

  public static boolean isListEmpty(final List<?> input) {
    return input == null || input.size() < 1;
  }

  public static boolean isMapEmpty(final AbstractMap<?, ?> input) {
    return input == null || input.size() < 1;
  }
}
