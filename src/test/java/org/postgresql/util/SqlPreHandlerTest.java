package org.postgresql.util;

import static org.junit.Assert.assertEquals;

import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Test;
import org.postgresql.jdbc.PgConnection;

public class SqlPreHandlerTest {

  private static PgConnection session(String... parameters) {
    Properties statuses = new Properties();
    for (int i = 0; i < parameters.length; i += 2) {
      statuses.setProperty(parameters[i], parameters[i + 1]);
    }
    return new PgConnection(statuses);
  }

  @Test
  public void cleanFoundRowsOnlyInMysqlSessions() {
    String sql = "select sql_calc_found_rows * from t";
    assertEquals("select  * from t",
        SqlPreHandler.cleanFoundRows(session("compatible_type", "MySQL").getQueryExecutor(), sql));
    assertEquals(sql, SqlPreHandler.cleanFoundRows(session().getQueryExecutor(), sql));
  }

  @Test
  public void cleanEmptyCharOnlyUnderUtf8() {
    String sql = "select 'a\u0000b'";
    assertEquals("select 'ab'",
        SqlPreHandler.cleanEmptyChar(session("server_encoding", "utf8").getQueryExecutor(), sql));
    assertEquals(sql,
        SqlPreHandler.cleanEmptyChar(session("server_encoding", "SQL_ASCII").getQueryExecutor(), sql));
  }

  @Test
  public void foundRowsCountsThePreviousStatementWithoutLimit() throws Exception {
    PgConnection connection = session("compatible_type", "mysql");
    PreparedStatement prev = connection.prepareStatement(
        "SELECT SQL_CALC_FOUND_ROWS id, name FROM users WHERE age > ? AND name LIKE ? LIMIT 10");
    prev.setInt(1, 18);
    prev.setString(2, "A%");

    String expected = "select count(0) from ( \nSELECT id, name\nFROM users\nWHERE age > 18\n"
        + "\tAND name LIKE 'A%'\n ) tmp_count";
    assertEquals(expected, SqlPreHandler.replaceSql("select found_rows()", connection));
    assertEquals(expected, FoundRowAdapter.replaceSql("SELECT FOUND_ROWS()", connection));
    assertEquals("SELECT 1", SqlPreHandler.replaceSql("SELECT 1", connection));
  }
}
