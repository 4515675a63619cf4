/*
 * Mutable bundle of MySQL server address, database name and credentials, passed by reference to
 * every DAO and connection creator.
 */
package com.melsaro.rum.repository.managdb;

public class DBConnectionProperties {

	public String host;
	public int port;
	public String dbName;
	public String user;
	public String password;

	public DBConnectionProperties(String host, int port, String dbName, String user, String password)	{
		this.host = host;
		this.port = port;
		this.dbName = dbName;
		this.user = user;
		this.password = password;
	}
}
