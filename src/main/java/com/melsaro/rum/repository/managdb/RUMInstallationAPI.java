package com.melsaro.rum.repository.managdb;

import com.melsaro.rum.engine.common.http.HttpConnectionParams;
import com.melsaro.rum.engine.common.http.TopazHttpSettings;
import com.melsaro.rum.engine.tools.security.jaas.JaasSecurityUtil;
import com.melsaro.rum.repository.managdb.dao.ConfigurationDAO;
import com.melsaro.rum.repository.managdb.dao.DAOFactory;
import com.melsaro.rum.repository.managdb.dao.HostDAO;
import com.melsaro.rum.repository.managdb.mysqldb.MySQLConnectionCreator;
import com.melsaro.rum.repository.managdb.mysqldb.RUMManageDBImpl;

import java.sql.SQLException;

/**
 * This class is used for performing RUM tasks that are supposed to run only once during installation/uninstallation.
 * Example: create DB Schema
 */
public class RUMInstallationAPI {
	/**
	 * The only type constant here; every method taking dbType either ignores it or hands it to
	 * DAOFactory.
	 */
	public static final int DB_TYPE_MYSQL = 1;


	/**
	 * Relative to the installation root and ends in a slash, matching the separator added to the
	 * root before joining.
	 */
	static final String JBOSS_CONF_PATH_UNDER_RUM = "EJBContainer/server/mercury/conf/"; 
	static final String DB_PASS_OPAQUE_FILE_NAME = "db.password";
	
	
	/** INSTALLATION METHODS **/

	public static boolean createDBSchema(DBConnectionProperties dbConnectionProperties, int dbType)  throws Exception{
		// dbType is ignored; the MySQL implementation is always used.
		RUMManageDBImpl imp = new RUMManageDBImpl();
		return imp.createDBSchema(dbConnectionProperties);
	}
	
	public static boolean dropDBSchema(DBConnectionProperties dbConnectionProperties, int dbType)  throws Exception{
		RUMManageDBImpl imp = new RUMManageDBImpl();
		return imp.dropDBSchema(dbConnectionProperties);
	}
		
	public static boolean secureDB(DBConnectionProperties dbConnectionProperties, int dbType, String oldUser, String newUser, String newPassword, int dbVersion)  throws Exception{
		// dbType and dbVersion are ignored; only the connection properties and user details are
		// passed on.
		RUMManageDBImpl imp = new RUMManageDBImpl();
		return imp.secureDB(dbConnectionProperties, oldUser, newUser, newPassword);
	}
	
	
	public static boolean setBACHttpSeting(DBConnectionProperties dbConnectionProperties, int dbType, String host, TopazHttpSettings setting) throws Exception{
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		ConfigurationDAO confDAO = dao.getConfigurationDAO();
		return confDAO.setBACHttpSeting(host, setting);
	}
	
	public static TopazHttpSettings getBACHttpSetting(DBConnectionProperties dbConnectionProperties, int dbType, String host) throws Exception {
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		ConfigurationDAO confDAO = dao.getConfigurationDAO();
		return confDAO.getBACHttpSetting(host);
	}
	
	
	public static HttpConnectionParams getBacHttpConnectionParams(DBConnectionProperties dbConnectionProperties, int dbType, String host) throws Exception {
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		ConfigurationDAO confDAO = dao.getConfigurationDAO();
		return confDAO.getBACHttpParams(host);		
	}

	/**
	 * Overload of the method above; this one stores HttpConnectionParams for the host instead of
	 * TopazHttpSettings.
	 */
	public static boolean setBACHttpSeting(DBConnectionProperties dbConnectionProperties, int dbType, String host, HttpConnectionParams params) throws Exception {
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		ConfigurationDAO confDAO = dao.getConfigurationDAO();
		return confDAO.setBACHttpParams(host, params);
	}
	
	/** HOSTS METHODS **/
	
	public static boolean installOnHost(DBConnectionProperties dbConnectionProperties, int dbType, String hostIP, String hostName, boolean isPrimery) throws Exception{
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		HostDAO hostDAO = dao.getHostDAO();
		
		return hostDAO.installOnHost(hostIP, hostName, isPrimery);
	}
	
	
	public static boolean uninstallFromHost(DBConnectionProperties dbConnectionProperties, int dbType, String hostIP, String hostName) throws Exception{
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		HostDAO hostDAO = dao.getHostDAO();
		
		return hostDAO.uninstallFromHost(hostIP, hostName);
	}
	
