/*
 * Keeps the hosts table of installed machines, keyed by IP and name, each with a primary flag.
 * Every method goes through run, which opens a fresh connection, binds the arguments in order and
 * closes the connection in finally.
 */
package com.melsaro.rum.repository.managdb.dao;

import com.melsaro.rum.repository.managdb.DBConnectionProperties;
import com.melsaro.rum.repository.managdb.mysqldb.MySQLConnectionCreator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HostDAO {

	private DBConnectionProperties props;

	HostDAO(DBConnectionProperties props)	{
		this.props = props;
	}

	public boolean installOnHost(String hostIP, String hostName, boolean isPrimery) throws SQLException {
		// REPLACE on the (hostIP, hostName) key means installing the same pair twice leaves one
		// row, so the counts stay right; the result is true whatever the update count.
		run("REPLACE INTO hosts VALUES(?,?,?)", hostIP, hostName, Boolean.valueOf(isPrimery));
		return true;
	}

	public boolean uninstallFromHost(String hostIP, String hostName) throws SQLException {
		// False when no row matched the pair.
		return run("DELETE FROM hosts WHERE hostIP=? AND hostName=?", hostIP, hostName) > 0;
	}

	public boolean isPrimaryHost(String hostIP, String hostName) throws SQLException {
		// The primary key allows at most one matching row, so the count is 0 or 1.
		return run("SELECT COUNT(*) FROM hosts WHERE hostIP=? AND hostName=? AND isPrimary", hostIP, hostName) > 0;
	}

	public int getSecondaryMachinesCount() throws SQLException {
		return run("SELECT COUNT(*) FROM hosts WHERE NOT isPrimary");
	}

	/** Runs sql with params; gives the count a SELECT COUNT(*) reads, or the rows an update changed. */
	private int run(String sql, Object... params) throws SQLException {
		MySQLConnectionCreator mcc = new MySQLConnectionCreator(props);
		try {
			PreparedStatement statement = mcc.getConnection().prepareStatement(sql);
			for(int i = 0; i < params.length; i++)	{
				statement.setObject(i + 1, params[i]);
			}
			// execute returns true when the first result is a result set; COUNT(*) always yields
			// exactly one row, so reading the first row is enough.
			if(statement.execute())	{
				ResultSet rs = statement.getResultSet();
				rs.next();
				return rs.getInt(1);
			}
			return statement.getUpdateCount();
		} finally {
			mcc.closeConnetion();
		}
	}
}
