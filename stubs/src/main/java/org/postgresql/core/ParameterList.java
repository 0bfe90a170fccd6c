// Stand-in for the driver's parameter list, which this repository does not hold: only the call
// that the utilities make.
package org.postgresql.core;

/**
 * Stand-in: the values bound to a prepared statement.
 */
public interface ParameterList {

  Object[] getValues();
}
