/*
 * Checks that DriverInfo splits the JDBC version into major 4 and minor 2.
 */
package org.postgresql.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DriverInfoTest {

  @Test
  public void jdbcVersionSplitsIntoMajorAndMinor() {
    assertEquals(4, DriverInfo.JDBC_MAJOR_VERSION);
    assertEquals(2, DriverInfo.JDBC_MINOR_VERSION);
  }
}
