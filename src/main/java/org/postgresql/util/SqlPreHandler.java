package org.postgresql.util;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.dialect.mysql.ast.statement.MySqlSelectQueryBlock;

import java.sql.Connection;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.postgresql.core.QueryExecutor;
import org.postgresql.jdbc.PgConnection;
import org.postgresql.jdbc.PgPreparedStatement;

public class SqlPreHandler {

  public static String cleanFoundRows(QueryExecutor queryExecutor, String parsedSql) {
    if (CompatibleUtil.isMysqlCompatible(queryExecutor)) {
      return parsedSql.replaceAll("(?i)SQL_CALC_FOUND_ROWS", "");
    }
    return parsedSql;
  }

  public static String cleanEmptyChar(QueryExecutor queryExecutor, String parsedSql) {
    if (CompatibleUtil.isEnforceUtf8(queryExecutor)) {
      return parsedSql.replaceAll("\u0000", "");
    }
    return parsedSql;
  }

  public static String replaceSql(String sql, Connection connection){
		final PgConnection conn = (PgConnection)connection;
		if (CompatibleUtil.isMysqlCompatible(conn.getQueryExecutor())
				&& sql.toUpperCase().contains("SELECT FOUND_ROWS()")) {
			final PgPreparedStatement prev = (PgPreparedStatement)conn.getPrev();
			final String nativeSql = conn.prevRawSql().replaceAll("(?i)SQL_CALC_FOUND_ROWS", "");
			Object[] values = prev.getPreparedParameters().getValues();
			final SQLSelectStatement sqlStatement = (SQLSelectStatement) SQLUtils.parseSingleMysqlStatement(nativeSql);
			final MySqlSelectQueryBlock query = (MySqlSelectQueryBlock) sqlStatement.getSelect().getQuery();
			query.setLimit(null);
			sql = SQLUtils.toSQLString(Arrays.<SQLStatement>asList(sqlStatement), DbType.postgresql, Arrays.stream(values).collect(Collectors.toList()));
			final StringBuilder stringBuilder = new StringBuilder(sql.length() + 40);
			stringBuilder.append("select count(").append(0).append(") from ( \n").append(sql).append("\n ) tmp_count");
			return stringBuilder.toString();
		}
		return sql;
	}
}
