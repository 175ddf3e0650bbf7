/*
 * Tests DBNumericStorage on tables keyed by a string category and an integer position, with one
 * double value column. Each test builds a storage through StorageFixture, writes values and
 * commits to obtain Revision objects. It then reads back both the current state and earlier commit
 * numbers, which checks that history is kept. The tests cover single and batched writes, lookups
 * into caller arrays, adding one category onto another, aggregates, and SQL conditions on the
 * value column.
 */
package com.cyrarix.perf.db;

import static com.cyrarix.perf.DimensionalStorage.ALL;
import static org.junit.Assert.*;

import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.perf.DimensionFault;
import com.cyrarix.perf.excep.FixedDimensionException;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.junit.Test;

public class DBNumericStorageTest {

	/**
	 * The arguments after the value type are fixed, versioned (always true here) and autoId. Each
	 * test passes its own table name so that tables stay apart.
	 */
	private static DBNumericStorage storage(String table, boolean fixed, boolean autoId) throws Exception {
		DBStorage.Config.Column[] keys =
			{ DBStorage.createStringColumn("cat"), DBStorage.createColumn("n", Integer.class) };
		return StorageFixture.create(DBStorage.config(DBNumericStorage.class, "default", table, keys,
			DBStorage.createSingleDoubleValueColumn(), Double.class, fixed, true, autoId));
	}

	private static Object[] v(Object cat, Object n) {
		return new Object[] { cat, n };
	}

	/** Sets the given values at {cat, n} for n = 1, 2, ... and commits. */
	private static Revision fill(DBNumericStorage s, String cat, double... values) throws Exception {
		// Positions start at 1. For example, fill(s, "x", 1, 0, 3) writes x/1=1, x/2=0 and x/3=3.
		for (int n = 0; n < values.length; n++) {
			s.setValue(v(cat, n + 1), values[n]);
		}
		return s.commit();
	}

	@Test
	public void setValueKeepsOldValueAtOlderRevision() throws Exception {
		for (boolean autoId : new boolean[] { false, true }) {
			DBNumericStorage s = storage("S6_SET" + autoId, false, autoId);
			Object[] x = v("x", 1);
			// An unset coordinate reads as 0, not as an error.
			assertEquals(0, s.getValue(x), 0);
			assertTrue(s.setValue(x, 2.5));
			Revision first = s.commit();
			Object id = s.getIdentifier(x);
			// Writing the value already stored reports no change.
			assertFalse(s.setValue(x, 2.5));
			assertTrue(s.setValue(x, 4));
			assertTrue(s.setValue(x, 5));
			s.commit();
			assertEquals(5, s.getValue(x), 0);
			// The older commit number still yields 2.5, although 4 and then 5 were written before
			// the second commit.
			assertEquals(2.5, s.getValue(x, first.getCommitNumber()), 0);
			assertEquals(id, s.getIdentifier(x));
		}
	}

	@Test
	public void insertValueInsertsWithoutLookingAndIsRefusedOnFixed() throws Exception {
		DBNumericStorage s = storage("S6_INS", false, true);
		// insertValue adds a row without looking for an existing one. So two inserts at x/1 give
		// count 2 and sum 3+4=7. The later setValue leaves a sum of 5.
		assertTrue(s.insertValue(v("x", 1), 3));
		assertTrue(s.insertValue(v("x", 1), 4));
		s.commit();
		assertEquals(2, s.count(v("x", 1)));
		assertEquals(7, s.sum(v("x", 1)), 0);
		assertTrue(s.setValue(v("x", 1), 5));
		s.commit();
		assertEquals(5, s.sum(v("x", 1)), 0);
		try {
			storage("S6_FIX", true, false).insertValue(v("x", 1), 3);
			fail();
		} catch (FixedDimensionException ex) {
			// expected
		}
	}

	@Test
	public void getValuesFillsFoundCoordinatesOnly() throws Exception {
		DBNumericStorage s = storage("S6_GET", false, false);
		// Fills x/1..x/5 with 1, 0, 3, 0, 5. The following steps clear x/4 and change x/3 to 30.
		// They also write x/6 and y/2, which lie outside the coordinates asked for below.
		Revision first = fill(s, "x", 1, 0, 3, 0, 5);
		s.clearValues(v("x", 4));
		s.setValue(v("x", 6), 6);
		s.setValue(v("y", 2), 9);
		s.setValue(v("x", 3), 30);
		s.commit();
		Object[] coords = { 0, 2, 3, 5, 7 };
		double[] into = { -1, -1, -1, -1, -1 };
		BitSet found = new BitSet();
		found.set(4);
		// Coordinates 2, 3 and 5 are found, so into[1..3] become 0, 30 and 5. Coordinates 0 and 7
		// are missing, so into[0] and into[4] keep -1. The preset bit 4 is cleared, so found ends
		// as {1, 2, 3}. A stored 0 at x/2 still counts as found.
		assertEquals(3, s.getValues(v("x", ALL), coords, into, found));
		assertArrayEquals(new double[] { -1, 0, 30, 5, -1 }, into, 0);
		assertEquals("{1, 2, 3}", found.toString());
		// At the first commit x/3 still held 3. Passing null skips the found bits.
		assertEquals(3, s.getValues(v("x", ALL), coords, into, null, first.getCommitNumber()));
		assertArrayEquals(new double[] { -1, 0, 3, 5, -1 }, into, 0);
	}

