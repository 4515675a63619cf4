/*
 * Opens one JDBC connection to MySQL lazily and keeps it until closeConnetion, which also clears
 * it so the next getConnection opens a new one.
 */
package com.melsaro.rum.repository.managdb.mysqldb;

import com.melsaro.rum.repository.managdb.DBConnectionProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQLConnectionCreator {

	private DBConnectionProperties props;
	private Connection connection;

	public MySQLConnectionCreator(DBConnectionProperties props)	{
		this.props = props;
	}

	public Connection getConnection() throws SQLException {
		if(null == connection)	{
			connection = DriverManager.getConnection("jdbc:mysql://" + props.host + ":" + props.port + "/" + props.dbName, props.user, props.password);
		}
		return connection;
	}

	public void closeConnetion() throws SQLException {
		if(null != connection)	{
			connection.close();
			connection = null;
		}
	}
}
