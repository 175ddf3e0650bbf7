/*
 * Tests the read queries of DBStorage on one table keyed by product, region and sale day. The
 * @BeforeClass method fills the table once, in two commits. The tests query both the current state
 * and r1, using coordinate ranges, row matchers, grouped aggregates, extra SQL conditions, value
 * sets and Expressions. A null coordinate means the coordinate is unrestricted. All tests read the
 * shared static storage s and none writes to it, so their results do not depend on their order.
 */
package com.cyrarix.perf.db;

import static org.junit.Assert.*;

import com.cyrarix.base.time.DayRange;
import com.cyrarix.base.time.TimeRangeIterator;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.search.Expression;
import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.perf.DimensionFault;
import com.cyrarix.perf.DimensionalKey;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBStorageQueryTest {

	private static final Revision NOW = Revision.CURRENT;

	private static final DBStorage.Config.Column[] KEYS = { DBStorage.createStringColumn("product"),
		DBStorage.createStringColumn("region"), DBStorage.createColumn("saleDay", MOPrimitive.DATE) };

	private static Date d1, d2;

	private static DBStorage s;

	private static Revision r1, r2;

	@BeforeClass
	public static void fill() throws Exception {
		d1 = day("2026-01-05");
		d2 = day("2026-01-06");
		// The flags are fixed=false, versioned=true and autoId=false.
		s = StorageFixture.create(DBStorage.class, "S4_Q", KEYS, DBStorage.createSingleDoubleValueColumn(), false,
			true, false);
		// At r1 the rows are apple/north/d1=1, apple/south/d1=2 and pear/north/d2=4: sum 7, count
		// 3. After r2 apple/north/d1 is 10 and pear/south/d2=9 is added: sum 25, count 4.
		s.setValueAt(v("apple", "north", d1), 1.0);
		s.setValueAt(v("apple", "south", d1), 2.0);
		s.setValueAt(v("pear", "north", d2), 4.0);
		r1 = s.commit();
		s.setValueAt(v("apple", "north", d1), 10.0);
		s.setValueAt(v("pear", "south", d2), 9.0);
		r2 = s.commit();
	}

	private static Date day(String day) throws Exception {
		return DayRange.getDayRangeFormat().parse(day);
	}

	private static Object[] v(Object... coords) {
		return coords;
	}

	/**
	 * Three nulls leave every coordinate unrestricted.
	 */
	private static Object[] all() {
		return new Object[3];
	}

	/**
	 * The day column is always unmatched by these helpers.
	 */
	private static DBRowMatcher[] m(DBRowMatcher product, DBRowMatcher region) {
		return new DBRowMatcher[] { product, region, RowMatcherFactory.getAnythingMatcher() };
	}

	private static Set<Object> set(Object... values) {
		return new HashSet<>(Arrays.asList(values));
	}

	private static Set<Object> set(List<?> values) {
		assertNotNull(values);
		return new HashSet<>(values);
	}

	@Test
	public void aggregateOverRangesAndMatchers() {
		assertEquals(25, s.aggregate(all(), all(), "SUM"), 0);
		assertEquals(7, s.aggregate(all(), all(), "SUM", r1), 0);
		// Both range ends at "apple" select the apple rows: 10+2=12.
		assertEquals(12, s.aggregate(v("apple", null, null), v("apple", null, null), "SUM"), 0);
		// "apple" lies between "a" and "b", so only apple rows count, and the largest is 10.
		assertEquals(10, s.aggregate(v("a", null, null), v("b", null, null), "MAX"), 0);
		// From "b" with no upper bound selects pear: (4+9)/2=6.5.
		assertEquals(6.5, s.aggregate(v("b", null, null), all(), "AVG"), 0);
		assertEquals(4, s.aggregate(all(), v(null, "north", null), "MIN"), 0);
		assertEquals(14, s.aggregate(m(RowMatcherFactory.getAnythingMatcher(),
			RowMatcherFactory.newInMatcher(v("north"))), "SUM"), 0);
		// IN apple, pear combined with region >= "s" selects the south rows: 2+9=11.
		assertEquals(11, s.aggregate(m(RowMatcherFactory.newInMatcher(v("apple", "pear")),
			RowMatcherFactory.newRangeMatcher("s", null)), "SUM"), 0);
		// An empty IN list matches no row, so the sum is 0.
		assertEquals(0, s.aggregate(m(RowMatcherFactory.newInMatcher(v()),
			RowMatcherFactory.getAnythingMatcher()), "SUM"), 0);
	}

	@Test
	public void aggregateGroupedAndWithExtraCondition() {
		DBRowMatcher any = RowMatcherFactory.getAnythingMatcher();
		// Groups by database column names. Map keys are lists of the group values: apple 10+2=12,
		// pear 4+9=13.
		Map<List<String>, Double> byProduct = s.aggregate(m(any, any), "SUM", "PRODUCT");
		assertEquals(Map.of(List.of("apple"), 12.0, List.of("pear"), 13.0), byProduct);
		Map<List<String>, Double> byBoth = s.aggregate(m(any, any), "SUM", r1, "PRODUCT", "REGION");
		assertEquals(Map.of(List.of("apple", "north"), 1.0, List.of("apple", "south"), 2.0,
			List.of("pear", "north"), 4.0), byBoth);
		assertEquals(Map.of(List.of("apple"), 10.0, List.of("pear"), 4.0),
			s.aggregateWithExtraCondition(m(any, any), "SUM", "\"REGION\" = 'north'", "PRODUCT"));
		// Without group columns the result is a single entry under an empty list.
		assertEquals(Map.of(List.of(), 10.0),
			s.aggregateWithExtraCondition(m(any, any), "MAX", "\"REGION\" = 'north'"));
		// Only the current 10 counts; the value 1 was replaced in r2, so the sum is 10.
		assertEquals(Map.of(List.of(), 10.0),
			s.aggregateWithExtraCondition(m(any, any), "SUM", "\"VALUE\" = 10 OR \"VALUE\" = 1"));
	}

	@Test
	public void aggregatePerDay() throws Exception {
		// Grouping by day gives d1 10+2=12 and d2 4+9=13. At r1 pear has only north/d2=4.
		assertEquals(Map.of(d1, 12.0, d2, 13.0), s.aggregate(all(), all(), "SUM", "SALE_DAY"));
		assertEquals(Map.of(d2, 4.0), s.aggregate(v("pear", null, null), v("pear", null, null), "SUM", r1, "SALE_DAY"));
	}

	@Test
	public void countMatchingRows() {
		assertEquals(4, s.count(all()));
		assertEquals(3, s.count(all(), r1));
		assertEquals(2, s.count(v("apple", null, null)));
		assertEquals(0, s.count(v("apple", "north", d2)));
	}

	@Test
	public void minMaxCoord() {
		// Returns the minimum and maximum of coordinate index 2 among matching rows. Pear regions
		// span north and south now, but only north at r1.
		assertArrayEquals(v(d1, d2), s.getMinMaxCoord(2, all(), all()));
		assertArrayEquals(v("north", "south"), s.getMinMaxCoord(1, v("pear", null, null), v("pear", null, null)));
		assertArrayEquals(v("north", "north"), s.getMinMaxCoord(1, v("pear", null, null), v("pear", null, null), r1));
	}

	@Test
	public void coordsByRangeSetsExpressionAndSql() {
		assertEquals(set("apple", "pear"), set(s.getCoords(0, all(), all())));
		assertEquals(set("north"), set(s.getCoords(1, v("pear", null, null), v("pear", null, null), r1)));
		// No matching row gives null rather than an empty list.
		assertNull(s.getCoords(0, v("plum", null, null), v("plum", null, null)));
		// Each entry is the value set for one coordinate, and null leaves it unrestricted. South
		// rows name apple and pear now, but only apple at r1.
		assertEquals(set("apple", "pear"), set(s.getCoords(new Object[][] { null, v("south"), null }, 0, null)));
		assertEquals(set("apple"), set(s.getCoords(new Object[][] { null, v("south"), null }, 0, null, r1)));
		// This array has only two entries. North or south combined with VALUE > 9 keeps apple
		// (10). Pear's 9 is not above 9.
		assertEquals(set("apple"), set(s.getCoords(new Object[][] { null, v("north", "south") }, 0, "\"VALUE\" > 9")));
		assertEquals(set("apple", "pear"), set(s.getCoords(Expression.compare("region", "=", "north"), 0, NOW)));
		Expression pearSouth = Expression.and(Expression.compare("product", "=", "pear"),
			Expression.compare("region", "=", "south"));
		assertEquals(set("south"), set(s.getCoords(pearSouth, 1, NOW)));
		// The pear/south row only exists since r2.
		assertNull(s.getCoords(pearSouth, 1, r1));
		// saleDay < d2 brings in d1 from the apple rows, and product = pear brings in d2.
		assertEquals(set(d1, d2), set(s.getCoords(Expression.or(Expression.compare("saleDay", "<", d2),
			Expression.compare("product", "=", "pear")), 2, NOW)));
		assertEquals(set("apple"), set(s.getCoords("\"REGION\" = 'south'", 0, r1)));
		// The value 1 was replaced, so only pear/south=9 matches.
		assertEquals(set("pear"), set(s.getCoords("\"VALUE\" = 1 OR \"VALUE\" = 9", 0, NOW)));
		assertEquals(set("pear"), set(s.getCoords(new Object[][] { null, v("south") }, 0, "\"VALUE\" = 9 OR \"VALUE\" = 1")));
	}

	@Test
	public void coordsOfEmptySetAreEmpty() {
		// An empty value set for a coordinate yields null.
		assertNull(s.getCoords(new Object[][] { null, v(), null }, 0, null));
	}

	@Test
	public void keysPerCoordinate() throws Exception {
		// Each set restricts its coordinate, and null means all values. The result lists the
		// values of every coordinate among matching rows. For example, d1 narrows products to
		// apple, while both regions remain.
		Set<Object>[] keys = s.getKeys(new Set[3]);
		assertArrayEquals(new Set[] { set("apple", "pear"), set("north", "south"), set(d1, d2) }, keys);
		keys = s.getKeys(new Set[] { null, null, set(d1) });
		assertArrayEquals(new Set[] { set("apple"), set("north", "south"), set(d1) }, keys);
		keys = s.getKeys(new Set[] { set("pear"), null, null }, r1);
		assertArrayEquals(new Set[] { set("pear"), set("north"), set(d2) }, keys);
		try {
			// An array whose length differs from the dimension count is refused.
			s.getKeys(new Set[2]);
			fail("wrong number of sets");
		} catch (DimensionFault expected) {
			// expected
		}
	}

	@Test
	public void hasValues() {
		assertTrue(s.hasValuesFor(v("apple", null, null)));
		assertFalse(s.hasValuesFor(v("plum", null, null)));
		assertTrue(s.hasValuesFor(new DimensionalKey(v("pear", "south", d2), r2)));
		Object[][] pearSouth = { v("pear"), v("south"), null };
		assertTrue(s.hasValuesFor(pearSouth));
		assertFalse(s.hasValuesFor(pearSouth, r1, null));
		// Pear holds 4 and 9, so neither condition value matches.
		assertFalse(s.hasValuesFor(new Object[][] { v("pear"), null, null }, NOW, "\"VALUE\" = 1 OR \"VALUE\" = 2"));
		// Pear/south holds 9, which is not above 9.
		assertFalse(s.hasValuesFor(pearSouth, NOW, "\"VALUE\" > 9"));
	}

	@Test
	public void changeRevisions() {
		long c1 = r1.getCommitNumber(), c2 = r2.getCommitNumber();
		// The full vector yields only c2 now and c1 at r1. apple with open region and day yields
		// both commits. All rows read at r1 yield only c1.
		assertEquals(List.of(c2), s.getChangeRevisions(v("apple", "north", d1)));
		assertEquals(List.of(c1), s.getChangeRevisions(v("apple", "north", d1), r1));
		assertEquals(List.of(c1, c2), s.getChangeRevisions(new DimensionalKey(v("apple", null, null), NOW)));
		assertEquals(List.of(c1), s.getChangeRevisions(new DimensionalKey(all(), NOW), r1));
	}

	/**
	 * Gives only the day coordinate a TimeRangeIterator prototype, as an anonymous subclass.
	 */
	public static class Ranged extends DBStorage {
		public Ranged(InstantiationContext context, DBStorage.Config config) throws SQLException {
			super(context, config);
			timeRanges = new TimeRangeIterator[] { null, null, new TimeRangeIterator() {} };
		}
	}

	@Test
	public void timeRangeIterator() throws Exception {
		assertNull(s.getTimeRangeIterator(v("apple", "north", null)));
		DBStorage ranged = StorageFixture.create(DBStorage.config(Ranged.class, "default", "S4_T", KEYS,
			DBStorage.createSingleDoubleValueColumn(), Double.class, false, true, false));
		// Each call returns a new iterator of the prototype's class, never the prototype itself.
		TimeRangeIterator first = ranged.getTimeRangeIterator(v("apple", "north", null));
		TimeRangeIterator second = ranged.getTimeRangeIterator(v("pear", "south", null));
		assertNotNull(first);
		assertNotSame(first, second);
		assertNotSame(ranged.timeRanges[2], first);
		assertSame(ranged.timeRanges[2].getClass(), first.getClass());
		// When the day coordinate is given, no iterator is returned in either case.
		assertNull(ranged.getTimeRangeIterator(v(null, "north", d1)));
		assertNull(ranged.getTimeRangeIterator(v("apple", "north", d1)));
	}
}