	@Test
	public void setValuesReplacesRangeInBatches() throws Exception {
		for (boolean autoId : new boolean[] { false, true }) {
			DBNumericStorage s = storage("S6_SETS" + autoId, false, autoId);
			fill(s, "x", 1, 2, 3, 4, 5);
			s.setValue(v("y", 3), 7);
			// setValues replaces the whole range from the lowest to the highest given coordinate.
			// x/2 and x/4 get 20 and 40, and x/3, which was not given, reads 0. x/1, x/5 and y/3
			// are untouched.
			s.setValues(v("x", ALL), new Object[] { 2, 4 }, new double[] { 20, 40 });
			s.commit();
			assertValues(s, "x", 1, 20, 0, 40, 5);
			assertEquals(7, s.getValue(v("y", 3)), 0);

			// Only indexes 0 and 2 of the bit set are written: x/1=10 and x/3=12. x/2 lies inside
			// the range 1..3 but is not selected, so it reads 0.
			s.setValues(v("x", ALL), new Object[] { 1, 2, 3 }, new double[] { 10, 11, 12 }, bits(0, 2));
			s.commit();
			assertValues(s, "x", 10, 0, 12, 40, 5);

			int size = 450;
			Object[] coords = new Object[size];
			double[] values = new double[size];
			for (int n = 0; n < size; n++) {
				coords[n] = n + 100;
				values[n] = 1;
			}
			// 450 coordinates exceed twice the batch size for the insert parameter count, so each
			// write spans at least three batches.
			assertTrue(size > 2 * s.getDbHelper().getMaxBatchSize(s._numberInsertParameters));
			s.setValues(v("z", ALL), coords, values);
			BitSet all = new BitSet();
			all.set(0, size);
			s.setValues(v("w", ALL), coords, values, all);
			s.commit();
			assertEquals(size, s.sum(v("z", ALL)), 0);
			assertEquals(size, s.sum(v("w", ALL)), 0);
		}
	}

	@Test
	public void addValuesAddsSourceOntoTarget() throws Exception {
		DBNumericStorage s = storage("S6_ADD", false, false);
		fill(s, "x", 1, 2);
		s.setValue(v("y", 2), 10);
		s.setValue(v("y", 3), 5);
		s.commit();
		// Before the call x holds 1, 2 and y holds 10 at y/2 and 5 at y/3. Adding x onto y touches
		// two rows and gives y = 1, 12, 5. x itself is unchanged.
		assertEquals(2, s.addValues(v("x", ALL), v("y", ALL)));
		s.commit();
		assertValues(s, "y", 1, 12, 5);
		assertValues(s, "x", 1, 2);
		// A target of the wrong length, and a target with the category unrestricted, are both
		// refused.
		for (Object[] to : new Object[][] { { "y" }, { ALL, 1 } }) {
			try {
				s.addValues(v("x", ALL), to);
				fail(Arrays.toString(to));
			} catch (DimensionFault ex) {
				// expected
			}
		}
	}

	@Test
	public void aggregatesAtRevisions() throws Exception {
		DBNumericStorage s = storage("S6_AGG", false, false);
		// At the first commit x holds 1, 2, 6; the current state has x/3=9. That gives sum 12, avg
		// 4, max 9 and min 1 now, against 9, 3, 6 and 1 then. The two-vector sum covers x/2..x/3:
		// 2+9=11 now, 2+6=8 then. y/1=100 stays out of every result.
		Revision first = fill(s, "x", 1, 2, 6);
		fill(s, "y", 100);
		s.setValue(v("x", 3), 9);
		s.commit();
		Object[] x = v("x", ALL);
		assertArrayEquals(new double[] { 12, 4, 9, 1, 11 },
			new double[] { s.sum(x), s.avg(x), s.max(x), s.min(x), s.sum(v("x", 2), v("x", 3)) }, 0);
		assertArrayEquals(new double[] { 9, 3, 6, 1, 8 }, new double[] { s.sum(x, first), s.avg(x, first),
			s.max(x, first), s.min(x, first), s.sum(v("x", 2), v("x", 3), first) }, 0);
	}

	@Test
	public void checkConditionKeepsMatchingObjectsInOrder() throws Exception {
		DBNumericStorage s = storage("S6_CHK", false, false);
		s.setValue(v("a", 2), 1);
		s.setValue(v("b", 2), 5);
		s.setValue(v("d", 2), 7);
		// The first commit holds a=1, b=5, d=7. Afterwards c becomes 8 and d becomes 1.
		Revision first = s.commit();
		s.setValue(v("c", 2), 8);
		s.setValue(v("d", 2), 1);
		s.commit();
		List<?> objects = Arrays.asList("a", "b", "c", "d", "e");
		String cond = "\"VALUE\" > 2";
		// Results keep the order of the given objects. Objects without a row, such as e, are
		// dropped. With VALUE > 2 the current state yields b(5) and c(8), and the first commit
		// yields b(5) and d(7).
		assertEquals(Arrays.asList("b", "c"), s.checkCondition(v(ALL, 2), objects, o -> (String) o, cond));
		assertEquals(Arrays.asList("b", "d"),
			s.checkCondition(v(ALL, 2), objects, o -> (String) o, cond, first.getCommitNumber()));
		assertEquals(Arrays.asList("c"), s.checkCondition(v(ALL, 2), objects, o -> (String) o, "\"VALUE\" = 8 OR \"VALUE\" = 7"));
	}

	private static BitSet bits(int... indexes) {
		BitSet result = new BitSet();
		for (int index : indexes) {
			result.set(index);
		}
		return result;
	}

	/** Asserts the values at {cat, 1}, {cat, 2}, ... */
	private static void assertValues(DBNumericStorage s, String cat, double... expected) throws Exception {
		double[] actual = new double[expected.length];
		for (int n = 0; n < expected.length; n++) {
			actual[n] = s.getValue(v(cat, n + 1));
		}
		assertArrayEquals(expected, actual, 0);
	}
}
