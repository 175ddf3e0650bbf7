package com.cyrarix.basic.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A {@link Connection} of a {@link ConnectionPool}.
 */
public interface PooledConnection extends Connection {

	/**
	 * Closes this broken connection, so that the pool never hands it out again.
	 * 
	 * @param reason
	 *        The problem that showed the connection is broken.
	 */
	void closeConnection(SQLException reason);

	/**
	 * A {@link PooledConnection} delegating to the given connection.
	 */
	static PooledConnection wrap(Connection connection) {
		return (PooledConnection) Proxy.newProxyInstance(PooledConnection.class.getClassLoader(),
			new Class<?>[] { PooledConnection.class }, (proxy, method, args) -> {
				if (method.getName().equals("closeConnection")) {
					try {
						connection.close();
					} catch (SQLException ex) {
						// Broken anyway.
					}
					return null;
				}
				try {
					return method.invoke(connection, args);
				} catch (InvocationTargetException ex) {
					throw ex.getCause();
				}
			});
	}
}