	public static boolean isPrimaryHost(DBConnectionProperties dbConnectionProperties, int dbType, String hostIP, String hostName) throws Exception{
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		HostDAO hostDAO = dao.getHostDAO();
		
		return hostDAO.isPrimaryHost(hostIP, hostName);
	}
	
	public static int getSecondaryMachinesCount(DBConnectionProperties dbConnectionProperties, int dbType) throws Exception{
		DAOFactory dao = DAOFactory.getDAOFactory(dbType, dbConnectionProperties);
		HostDAO hostDAO = dao.getHostDAO();
		
		return hostDAO.getSecondaryMachinesCount();
	}
	
	

	/**
	 * Tests the DB connectivity using the passed parameters.
	 * 
	 * @param dbConnectionProperties
	 * @param dbType not used; a MySQL connection is always tried
	 * 
	 * @return true if successful, false otherwise.
	 * 
	 * @throws SQLException In case something is wrong with the DB as can be stated by the content of the exception.
	 */
	public static final boolean checkDBConnectivity(DBConnectionProperties dbConnectionProperties, int dbType) throws SQLException{
		boolean connectivity = false;
		// Stays null if the constructor throws, which the finally block checks before closing.
		MySQLConnectionCreator mcc = null;
		
		try {
			mcc = new MySQLConnectionCreator(dbConnectionProperties);
			// Only a non-null connection counts as success; an SQLException from connecting
			// reaches the caller instead of becoming false.
			if(mcc.getConnection() != null){
				connectivity = true;
			}
		} finally{
			// Closes the test connection on both success and failure.
			if(null != mcc){
				mcc.closeConnetion();
			}
		}
		
		return connectivity;
	}
	
	
	
	/**
	 * Encrypts the DB password using the opaque file called db.password.
	 * 
	 * @param password 
	 * 			The db password to encrypt.
	 * @param rumInstallationRootDir
	 * 			The root dir where RUM is installed like D:\topaz or D:\RUM
	 * 
	 * @throws Exception
	 * 			In case of any error in the encryption process or input parameters.
	 */
	public static final String encryptDBPassword(String password, String rumInstallationRootDir) throws Exception{
		String fullPath = null;
		
		//testing input params
		if(null == rumInstallationRootDir || rumInstallationRootDir.length() == 0){
			throw new Exception("rumInstallationRootDir must have a value");
		}
		
		// Only null is rejected; an empty password is passed on to be encrypted.
		if(null == password){
			throw new Exception("Password parameter can\ufffdt be null");
		}
		
		// Appending slash if missing in the topazRootDir
		if(!rumInstallationRootDir.endsWith("\\") && ! rumInstallationRootDir.endsWith("/"))	{
			rumInstallationRootDir += "/";
		}
		
		fullPath = rumInstallationRootDir + JBOSS_CONF_PATH_UNDER_RUM;
		return JaasSecurityUtil.createSecurePass(password, fullPath , DB_PASS_OPAQUE_FILE_NAME);
	}
	
	
	/**
	 * Decrypts the encrypted DB password using the opaque file called db.password
	 * 
	 * @param rumInstallationRootDir
	 * 			The root dir where RUM is installed like D:\topaz or D:\RUM
	 * @return 
	 * 			The decrypted password.
	 * 
	 * @throws Exception
	 * 			In case of any error in the decryption process or input parameters.
	 */
	public static final String decryptDBPassword(String encryptedPassword, String rumInstallationRootDir) throws Exception{
		String fullPath = null;
		
		//testing input params
		if(null == rumInstallationRootDir || rumInstallationRootDir.length() == 0){
			throw new Exception("rumInstallationRootDir must have a value");
		}
		
		// Same checks and path building as encryptDBPassword, so both use the same opaque file for
		// the same root.
		if(null == encryptedPassword){
			throw new Exception("EncryptedPassword parameter can\ufffdt be null");
		}
		
		// Appending slash if missing in the topazRootDir
		if(!rumInstallationRootDir.endsWith("\\") &&
			! rumInstallationRootDir.endsWith("/"))	{
			rumInstallationRootDir += "/";
		}
		
		fullPath = rumInstallationRootDir + JBOSS_CONF_PATH_UNDER_RUM;
		return JaasSecurityUtil.decryptSecurePass(encryptedPassword, fullPath , DB_PASS_OPAQUE_FILE_NAME);
	}
}
