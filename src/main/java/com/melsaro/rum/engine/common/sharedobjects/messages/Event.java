/*
 * Immutable record of one session event: the constructor sets every value and there are no
 * setters, so the values can only be read back. The tests insert such events into the
 * open_sessions_events table and read their ids back.
 */
package com.melsaro.rum.engine.common.sharedobjects.messages;

public class Event {

	private String sessionApplicationGUID;
	private int eventId;
	private long sessionStartTime;
	private long eventTimestamp;

	public Event(String sessionApplicationGUID, int eventId, long sessionStartTime, long eventTimestamp)	{
		this.sessionApplicationGUID = sessionApplicationGUID;
		this.eventId = eventId;
		this.sessionStartTime = sessionStartTime;
		this.eventTimestamp = eventTimestamp;
	}

	public String getSessionApplicationGUID()	{
		return sessionApplicationGUID;
	}

	public int getEventId()	{
		return eventId;
	}

	public long getSessionStartTime()	{
		return sessionStartTime;
	}

	public long getEventTimestamp()	{
		return eventTimestamp;
	}
}
