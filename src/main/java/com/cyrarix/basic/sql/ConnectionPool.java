package com.cyrarix.basic.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The connections to one database. Released connections are reused.
 */
public class ConnectionPool {

	/** The sequence of commit numbers. */
	static final String COMMIT_SEQUENCE = "COMMIT_NUMBERS";

	/** The sequence of identifiers. */
	static final String ID_SEQUENCE = "IDENTIFIERS";

	private final String _url;

	private final String _user;

	private final String _password;

	private final DBHelper _dbHelper = new DBHelper();

	private final Deque<PooledConnection> _readConnections = new ArrayDeque<>();

	private final Deque<PooledConnection> _writeConnections = new ArrayDeque<>();

	/**
	 * Creates a pool for the database at the given JDBC URL and creates its sequences.
	 */
	public ConnectionPool(String url, String user, String password) throws SQLException {
		_url = url;
		_user = user;
		_password = password;
		try (Connection connection = DriverManager.getConnection(url, user, password);
				Statement statement = connection.createStatement()) {
			statement.execute(_dbHelper.createSequenceSQL(COMMIT_SEQUENCE));
			statement.execute(_dbHelper.createSequenceSQL(ID_SEQUENCE));
		}
	}

	/**
	 * The SQL dialect of the database.
	 */
	public DBHelper getDBHelper() {
		return _dbHelper;
	}

	/**
	 * A connection in auto-commit mode.
	 */
	public PooledConnection borrowReadConnection() throws SQLException {
		return borrow(_readConnections, true);
	}

	/**
	 * Gives back a connection of {@link #borrowReadConnection()}.
	 */
	public void releaseReadConnection(PooledConnection connection) {
		release(_readConnections, connection);
	}

	/**
	 * A connection with auto-commit off.
	 */
	public PooledConnection borrowWriteConnection() throws SQLException {
		return borrow(_writeConnections, false);
	}

	/**
	 * Gives back a connection of {@link #borrowWriteConnection()}; what it did not commit is rolled
	 * back.
	 */
	public void releaseWriteConnection(PooledConnection connection) {
		try {
			if (!connection.isClosed()) {
				connection.rollback();
			}
		} catch (SQLException ex) {
			connection.closeConnection(ex);
		}
		release(_writeConnections, connection);
	}

	/**
	 * A new commit number, higher than all before.
	 */
	public long nextCommitNumber() throws SQLException {
		return nextValue(COMMIT_SEQUENCE);
	}

	/**
	 * The next value of the given sequence, taken through a read connection, so that no pending
	 * write is committed.
	 */
	long nextValue(String sequence) throws SQLException {
		PooledConnection connection = borrowReadConnection();
		try (Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery(_dbHelper.nextValueSQL(sequence))) {
			result.next();
			return result.getLong(1);
		} finally {
			releaseReadConnection(connection);
		}
	}

	private PooledConnection borrow(Deque<PooledConnection> idle, boolean autoCommit) throws SQLException {
		synchronized (idle) {
			PooledConnection result = idle.poll();
			if (result != null) {
				return result;
			}
		}
		PooledConnection result = PooledConnection.wrap(DriverManager.getConnection(_url, _user, _password));
		result.setAutoCommit(autoCommit);
		return result;
	}

	private void release(Deque<PooledConnection> idle, PooledConnection connection) {
		try {
			if (connection.isClosed()) {
				return;
			}
		} catch (SQLException ex) {
			return;
		}
		synchronized (idle) {
			idle.push(connection);
		}
	}
}
