package org.postgresql.util;

import org.postgresql.core.QueryExecutor;

/**
 * Tells from the parameters that the server reported for a session which compatibility rules
 * apply to it.
 */
public class CompatibleUtil {

  public static boolean isMysqlCompatible(QueryExecutor queryExecutor) {
    return "mysql".equalsIgnoreCase(queryExecutor.getParameterStatus("compatible_type"));
  }

  public static boolean isEnforceUtf8(QueryExecutor queryExecutor) {
    return "UTF8".equalsIgnoreCase(queryExecutor.getParameterStatus("server_encoding"));
  }
}
