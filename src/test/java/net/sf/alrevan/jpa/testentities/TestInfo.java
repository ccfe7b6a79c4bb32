/*
 * Holds the constants that tests use for setup: the entity package, expected counts of entities
 * and named queries, and the JDBC URL, driver class and OpenJPA dictionary name for H2, HSQLDB and
 * Derby.
 */
package net.sf.alrevan.jpa.testentities;

/** Some constants about the test environment to ease the test-setup. */
public class TestInfo {
  public static final String  ENTITY_PACKAGE                 = "net.sf.alrevan.jpa.testentities";

  /**
   * Expected counts that tests compare with what is found under ENTITY_PACKAGE, so they must
   * change when entities or named queries are added or removed.
   */
  public static final short   numberOfEntities               = 8;
  public static final short   numberOfEntitiesInGenericPackage = 3;
  public static final short   numberOfEntitiesInSubPackage     = 2;
  public static final short   numberOfNamedQueries             = 6;

  /**
   * File-based URLs relative to the working directory; the Derby URL creates its database if it is
   * missing.
   */
  public static final String  URL_H2                         = "jdbc:h2:db/test/h2/junit_H2";
  public static final String  URL_HSQL                       = "jdbc:hsqldb:file:db/test/hsql/junit_HSQL;shutdown=true";
  public static final String  URL_DERBY                      = "jdbc:derby:db/test/derby;create=true;databaseName=junit_Derby";

  public static final String  DRIVER_H2                      = "org.h2.Driver";
  public static final String  DRIVER_HSQL                    = "org.hsqldb.jdbcDriver";
  public static final String  DRIVER_DERBY                   = "org.apache.derby.jdbc.EmbeddedDriver";

  public static final String  DICTIONARY_H2                  = "h2";
  public static final String  DICTIONARY_HSQL                = "hsql";
  public static final String  DICTIONARY_DERBY               = "derby";
}
