/*
 * Stores and reads per-host HTTP configuration objects as Java-serialized bytes in the
 * configuration table, one row per host and kind. Each public pair uses a fixed kind string,
 * httpSettings or httpParams, so the two types never overwrite each other. set and get each open
 * their own connection and close it in finally.
 */
package com.melsaro.rum.repository.managdb.dao;

import com.melsaro.rum.engine.common.http.HttpConnectionParams;
import com.melsaro.rum.engine.common.http.TopazHttpSettings;
import com.melsaro.rum.repository.managdb.DBConnectionProperties;
import com.melsaro.rum.repository.managdb.mysqldb.MySQLConnectionCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConfigurationDAO {

	private DBConnectionProperties props;

	/**
	 * Package-private, so instances come from DAOFactory.
	 */
	ConfigurationDAO(DBConnectionProperties props)	{
		this.props = props;
	}

	public boolean setBACHttpSeting(String host, TopazHttpSettings setting) throws Exception {
		return set(host, "httpSettings", setting);
	}

	public TopazHttpSettings getBACHttpSetting(String host) throws Exception {
		return (TopazHttpSettings)get(host, "httpSettings");
	}

	public boolean setBACHttpParams(String host, HttpConnectionParams params) throws Exception {
		return set(host, "httpParams", params);
	}

	public HttpConnectionParams getBACHttpParams(String host) throws Exception {
		return (HttpConnectionParams)get(host, "httpParams");
	}

	private boolean set(String host, String kind, Serializable value) throws Exception {
		// Serialization is done before any connection opens, so a value that fails to serialize
		// never reaches the database.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		MySQLConnectionCreator mcc = new MySQLConnectionCreator(props);
		try {
			// REPLACE removes any row with the same (host, kind) primary key before inserting, so
			// the last set wins.
			PreparedStatement statement = mcc.getConnection().prepareStatement("REPLACE INTO configuration VALUES(?,?,?)");
			statement.setString(1, host);
			statement.setString(2, kind);
			statement.setBytes(3, bytes.toByteArray());
			statement.executeUpdate();
		} finally {
			mcc.closeConnetion();
		}
		// Always true; any failure surfaces as an exception instead.
		return true;
	}

	private Object get(String host, String kind) throws Exception {
		MySQLConnectionCreator mcc = new MySQLConnectionCreator(props);
		try {
			PreparedStatement statement = mcc.getConnection().prepareStatement("SELECT setting FROM configuration WHERE host=? AND kind=?");
			statement.setString(1, host);
			statement.setString(2, kind);
			ResultSet rs = statement.executeQuery();
			// No stored row for this host and kind gives null, and the public getters pass that
			// null through.
			if(!rs.next())	{
				return null;
			}
			return new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1))).readObject();
		} finally {
			mcc.closeConnetion();
		}
	}
}
