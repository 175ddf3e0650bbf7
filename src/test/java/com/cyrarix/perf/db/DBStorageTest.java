/*
 * Tests the write side of DBStorage on tables keyed by a string k1 and an integer k2, with one
 * double value. It covers setting, removing and rolling back values, versioned history, automatic
 * identifiers, fixed storages refusing writes, range clearing, copy and move, and the table
 * lifecycle. rows() counts raw table rows across all revisions. That count tells in-place updates
 * apart from appended history.
 */
package com.cyrarix.perf.db;

import static com.cyrarix.perf.DimensionalStorage.ALL;
import static org.junit.Assert.*;

import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.PooledConnection;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.perf.DimensionFault;
import com.cyrarix.perf.DimensionalException;
import com.cyrarix.perf.excep.FixedDimensionException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DBStorageTest {

	/**
	 * Every table name gets the prefix "S3_". The flags pass straight through as fixed, versioned
	 * and autoId.
	 */
	private static DBStorage make(String table, boolean fixed, boolean versioned, boolean autoId) throws Exception {
		DBStorage.Config.Column[] keys =
			{ DBStorage.createStringColumn("k1"), DBStorage.createColumn("k2", MOPrimitive.INTEGER) };
		return StorageFixture.create(DBStorage.class, "S3_" + table, keys, DBStorage.createSingleDoubleValueColumn(),
			fixed, versioned, autoId);
	}

	private static Object[] v(String k1, Integer k2) {
		return new Object[] { k1, k2 };
	}

	/** Sets k1/k2 = value for each (k1, k2, value) triple. */
	private static void put(DBStorage s, Object... triples) throws Exception {
		// Reads the arguments as triples of k1, k2 and value. Each k1 must be a String and each k2
		// an Integer, or the casts fail.
		for (int n = 0; n < triples.length; n += 3) {
			s.setValueAt(v((String) triples[n], (Integer) triples[n + 1]), triples[n + 2]);
		}
	}

	/** All rows of the table, of every revision. */
	private static int rows(DBStorage s) throws Exception {
		// The read connection is returned in finally even when the query fails. The statement and
		// result set are closed by try-with-resources.
		PooledConnection c = s.borrowReadConnection();
		try (Statement stm = c.createStatement();
				ResultSet res = stm.executeQuery("SELECT COUNT(*) FROM " + s.tblName)) {
			res.next();
			return res.getInt(1);
		} finally {
			s.releaseReadConnection(c);
		}
	}

	@Test
	public void singleValueIsStoredUpdatedInPlaceRemovedAndRolledBack() throws Exception {
		DBStorage s = make("SINGLE", false, false, false);
		Object[] a = v("a", 1);
		assertTrue(s.setValueAt(a, 1.5));
		assertNotNull(s.commit());
		assertEquals(1.5, s.getValueAt(a));
		assertFalse(s.setValueAt(a, 1.5));
		assertTrue(s.setValueAt(a, 2.5));
		s.commit();
		assertEquals(2.5, s.getValueAt(a));
		// The storage is not versioned, so the update rewrote the single row.
		assertEquals(1, rows(s));
		s.setValueAt(v("b", 1), 3.0);
		s.rollback();
		// Rollback discards the uncommitted b/1.
		assertNull(s.getValueAt(v("b", 1)));
		assertTrue(s.setValueAt(a, (Object) null));
		s.commit();
		assertNull(s.getValueAt(a));
		// Setting null deletes the row, so no rows remain.
		assertEquals(0, rows(s));
	}

	@Test
	public void versionedValueKeepsItsHistory() throws Exception {
		DBStorage s = make("HIST", false, true, false);
		Object[] a = v("a", 1);
		s.setValueAt(a, 1.0);
		Revision first = s.commit();
		s.setValueAt(a, 2.0);
		s.setValueAt(a, 3.0);
		Revision second = s.commit();
		// Two commits leave two rows; 2.0 and 3.0 in one commit add only one row.
		assertEquals(2, rows(s));
		assertEquals(1.0, s.getValueAt(a, first));
		assertEquals(3.0, s.getValueAt(a, Revision.CURRENT));
		s.setValueAt(a, (Object) null);
		s.commit();
		assertNull(s.getValueAt(a));
		// Setting null hides the current value, but older revisions stay readable.
		assertEquals(3.0, s.getValueAt(a, second));
		assertEquals(1.0, s.getValueAt(a, first));
	}

	@Test
	public void autoIdentifierIsCreatedOnceAndKept() throws Exception {
		DBStorage s = make("ID", false, true, true);
		Object[] a = v("a", 1);
		s.setValueAt(a, 1.0);
		// The identifier exists before the commit and stays the same through the commit and later
		// updates. Another coordinate gets a different one.
		TLID id = s.getIdentifier(a);
		assertNotNull(id);
		s.commit();
		assertEquals(id, s.getIdentifier(a));
		s.setValueAt(a, 2.0);
		s.commit();
		assertEquals(id, s.getIdentifier(a));
		s.setValueAt(v("b", 1), 1.0);
		s.commit();
		assertNotEquals(id, s.getIdentifier(v("b", 1)));
		DBStorage plain = make("NOID", false, true, false);
		plain.setValueAt(a, 1.0);
		plain.commit();
		// Without autoId no identifier is given.
		assertNull(plain.getIdentifier(a));
	}

	@Test
	public void fixedStorageRefusesEveryWrite() throws Exception {
		DBStorage s = make("FIXED", true, false, false);
		Object[] a = v("a", 1), all = v("a", null);
		// Single writes, range clears, clear and copy all throw FixedDimensionException.
		assertThrows(FixedDimensionException.class, () -> s.setValueAt(a, 1.0));
		assertThrows(FixedDimensionException.class, () -> s.clearValues(all));
		assertThrows(FixedDimensionException.class, () -> s.clearValues(all, 1, 2));
		assertThrows(FixedDimensionException.class, () -> s.clear(all));
		assertThrows(FixedDimensionException.class, () -> s.copy(all, v("b", null)));
	}

	@Test
	public void clearValuesInRangeKeepsHistory() throws Exception {
		DBStorage s = make("RANGE", false, true, false);
		put(s, "a", 1, 1.0, "a", 2, 2.0, "a", 3, 3.0, "a", 4, 4.0, "b", 2, 5.0);
		Revision first = s.commit();
		put(s, "a", 2, 20.0);
		// Each unrestricted coordinate takes a from/to pair: k1 runs "a".."a" and k2 runs 2..3.
		// That clears a/2 and a/3, 2 rows, with the pending 20 at a/2 counting once.
		assertEquals(2, s.clearValues(v(null, null), "a", "a", 2, 3));
		// k2 runs from no bound to 1, which clears only a/1.
		assertEquals(1, s.clearValues(v("a", null), null, 1));
		s.commit();
		assertNull(s.getValueAt(v("a", 1)));
		assertNull(s.getValueAt(v("a", 2)));
		assertNull(s.getValueAt(v("a", 3)));
		assertEquals(4.0, s.getValueAt(v("a", 4)));
		assertEquals(5.0, s.getValueAt(v("b", 2)));
		assertEquals(2.0, s.getValueAt(v("a", 2), first));
		assertEquals(3.0, s.getValueAt(v("a", 3), first));
		// A fully given vector with bounds, one bound, or three bounds is refused.
		assertThrows(DimensionalException.class, () -> s.clearValues(v("a", 1), 1, 2));
		assertThrows(DimensionalException.class, () -> s.clearValues(v("a", null), 1));
		assertThrows(DimensionalException.class, () -> s.clearValues(v("a", null), 1, 2, 3));
	}

	@Test
	public void clearValuesClearAndClearAll() throws Exception {
		DBStorage s = make("CLEAR", false, true, false);
		put(s, "a", 1, 1.0, "a", 2, 2.0, "b", 1, 3.0, "c", 1, 4.0);
		Revision first = s.commit();
		assertEquals(2, s.clearValues(v("a", null)));
		put(s, "b", 2, 5.0);
		// clear counts committed b/1 and pending b/2 alike: 2 rows.
		assertEquals(2, s.clear(v("b", null)));
		s.commit();
		assertNull(s.getValueAt(v("a", 1)));
		assertNull(s.getValueAt(v("b", 1)));
		assertNull(s.getValueAt(v("b", 2)));
		assertEquals(4.0, s.getValueAt(v("c", 1)));
		assertEquals(1.0, s.getValueAt(v("a", 1), first));
		assertEquals(3.0, s.getValueAt(v("b", 1), first));
		s.clearAll();
		s.commit();
		assertNull(s.getValueAt(v("c", 1)));
		// clearAll empties the current state, but the first revision still shows c/1=4.
		assertEquals(4.0, s.getValueAt(v("c", 1), first));
	}

	@Test
	public void copyAndMove() throws Exception {
		DBStorage s = make("COPY", false, true, false);
		put(s, "a", 1, 1.0, "a", 2, 2.0, "x", 1, 9.0);
		Revision first = s.commit();
		// Copying a to b copies 2 rows and keeps a. b is absent at the first revision.
		assertEquals(2, s.copy(v("a", null), v("b", null)));
		s.commit();
		assertEquals(1.0, s.getValueAt(v("b", 1)));
		assertEquals(2.0, s.getValueAt(v("a", 2)));
		assertNull(s.getValueAt(v("b", 1), first));
		// Moving a to c removes a and leaves x/1 untouched.
		assertEquals(2, s.move(v("a", null), v("c", null)));
		s.commit();
		assertEquals(2.0, s.getValueAt(v("c", 2)));
		assertNull(s.getValueAt(v("a", 2)));
		assertEquals(9.0, s.getValueAt(v("x", 1)));
		// A vector of the wrong length, and the other source/target shapes shown, are refused with
		// DimensionFault.
		assertThrows(DimensionFault.class, () -> s.copy(new Object[] { "a" }, v("b", null)));
		assertThrows(DimensionFault.class, () -> s.copy(v(null, 1), v("b", 1)));
		assertThrows(DimensionFault.class, () -> s.copy(v(null, null), v(null, null)));
		s.rollback();
	}

	@Test
	public void tableIsCreatedAnalyzedAndDropped() throws Exception {
		DBStorage s = make("TABLE", false, false, false);
		s.setValueAt(v("a", 1), 1.0);
		s.commit();
		s.analyzeTable();
		StringWriter out = new StringWriter();
		// Passing a writer only prints the DROP statement, so the value is still readable
		// afterwards.
		s.dropTable(new PrintWriter(out, true));
		assertEquals("DROP TABLE \"S3_TABLE\";", out.toString().trim());
		assertEquals(1.0, s.getValueAt(v("a", 1)));
		s.dropTable();
		// The real drop makes reads fail, and createTable then starts an empty table.
		assertThrows(DimensionFault.class, () -> s.getValueAt(v("a", 1)));
		s.createTable();
		assertNull(s.getValueAt(v("a", 1)));
	}
}
