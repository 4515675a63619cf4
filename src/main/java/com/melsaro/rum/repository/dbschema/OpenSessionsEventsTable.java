/*
 * Defines the open_sessions_events table, which stores one row per event with its session GUID,
 * event id, session start time and timestamp. The constructor sets the inherited table name and
 * SQL fragments. The parameter-binding methods fill the insert from an Event and the select by a
 * GUID. The row mapper turns each selected row into an OpenSessionEvent. The three delete
 * statements purge rows by their session's end time or by start time.
 */
package com.melsaro.rum.repository.dbschema;

import com.melsaro.rum.engine.common.log.LogFactory;
import com.melsaro.rum.engine.common.sharedobjects.messages.Event;
import com.melsaro.rum.repository.dataaccesslayer.beans.dataobject.OpenSessionEvent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class OpenSessionsEventsTable extends BasicTable {
	

	public static final String EVENT_ID                      = "eventID";
	public static final String GUID                      = "GUID";

	private static Category log = LogFactory.getEasyLog(OpenSessionsEventsTable.class);

	public static final String SQL_DELETE_OPEN_SESSIONS_EVENTS =    "DELETE FROM open_sessions_events\n" +
																"WHERE open_sessions_events.GUID IN (\n" +
																"SELECT sessions.GUID FROM sessions WHERE sessions.endTime=0\n)";

	/**
	 * The single ? takes a cutoff time, and endTime!=0 keeps sessions with endTime 0 out of this
	 * purge.
	 */
	public static final String SQL_DELETE_CLOSED_SESSIONS_EVENTS =    "DELETE FROM open_sessions_events\n" +
																"WHERE open_sessions_events.GUID IN (\n" +
																"SELECT sessions.GUID FROM sessions WHERE sessions.endTime<? and sessions.endTime!=0\n)";

	public static final String SQL_DELETE_OBSOLETE_SESSIONS_EVENTS = "DELETE FROM open_sessions_events WHERE sessionStartTime <= ?";

	public OpenSessionsEventsTable()    {
	
		NAME = "open_sessions_events";
	
		CURRENT_TABLE_NAME = NAME;
	
		SQL_INSERT = " values(?,?,?,?)";
		// The select filters on GUID, which setSelectStatementParameters binds as parameter 1.
		SQL_SELECT_WHERE = " WHERE " + GUID   +  "=? ";
		SQL_SELECT_WHAT = "SELECT " + EVENT_ID + "  ";
	}
	
	public void setSelectStatementParameters(Object data, PreparedStatement statement) throws SQLException {
		int i = 1;
	
		String guid = (String)data;
		statement.setString(i++, guid);
	
	}	
	
	/**
	 * Only column 1 is read, since SQL_SELECT_WHAT selects eventID alone.
	 */
	public Object getBaseDataObjFromResultSet(ResultSet rs) throws SQLException {
		
		OpenSessionEvent event = new OpenSessionEvent();
		event.eventID = rs.getInt(1);
	  
		return event;
	}



	/**
	 * The four bindings follow SQL_INSERT's placeholders in order: GUID, event id, session start
	 * time, timestamp.
	 */
	public void setInsertStatementParameters(Object obj, PreparedStatement statement)  throws SQLException {
		
		Event ev = (Event)obj;
		
		statement.setString(1, ev.getSessionApplicationGUID());
		statement.setInt(2, ev.getEventId());

		long sessionStartTime = ev.getSessionStartTime();
		// A start time of zero or less is replaced by the current time, so
		// SQL_DELETE_OBSOLETE_SESSIONS_EVENTS purges the row by insertion time.
		if(sessionStartTime < 1)	{
			sessionStartTime = System.currentTimeMillis();
			if(log.isDebugEnabled())	{
				log.debug("Event doesn\ufffdt contain a valid session start time, setting it to currentTimeMillis()");
			}
		}
		statement.setLong(3, sessionStartTime);

		long timeStamp = ev.getEventTimestamp();
		if(timeStamp < 1)	{
			timeStamp = System.currentTimeMillis();
			if(log.isDebugEnabled())	{
				log.debug("Event doesn\ufffdt contain a valid EventTimestamp, setting it to currentTimeMillis()");
			}
		}

		statement.setLong(4, timeStamp);
	}

}
