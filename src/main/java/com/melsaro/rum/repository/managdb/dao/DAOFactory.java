/*
 * Checks the database type once and hands out DAOs that share its connection properties.
 */
package com.melsaro.rum.repository.managdb.dao;

import com.melsaro.rum.repository.managdb.DBConnectionProperties;
import com.melsaro.rum.repository.managdb.RUMInstallationAPI;

public class DAOFactory {

	private DBConnectionProperties props;

	private DAOFactory(DBConnectionProperties props)	{
		this.props = props;
	}

	public static DAOFactory getDAOFactory(int dbType, DBConnectionProperties props) throws Exception {
		// Only MySQL is accepted; any other type throws here before a connection is tried, as the
		// API test checks with MYSQL + 1.
		if(dbType != RUMInstallationAPI.DB_TYPE_MYSQL)	{
			throw new Exception("Unsupported DB type: " + dbType);
		}
		return new DAOFactory(props);
	}

	/**
	 * Each call makes a new DAO holding the same props reference.
	 */
	public ConfigurationDAO getConfigurationDAO()	{
		return new ConfigurationDAO(props);
	}

	public HostDAO getHostDAO()	{
		return new HostDAO(props);
	}
}
