package com.cyrarix.basic.sql;

import com.cyrarix.basic.TLID;

import java.sql.SQLException;

/**
 * One open write: its connection and the number it will be committed with.
 */
public class CommitContext {

	private final ConnectionPool _pool;

	private final PooledConnection _connection;

	private final long _commitNumber;

	/**
	 * Creates a {@link CommitContext} writing through the given write connection of the given pool.
	 */
	public CommitContext(ConnectionPool pool, PooledConnection connection, long commitNumber) {
		_pool = pool;
		_connection = connection;
		_commitNumber = commitNumber;
	}

	/**
	 * The write connection.
	 */
	public PooledConnection getConnection() {
		return _connection;
	}

	/**
	 * The number of the commit this write becomes.
	 */
	public long getCommitNumber() {
		return _commitNumber;
	}

	/**
	 * A new identifier.
	 */
	public TLID createID() throws SQLException {
		return new TLID(_pool.nextValue(ConnectionPool.ID_SEQUENCE));
	}
}
