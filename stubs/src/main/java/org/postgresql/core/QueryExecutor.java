// Stand-in for the driver's query executor, which this repository does not hold: only the call
// that the utilities make.
package org.postgresql.core;

/**
 * Stand-in: the session of one connection.
 */
public interface QueryExecutor {

  /**
   * A parameter that the server reported for the session, or null when it reported none.
   */
  String getParameterStatus(String parameterName);
}
