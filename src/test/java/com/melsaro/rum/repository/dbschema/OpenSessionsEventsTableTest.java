/*
 * Checks the open_sessions_events table class against a local MySQL database that each test
 * creates fresh and drops afterwards. The first test checks select and the default start time. The
 * second runs each delete statement on the same four events and compares which GUIDs remain.
 */
package com.melsaro.rum.repository.dbschema;

import static org.junit.Assert.*;

import com.melsaro.rum.engine.common.sharedobjects.messages.Event;
import com.melsaro.rum.repository.dataaccesslayer.beans.dataobject.OpenSessionEvent;
import com.melsaro.rum.repository.managdb.DBConnectionProperties;
import com.melsaro.rum.repository.managdb.RUMInstallationAPI;
import com.melsaro.rum.repository.managdb.mysqldb.MySQLConnectionCreator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.*;

public class OpenSessionsEventsTableTest {

	static final DBConnectionProperties DB = new DBConnectionProperties("127.0.0.1", 3306, "rum_test_events", "root", "");

	OpenSessionsEventsTable table = new OpenSessionsEventsTable();
	MySQLConnectionCreator mcc = new MySQLConnectionCreator(DB);
	Connection conn;

	@Before
	public void createSchema() throws Exception {
		RUMInstallationAPI.createDBSchema(DB, RUMInstallationAPI.DB_TYPE_MYSQL);
		conn = mcc.getConnection();
	}

	@After
	public void dropSchema() throws Exception {
		// The test's connection is closed first; the drop then runs over its own server
		// connection.
		mcc.closeConnetion();
		RUMInstallationAPI.dropDBSchema(DB, RUMInstallationAPI.DB_TYPE_MYSQL);
	}

	@Test
	public void selectReturnsEventIdsOfOneGuidAndZeroStartTimeBecomesInsertTime() throws Exception {
		long before = System.currentTimeMillis();
		table.insert(conn, new Event("g1", 1, 0, 10));
		table.insert(conn, new Event("g2", 2, 10, 10));
		// Select for g1 returns ids 1 then 3 in insert order and leaves g2's event out.
		table.insert(conn, new Event("g1", 3, 10, 10));
		List events = table.select(conn, "g1");
		assertEquals(2, events.size());
		assertEquals(1, ((OpenSessionEvent)events.get(0)).eventID);
		assertEquals(3, ((OpenSessionEvent)events.get(1)).eventID);
		ResultSet rs = conn.createStatement().executeQuery("SELECT sessionStartTime FROM open_sessions_events WHERE eventID=1");
		rs.next();
		// The zero start time given for event 1 is stored as the clock time at insert, so it must
		// lie between before and now.
		assertTrue(rs.getLong(1) >= before && rs.getLong(1) <= System.currentTimeMillis());
	}

	@Test
	public void deleteStatementsRemoveJustTheirRows() throws Exception {
		PreparedStatement session = conn.prepareStatement("INSERT INTO sessions VALUES(?,?)");
		// Session end times are open 0, old 100 and new 1000; no session row exists for orphan.
		for(String guid : new String[] {"open", "old", "new"})	{
			session.setString(1, guid);
			session.setLong(2, guid.equals("open") ? 0 : guid.equals("old") ? 100 : 1000);
			session.executeUpdate();
		}
		// With bound 0, only the open session's event is removed.
		assertEquals("new,old,orphan", remainingAfter(OpenSessionsEventsTable.SQL_DELETE_OPEN_SESSIONS_EVENTS, 0));
		// Bound 500 removes old, whose session ended at 100; new ended at 1000 and stays, as do
		// open and orphan.
		assertEquals("new,open,orphan", remainingAfter(OpenSessionsEventsTable.SQL_DELETE_CLOSED_SESSIONS_EVENTS, 500));
		// Bound 200 removes old, which started at 100, and orphan, which has no session row; open
		// and new stay.
		assertEquals("new,open", remainingAfter(OpenSessionsEventsTable.SQL_DELETE_OBSOLETE_SESSIONS_EVENTS, 200));
	}

	/** Events start at 300 (open, new), 100 (old) and 200 (orphan, no session row). */
	private String remainingAfter(String sql, long bound) throws Exception {
		// Cleared first, so each call starts from the same four events while the sessions rows
		// stay in place.
		conn.createStatement().executeUpdate("DELETE FROM open_sessions_events");
		table.insert(conn, new Event("open", 1, 300, 1));
		table.insert(conn, new Event("old", 2, 100, 1));
		table.insert(conn, new Event("new", 3, 300, 1));
		table.insert(conn, new Event("orphan", 4, 200, 1));
		PreparedStatement delete = conn.prepareStatement(sql);
		// Statements without a placeholder run as they are, and the bound is ignored.
		if(sql.indexOf('?') > 0)	{
			delete.setLong(1, bound);
		}
		delete.executeUpdate();
		// Sorted GUIDs joined by commas, for example new,open,orphan; an empty table gives null.
		ResultSet rs = conn.createStatement().executeQuery("SELECT GROUP_CONCAT(GUID ORDER BY GUID) FROM open_sessions_events");
		rs.next();
		return rs.getString(1);
	}
}
