/*
 * Row object holding one event id, as select returns them for a GUID.
 */
package com.melsaro.rum.repository.dataaccesslayer.beans.dataobject;

public class OpenSessionEvent {

	public int eventID;
}
