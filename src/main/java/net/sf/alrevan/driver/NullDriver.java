package net.sf.alrevan.driver;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import net.sf.alrevan.core.CoreFactory;

/**
 * JDBC driver that OpenJPA connects through. Its connection hands the SQL of every statement
 * that is executed to CoreFactory.getQueries() and never sends it to a database: a query gives an
 * empty result set and an update 0 rows. Everything else the connection is asked, such as the
 * database metadata, auto-commit, commit and rollback, is answered by
 * CoreFactory.getRealConnection().
 */
public class NullDriver implements Driver {

    /**
     * Only URLs that start with this prefix are accepted, e.g. jdbc:tmp/tmp or jdbc:tmp/tmp;.
     */
    private static final String URL_PREFIX = "jdbc:tmp/";

    static {
        try {
            // Registering during class initialisation means loading the class by name is enough
            // for DriverManager to find it.
            DriverManager.registerDriver(new NullDriver());
        } catch (SQLException e) {
            // A failed registration makes the class fail to initialise instead of staying quietly
            // unregistered.
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // Driver.connect answers null for a URL that belongs to another driver.
        if (!acceptsURL(url)) {
            return null;
        }
        // Each call returns a new proxy. The Properties argument is never read.
        return (Connection) proxy(Connection.class, null, null);
    }

    public boolean acceptsURL(String url) {
        // A null URL is refused instead of throwing.
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Object proxy(Class<?> type, Object parent, String sql) {
        // A Proxy can only implement interfaces, so type must be a JDBC interface such as
        // Statement or PreparedStatement.
        return Proxy.newProxyInstance(NullDriver.class.getClassLoader(), new Class<?>[] {type},
                new Handler(type, parent, sql));
    }

    /**
     * Answers the calls on the connection, its statements and their result sets.
     */
    private static final class Handler implements InvocationHandler {
        private final Class<?> type;
        // The connection of a statement, or the statement of a result set
        private final Object parent;
        // The SQL of a prepared statement
        private final String sql;

        Handler(Class<?> type, Object parent, String sql) {
            this.type = type;
            this.parent = parent;
            this.sql = sql;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            Class<?> returned = method.getReturnType();
            // equals and hashCode use identity and toString gives the interface name, so none of
            // them reaches the real connection.
            if (method.getDeclaringClass().equals(Object.class)) {
                if (name.equals("equals")) {
                    return proxy == args[0];
                }
                return name.equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            if (type.equals(Connection.class)) {
                if (name.startsWith("prepare")) {
                    // The proxy takes the declared return type, PreparedStatement or
                    // CallableStatement, and keeps the SQL for a later execute call that takes no
                    // arguments.
                    return proxy(returned, proxy, (String) args[0]);
                } else if (name.equals("createStatement")) {
                    return proxy(Statement.class, proxy, null);
                } else if (name.equals("close") || name.equals("isClosed")) {
                    // The real connection stays open until CoreFactory.shutdown().
                    return returned.equals(void.class) ? null : false;
                }
                try {
                    // Unwrapping the reflective exception means callers see the real connection's
                    // own SQLException.
                    return method.invoke(CoreFactory.getRealConnection(), args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            if (name.startsWith("execute")) {
                // Statement.execute methods take the SQL as their first argument. The
                // PreparedStatement forms take none, so args is null and the stored SQL is used. A
                // plain Statement with no String argument records nothing.
                String statement = (args != null && args[0] instanceof String) ? (String) args[0] : sql;
                if (statement != null) {
                    CoreFactory.getQueries().add(statement);
                }
            }
            if (returned.equals(ResultSet.class)) {
                // Result sets are proxies as well, so next() gives false and every result is
                // empty.
                return proxy(ResultSet.class, proxy, null);
            } else if (name.equals("getConnection") || name.equals("getStatement")) {
                return parent;
            } else if (returned.isPrimitive() && !returned.equals(void.class)) {
                // false or 0 of the primitive type: no row, no update count
                return Array.get(Array.newInstance(returned, 1), 0);
            } else if (returned.isArray()) {
                // Array results, such as executeBatch counts, come back empty rather than null.
                return Array.newInstance(returned.getComponentType(), 0);
            }
            // Any other object result, e.g. getString or getWarnings, is null.
            return null;
        }
    }
}
