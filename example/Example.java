import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Properties;

import org.postgresql.core.Tuple;
import org.postgresql.jdbc.PgConnection;
import org.postgresql.util.DriverInfo;
import org.postgresql.util.EhCacheStore;
import org.postgresql.util.SqlPreHandler;

/**
 * Stores rows past the in-memory tier and rewrites SQL for a MySQL-compatible session.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    System.out.println(DriverInfo.DRIVER_FULL_NAME);

    List<Tuple> rows = EhCacheStore.alocateList();
    for (int i = 0; i < EhCacheStore.FIRST_MAX_SIZE + 3; i++) {
      rows.add(new Tuple(new byte[][] {String.valueOf(i).getBytes(StandardCharsets.UTF_8), null}));
    }
    Tuple last = rows.get(rows.size() - 1);
    System.out.println("row " + (rows.size() - 1) + ": "
        + new String(last.get(0), StandardCharsets.UTF_8) + ", " + last.get(1));

    Properties session = new Properties();
    session.setProperty("compatible_type", "mysql");
    session.setProperty("server_encoding", "UTF8");
    PgConnection connection = new PgConnection(session);
    String sql = "SELECT SQL_CALC_FOUND_ROWS id, name FROM users WHERE age > ? AND name LIKE ? LIMIT 10";
    PreparedStatement statement = connection.prepareStatement(sql);
    statement.setInt(1, 18);
    statement.setString(2, "A%");
    System.out.println(SqlPreHandler.cleanFoundRows(connection.getQueryExecutor(), sql));
    System.out.println(SqlPreHandler.cleanEmptyChar(connection.getQueryExecutor(), "SELECT 'a\u0000b'"));
    System.out.println(SqlPreHandler.replaceSql("SELECT FOUND_ROWS()", connection));
    // Ehcache's idle pool thread would keep the JVM up for another half minute.
    System.exit(0);
  }
}
