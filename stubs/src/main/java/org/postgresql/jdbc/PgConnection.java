// Stand-in for the driver's connection, which this repository does not hold; Druid's mock
// connection supplies the other JDBC methods.
package org.postgresql.jdbc;

import com.alibaba.druid.mock.MockConnection;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import org.postgresql.core.QueryExecutor;

/**
 * Stand-in: a connection whose session reports the given parameters and which remembers the
 * statement it prepared last.
 */
public class PgConnection extends MockConnection {

  private final Properties parameterStatuses;
  private PgPreparedStatement prev;

  public PgConnection(Properties parameterStatuses) {
    this.parameterStatuses = parameterStatuses;
  }

  public QueryExecutor getQueryExecutor() {
    return parameterStatuses::getProperty;
  }

  @Override
  public PreparedStatement prepareStatement(String sql) {
    prev = new PgPreparedStatement(this, sql);
    return prev;
  }

  public Statement getPrev() {
    return prev;
  }

  public String prevRawSql() {
    return prev.getSql();
  }
}
