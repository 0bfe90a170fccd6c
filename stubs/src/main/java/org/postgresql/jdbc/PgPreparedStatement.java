// Stand-in for the driver's prepared statement, which this repository does not hold; Druid's
// mock statement keeps the bound values.
package org.postgresql.jdbc;

import com.alibaba.druid.mock.MockPreparedStatement;

import org.postgresql.core.ParameterList;

/**
 * Stand-in: a prepared statement that hands on the values bound to it.
 */
public class PgPreparedStatement extends MockPreparedStatement {

  public PgPreparedStatement(PgConnection connection, String sql) {
    super(connection, sql);
  }

  public ParameterList getPreparedParameters() {
    return () -> getParameters().toArray();
  }
}
