/*
 * Checks rules of DBStorage that the tuple tests rest on. A null in an identifier key column is
 * stored and matched again. A string key holding a single quote survives the round trip. Commit
 * numbers keep rising when a new pool opens the same in-memory H2 database.
 */
package com.cyrarix.perf.db;

import static org.junit.Assert.*;

import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.knowledge.service.Revision;

import java.util.Set;

import org.junit.Test;

/**
 * Rules of the supporting types that the storage jobs rest on.
 */
public class StorageRulesTest {

	@Test
	public void nullIdKeysMatchAndQuotesSurviveLiterals() throws Exception {
		DBStorage s = StorageFixture.create(DBStorage.class, "S8_RULES",
			new DBStorage.Config.Column[] { DBStorage.createIdColumn("owner"), DBStorage.createStringColumn("name") },
			DBStorage.createSingleDoubleValueColumn(), false, false, false);
		Object[] noOwner = { null, "O'Neil" };
		s.setValueAt(noOwner, 1.0);
		s.setValueAt(new Object[] { new TLID(5), "x" }, 2.0);
		s.commit();
		assertEquals(1.0, s.getValueAt(noOwner));
		assertFalse(s.setValueAt(noOwner, 1.0));
		s.rollback();
		// A null filter set leaves owner open, yet the owner keys hold only TLID 5, leaving out
		// the O'Neil row's null owner.
		Set<Object>[] keys = s.getKeys(new Set[] { null, Set.of("O'Neil", "x") });
		assertEquals(Set.of(new TLID(5)), keys[0]);
		assertEquals(Set.of("O'Neil", "x"), keys[1]);
	}

	@Test
	public void commitNumbersIncreaseForANewPoolOnTheSameDatabase() throws Exception {
		DBStorage s = StorageFixture.create(DBStorage.class, "S8_COMMITS",
			new DBStorage.Config.Column[] { DBStorage.createStringColumn("name") },
			DBStorage.createSingleDoubleValueColumn(), false, true, false);
		s.setValueAt(new Object[] { "a" }, 1.0);
		Revision written = s.commit();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive, so this new pool opens the same
		// database the commit wrote to.
		ConnectionPool again = new ConnectionPool("jdbc:h2:mem:test;DB_CLOSE_DELAY=-1", "sa", "");
		assertTrue(again.nextCommitNumber() > written.getCommitNumber());
	}
}
