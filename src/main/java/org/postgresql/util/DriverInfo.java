/*
 * Holds fixed driver name, version and JDBC level constants, some derived from others.
 */
package org.postgresql.util;

public final class DriverInfo {
  public static final String DRIVER_NAME = "LightDB JDBC Driver";
  public static final String DRIVER_VERSION = "42.2.25-24.1.1.0";

  public static final String DRIVER_FULL_NAME = DRIVER_NAME + " " + DRIVER_VERSION;
  public static final int MAJOR_VERSION = 42;
  public static final int MINOR_VERSION = 2;
  public static final String JDBC_VERSION = "4.2";

  private DriverInfo() {
  }

  /**
   * Character minus '0' gives the digit's value: "4.2" yields 4 here and 2 below.
   */
  public static final int JDBC_MAJOR_VERSION = JDBC_VERSION.charAt(0) - '0';
  public static final int JDBC_MINOR_VERSION = JDBC_VERSION.charAt(2) - '0';
}
