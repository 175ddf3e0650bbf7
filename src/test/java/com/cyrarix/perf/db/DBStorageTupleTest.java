/*
 * Exercises DBStorage with two key columns (item, year) and three value columns (price, note,
 * count). Each test builds its storage on a freshly dropped and recreated table through
 * StorageFixture, with flags choosing fixed, versioned and auto-identifier behaviour. A test
 * stages writes with setValueAt, calls commit, then reads back by key, key pattern, condition,
 * value set or revision. The shared arrays A, B and P serve as keys, and fill gives the read tests
 * a two-revision history. The helpers t, row and key build the expected tuples and map keys that
 * results are compared with.
 */
package com.cyrarix.perf.db;

import static org.junit.Assert.*;

import com.cyrarix.basic.TLID;
import com.cyrarix.basic.col.TupleFactory;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.perf.DimensionFault;
import com.cyrarix.perf.DimensionalKey;
import com.cyrarix.perf.excep.FixedDimensionException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DBStorageTupleTest {

	/**
	 * Two apples of different years share the item, so a wildcard year finds A and B, while year
	 * 2024 finds A and P.
	 */
	private static final Object[] A = { "apple", 2024 }, B = { "apple", 2023 }, P = { "pear", 2024 };

	private static DBStorage storage(String table, boolean fixed, boolean versioned, boolean autoId) throws Exception {
		return storage(DBStorage.class, table, fixed, versioned, autoId);
	}

	/**
	 * Every storage gets the same column layout; this variant lets a test plug in a DBStorage
	 * subclass such as NoteMain.
	 */
	private static <T extends DBStorage> T storage(Class<T> type, String table, boolean fixed, boolean versioned,
			boolean autoId) throws Exception {
		return StorageFixture.create(type, table,
			new DBStorage.Config.Column[] { DBStorage.createStringColumn("item"),
				DBStorage.createColumn("year", MOPrimitive.INTEGER) },
			new DBStorage.Config.Column[] { DBStorage.createColumn("price", MOPrimitive.DOUBLE),
				DBStorage.createStringColumn("note"), DBStorage.createColumn("count", Long.class) },
			fixed, versioned, autoId);
	}

	/**
	 * Value tuples list price, note and count in column order, and that position is the
	 * value-column index that getSingleValuesFor takes.
	 */
	private static StorageTuple t(Object... values) {
		return new DefaultStorageTuple(false, values);
	}

	/**
	 * Builds the full-row form that getTuplesFor returns: key values, the marker "VALUE", then the
	 * values; row(A, 1.75, "red", 4L) gives apple, 2024, VALUE, 1.75, red, 4 in a six-slot array.
	 */
	private static StorageTuple row(Object[] key, Object... values) {
		Object[] all = new Object[key.length + 1 + values.length];
		System.arraycopy(key, 0, all, 0, key.length);
		all[key.length] = "VALUE";
		System.arraycopy(values, 0, all, key.length + 1, values.length);
		return new DefaultStorageTuple(true, all);
	}

	/** A, B and P committed in one revision, then A changed in a second; returns the first. */
	private static Revision fill(DBStorage s) throws Exception {
		s.setValueAt(A, t(1.5, "red", 3L));
		s.setValueAt(B, t(0.5, null, 1L));
		s.setValueAt(P, t(2.5, "green", 7L));
		Revision first = s.commit();
		s.setValueAt(A, t(1.75, "red", 4L));
		s.commit();
		return first;
	}

	@Test
	public void writesAndReadsTuples() throws Exception {
		DBStorage s = storage("S5_RW", false, true, true);
		// setValueAt reports true for a change and false when the tuple equals what is stored.
		assertTrue(s.setValueAt(A, t(1.5, "red", 3L)));
		// A DimensionalKey at Revision.CURRENT addresses the same row as its bare key vector.
		assertTrue(s.setValueAt(new DimensionalKey(P, Revision.CURRENT), t(2.5, null, 7L)));
		Revision first = s.commit();
		StorageTuple a = s.getTuple(A);
		assertEquals(t(1.5, "red", 3L), a);
		// With autoId on, each row gets its own identifier, and later updates keep it.
		TLID id = a.getIdentifier();
		assertNotNull(id);
		assertNotEquals(id, s.getTuple(P).getIdentifier());
		assertFalse(s.setValueAt(A, t(1.5, "red", 3L)));
		s.commit();
		// The unchanged write and its commit add no change revision, so A's history holds just the
		// first commit.
		assertEquals(List.of(first.getCommitNumber()), s.getChangeRevisions(A));
		assertTrue(s.setValueAt(A, t(2.0, null, 3L)));
		Revision second = s.commit();
		// An empty three-slot tuple that loadTuple fills in place, returning true when a row
		// exists.
		StorageTuple loaded = new DefaultStorageTuple(false, 3);
		assertTrue(s.loadTuple(A, loaded));
		assertEquals(t(2.0, null, 3L), loaded);
		assertEquals(id, s.getTuple(A).getIdentifier());
		assertEquals(a, s.getTuple(A, first));
		assertTrue(s.loadTuple(A, first, loaded));
		assertEquals(a, loaded);
		// An all-null tuple counts as a change and removes the row, as a null tuple does for P,
		// while older revisions still return the removed values.
		assertTrue(s.setValueAt(A, t(null, null, null)));
		assertTrue(s.setValueAt(P, (StorageTuple) null));
		s.commit();
		assertNull(s.getTuple(A));
		assertNull(s.getTuple(P));
		assertFalse(s.loadTuple(A, new DefaultStorageTuple(false, 3)));
		assertEquals(t(2.0, null, 3L), s.getTuple(A, second));
	}

	@Test
	public void changesWithinOneCommitAndWithoutVersions() throws Exception {
		DBStorage s = storage("S5_SAME", false, true, true);
		s.setValueAt(A, t(1.0, "a", 1L));
		// The identifier is assigned before the commit and survives the overwrite within that
		// commit.
		TLID id = s.getIdentifier(A);
		assertTrue(s.setValueAt(A, t(2.0, "b", 2L)));
		s.setValueAt(P, t(1.0, "a", 1L));
		// Adding and then nulling P in one commit still reports a change but leaves no row, while
		// removing the never-stored B reports none.
		assertTrue(s.setValueAt(P, t(null, null, null)));
		assertFalse(s.setValueAt(B, (StorageTuple) null));
		Revision r = s.commit();
		assertEquals(t(2.0, "b", 2L), s.getTuple(A, r));
		assertEquals(id, s.getTuple(A).getIdentifier());
		assertNull(s.getTuple(P));
		// Unversioned storage without autoId still updates and removes rows, but its rows carry a
		// null identifier.
		DBStorage u = storage("S5_PLAIN", false, false, false);
		u.setValueAt(A, t(1.0, "a", 1L));
		u.commit();
		assertTrue(u.setValueAt(A, t(1.0, "c", null)));
		u.commit();
		assertEquals(t(1.0, "c", null), u.getTuple(A));
		assertNull(u.getTuple(A).getIdentifier());
		assertTrue(u.setValueAt(A, (StorageTuple) null));
		u.commit();
		assertNull(u.getTuple(A));
	}

	@Test
	public void fixedStorageRefusesTuples() throws Exception {
		DBStorage s = storage("S5_FIXED", true, true, false);
		// Both a value tuple and a null removal are refused on fixed storage.
		for (Object value : new Object[] { t(1.0, "a", 1L), null }) {
			try {
				s.setValueAt(A, (StorageTuple) value);
				fail();
			} catch (FixedDimensionException expected) {
				// refused
			}
		}
		s.rollback();
	}

	@Test
	public void findsTuplesByKeySetsAndMatchers() throws Exception {
		DBStorage s = storage("S5_FIND", false, true, false);
		Revision first = fill(s);
		// Expected rows at the current state, where A holds its second values.
		StorageTuple a = row(A, 1.75, "red", 4L), b = row(B, 0.5, null, 1L), p = row(P, 2.5, "green", 7L);
		// A null in the key vector matches any year, so A and B are found; they are compared as
		// sets because no order was requested.
		assertEquals(new HashSet<>(List.of(a, b)),
			new HashSet<>(s.getTuplesFor(new DimensionalKey(new Object[] { "apple", null }, Revision.CURRENT))));
		// Conditions are SQL on upper-case quoted column names: A's price 1.75 passes "> 1", B's
		// 0.5 does not.
		assertEquals(List.of(a),
			s.getTuplesFor(new DimensionalKey(new Object[] { "apple", null }, Revision.CURRENT), "\"PRICE\" > 1"));
		assertEquals(List.of(a), s.getTuplesFor(new DimensionalKey(A, Revision.CURRENT), "\"PRICE\" = 1.75 OR \"PRICE\" = 1.5"));
		assertEquals(List.of(row(A, 1.5, "red", 3L)),
			s.getTuplesFor(new DimensionalKey(A, first), null));
		// The int array lists the columns to sort by; item then year gives apple 2023 (B), apple
		// 2024 (A), pear 2024 (P), with A at its first-revision values.
		List<StorageTuple> old = s.getTuplesFor(new Object[] { null, null }, first, null, new int[] { 0, 1 });
		assertEquals(List.of(b, row(A, 1.5, "red", 3L), p), old);
		// Returned entries carry the revision they were read at.
		assertEquals(first, ((AbstractStorageEntry) old.get(0)).getRevision());
		List<StorageTuple> current = s.getTuplesFor(new Object[] { null, 2024 }, Revision.CURRENT, null, new int[] { 0 });
		assertEquals(List.of(a, p), current);
		assertEquals(Revision.CURRENT, ((AbstractStorageEntry) current.get(1)).getRevision());
		// Per-column value sets: item in {apple, fig} and any year, sorted by year, give B (2023)
		// then A (2024).
		assertEquals(List.of(b, a),
			s.getTuplesFor(new Object[][] { { "apple", "fig" }, null }, new int[] { 1 }));
		// An empty value set matches no row, and an array that leaves out the trailing column
		// matches as if it were null.
		assertEquals(List.of(), s.getTuplesFor(new Object[][] { {}, null }, null));
		assertEquals(List.of(b, a), s.getTuplesFor(new Object[][] { { "apple" } }, new int[] { 1 }));
		// A null bound leaves a range open, so pear passes "from b" while apple does not, and 2024
		// to 2024 keeps that year only, leaving P.
		List<StorageTuple> matched = s.getTuplesFor(new DBRowMatcher[] { RowMatcherFactory.newRangeMatcher("b", null),
			RowMatcherFactory.newRangeMatcher(2024, 2024) }, null);
		assertEquals(List.of(p), matched);
		assertEquals(Revision.CURRENT, ((AbstractStorageEntry) matched.get(0)).getRevision());
		try {
			// A condition on an unknown column fails with DimensionFault.
			s.getTuplesFor(new DimensionalKey(A, Revision.CURRENT), "\"NOPE\" = 1");
			fail();
		} catch (DimensionFault expected) {
			// bad condition
		}
	}

	@Test
	public void readsOneValueColumn() throws Exception {
		DBStorage s = storage("S5_SINGLE", false, true, true);
		Revision first = fill(s);
		Object[] apples = { "apple", null };
		// Without an override the main value column is price, so A gives its current 1.75.
		assertEquals(Map.of(key(A), 1.75, key(B), 0.5), s.getMainValuesFor(apples));
		// A HashMap is needed because B's note is null, which Map.of rejects.
		Map<TupleFactory.Tuple, Object> notes = new HashMap<>();
		notes.put(key(A), "red");
		notes.put(key(B), null);
		assertEquals(notes, s.getSingleValuesFor(apples, 1));
		// Column 2 is count, and at the first revision A still has 3.
		assertEquals(Map.of(key(A), 3L, key(P), 7L), s.getSingleValuesFor(new Object[] { null, 2024 }, 2, first));
	}

	/** Has the note column as main value column. */
	public static class NoteMain extends DBStorage {
		public NoteMain(InstantiationContext context, Config config) throws SQLException {
			super(context, config);
		}

		@Override
		protected int getMainValueColumnIndex() {
			// Index 1 among price, note and count selects note, so single-value reads and writes
			// use it.
			return 1;
		}
	}

	@Test
	public void singleValuesGoToTheMainValueColumn() throws Exception {
		DBStorage s = storage(NoteMain.class, "S5_MAIN", false, true, false);
		s.setValueAt(A, t(1.5, "red", 3L));
		s.commit();
		assertEquals("red", s.getValueAt(A));
		assertEquals(Map.of(key(A), "red"), s.getMainValuesFor(A));
		// A single value replaces the note; a second write in the same commit still reports a
		// change, and the last one is stored.
		assertTrue(s.setValueAt(A, "blue"));
		assertTrue(s.setValueAt(A, "green"));
		s.commit();
		assertEquals("green", s.getValueAt(A));
	}

	/**
	 * Lookups below rely on a StorageTuple map key being equal to a plain tuple of the same key
	 * values.
	 */
	private static TupleFactory.Tuple key(Object[] vector) {
		return TupleFactory.newTuple(vector);
	}

	@Test
	public void readsAllValuesWithIdentifiers() throws Exception {
		DBStorage s = storage("S5_ALL", false, true, true);
		Revision first = fill(s);
		// Year 2024 matches A and P, and each key tuple carries the row's identifier, the same one
		// getIdentifier returns.
		Map<StorageTuple, Object[]> all = s.getAllValuesFor(new Object[] { null, 2024 });
		assertEquals(2, all.size());
		assertArrayEquals(new Object[] { 1.75, "red", 4L }, all.get(key(A)));
		assertArrayEquals(new Object[] { 2.5, "green", 7L }, all.get(key(P)));
		for (StorageTuple k : all.keySet()) {
			Object[] vector = TupleFactory.toArray(Object.class, k);
			assertNotNull(k.getIdentifier());
			assertEquals(s.getIdentifier(vector), k.getIdentifier());
		}
		// At the first revision A maps to its old values under its unchanged identifier.
		Map<StorageTuple, Object[]> old = s.getAllValuesFor(A, first);
		assertArrayEquals(new Object[] { 1.5, "red", 3L }, old.get(key(A)));
		assertEquals(s.getIdentifier(A), old.keySet().iterator().next().getIdentifier());
		DBStorage plain = storage("S5_ALLPLAIN", false, false, false);
		plain.setValueAt(A, t(1.0, null, null));
		plain.commit();
		// Without autoId the key tuples have a null identifier.
		Map<StorageTuple, Object[]> one = plain.getAllValuesFor(new Object[] { null, null });
		assertArrayEquals(new Object[] { 1.0, null, null }, one.get(key(A)));
		assertNull(one.keySet().iterator().next().getIdentifier());
	}

	@Test
	public void storesAllValuesAndCountsChanges() throws Exception {
		DBStorage s = storage("S5_STORE", false, true, false);
		fill(s);
		Map<TupleFactory.Tuple, StorageTuple> values = new HashMap<>();
		values.put(key(A), t(9.0, "new", 9L));
		values.put(key(B), null);
		values.put(key(P), t(2.5, "green", 7L));
		values.put(key(new Object[] { "fig", 2020 }), t(null, "x", null));
		// Changed A, removed B and new fig count as three; P equals its stored tuple and is not
		// counted.
		assertEquals(3, s.storeAllValues(values));
		s.commit();
		assertEquals(t(9.0, "new", 9L), s.getTuple(A));
		assertNull(s.getTuple(B));
		assertEquals(t(2.5, "green", 7L), s.getTuple(P));
		assertEquals(t(null, "x", null), s.getTuple(new Object[] { "fig", 2020 }));
	}
}
