/*
 * Creates, drops and secures the MySQL database. createDBSchema first connects to the server alone
 * to create the database, because a connection naming a missing database fails. It then reconnects
 * to that database to create the tables. Every helper opens and closes its own connection.
 */
package com.melsaro.rum.repository.managdb.mysqldb;

import com.melsaro.rum.repository.managdb.DBConnectionProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RUMManageDBImpl {

	/**
	 * IF NOT EXISTS makes a repeated create harmless; the composite primary keys on hosts and
	 * configuration are what the DAOs' REPLACE statements overwrite on.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE IF NOT EXISTS open_sessions_events (GUID VARCHAR(64), eventID INT, sessionStartTime BIGINT, eventTimestamp BIGINT)",
		"CREATE TABLE IF NOT EXISTS sessions (GUID VARCHAR(64), endTime BIGINT)",
		"CREATE TABLE IF NOT EXISTS hosts (hostIP VARCHAR(64), hostName VARCHAR(255), isPrimary BOOLEAN, PRIMARY KEY(hostIP, hostName))",
		"CREATE TABLE IF NOT EXISTS configuration (host VARCHAR(255), kind VARCHAR(32), setting BLOB, PRIMARY KEY(host, kind))"
	};

	public boolean createDBSchema(DBConnectionProperties props) throws SQLException {
		execute(serverOf(props), new String[] {"CREATE DATABASE IF NOT EXISTS `" + props.dbName + "`"});
		return execute(props, TABLES);
	}

	public boolean dropDBSchema(DBConnectionProperties props) throws SQLException {
		// No IF EXISTS, so dropping a missing database throws; the API test recreates the schema
		// after its own drop so that the teardown drop still succeeds.
		return execute(serverOf(props), new String[] {"DROP DATABASE `" + props.dbName + "`"});
	}

	public boolean secureDB(DBConnectionProperties props, String oldUser, String newUser, String newPassword) throws SQLException {
		boolean changed = false;
		MySQLConnectionCreator mcc = new MySQLConnectionCreator(props);
		try {
			Connection conn = mcc.getConnection();
			// An account may exist for several hosts; each host found is renamed and given the new
			// password under that same host.
			PreparedStatement select = conn.prepareStatement("SELECT Host FROM mysql.user WHERE User=?");
			select.setString(1, oldUser);
			ResultSet rs = select.executeQuery();
			PreparedStatement rename = conn.prepareStatement("RENAME USER ?@? TO ?@?");
			PreparedStatement alter = conn.prepareStatement("ALTER USER ?@? IDENTIFIED BY ?");
			while(rs.next())	{
				String host = rs.getString(1);
				rename.setString(1, oldUser);
				rename.setString(2, host);
				rename.setString(3, newUser);
				rename.setString(4, host);
				rename.executeUpdate();
				alter.setString(1, newUser);
				alter.setString(2, host);
				alter.setString(3, newPassword);
				alter.executeUpdate();
				changed = true;
			}
		} finally {
			mcc.closeConnetion();
		}
		// False when oldUser has no account at all, for example on a second call after a rename.
		return changed;
	}

	/** The server without the database, which create and drop work on. */
	private DBConnectionProperties serverOf(DBConnectionProperties props)	{
		return new DBConnectionProperties(props.host, props.port, "", props.user, props.password);
	}

	private boolean execute(DBConnectionProperties props, String[] sql) throws SQLException {
		MySQLConnectionCreator mcc = new MySQLConnectionCreator(props);
		try {
			Statement statement = mcc.getConnection().createStatement();
			// Statements run in array order on one statement; if one fails, the earlier ones stay
			// applied and the exception propagates.
			for(int i = 0; i < sql.length; i++)	{
				statement.executeUpdate(sql[i]);
			}
		} finally {
			mcc.closeConnetion();
		}
		return true;
	}
}
