package com.cyrarix.knowledge.service;

import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.PooledConnection;

import java.sql.SQLException;

/**
 * Writes through one {@link CommitContext} per thread, until {@link #commit()} or
 * {@link #rollback()}.
 */
public class ThreadLocalCommitable {

	private final ConnectionPool _pool;

	/** The SQL dialect of the pool. */
	protected final DBHelper dbHelper;

	private final ThreadLocal<CommitContext> _writeCache = new ThreadLocal<>();

	/**
	 * Creates a {@link ThreadLocalCommitable} writing to the given pool.
	 */
	public ThreadLocalCommitable(ConnectionPool pool) {
		_pool = pool;
		dbHelper = pool.getDBHelper();
	}

	/**
	 * The SQL dialect of the pool.
	 */
	public DBHelper getSQLDialect() {
		return dbHelper;
	}

	/**
	 * A connection in auto-commit mode.
	 */
	public PooledConnection borrowReadConnection() {
		try {
			return _pool.borrowReadConnection();
		} catch (SQLException ex) {
			throw new IllegalStateException("No database connection.", ex);
		}
	}

	/**
	 * Gives back a connection of {@link #borrowReadConnection()}.
	 */
	public void releaseReadConnection(PooledConnection connection) {
		_pool.releaseReadConnection(connection);
	}

	/**
	 * A connection with auto-commit off.
	 */
	public PooledConnection borrowWriteConnection() {
		try {
			return _pool.borrowWriteConnection();
		} catch (SQLException ex) {
			throw new IllegalStateException("No database connection.", ex);
		}
	}

	/**
	 * Gives back a connection of {@link #borrowWriteConnection()}.
	 */
	public void releaseWriteConnection(PooledConnection connection) {
		_pool.releaseWriteConnection(connection);
	}

	/**
	 * The open write of this thread, opened with a new commit number if there is none.
	 */
	public CommitContext getWriteCache() {
		CommitContext result = _writeCache.get();
		if (result == null) {
			long commitNumber;
			try {
				commitNumber = _pool.nextCommitNumber();
			} catch (SQLException ex) {
				throw new IllegalStateException("No commit number.", ex);
			}
			result = new CommitContext(_pool, borrowWriteConnection(), commitNumber);
			_writeCache.set(result);
		}
		return result;
	}

	/**
	 * The open write of this thread, <code>null</code> if there is none.
	 */
	public CommitContext getWriteCacheIfExists() {
		return _writeCache.get();
	}

	/**
	 * Commits the open write of this thread.
	 * 
	 * @return The revision written, <code>null</code> if no write was open.
	 */
	public Revision commit() throws SQLException {
		CommitContext context = close();
		if (context == null) {
			return null;
		}
		try {
			context.getConnection().commit();
		} finally {
			releaseWriteConnection(context.getConnection());
		}
		return Revision.create(context.getCommitNumber());
	}

	/**
	 * Discards the open write of this thread.
	 */
	public void rollback() {
		CommitContext context = close();
		if (context != null) {
			// Releasing rolls back.
			releaseWriteConnection(context.getConnection());
		}
	}

	private CommitContext close() {
		CommitContext result = _writeCache.get();
		_writeCache.remove();
		return result;
	}
}
