/*
 * Runs the static RUMInstallationAPI calls against a local MySQL server, creating the test
 * database before every test and dropping it after. The tests cover schema drop and recreate,
 * account renaming, per-host configuration round trips, host registration counts, and password
 * encryption under a temporary folder.
 */
package com.melsaro.rum.repository.managdb;

import static org.junit.Assert.*;

import com.melsaro.rum.engine.common.http.HttpConnectionParams;
import com.melsaro.rum.engine.common.http.TopazHttpSettings;
import com.melsaro.rum.repository.managdb.mysqldb.MySQLConnectionCreator;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class RUMInstallationAPITest {

	static final int MYSQL = RUMInstallationAPI.DB_TYPE_MYSQL;
	static final DBConnectionProperties DB = new DBConnectionProperties("127.0.0.1", 3306, "rum_test_api", "root", "");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void createSchema() throws Exception {
		RUMInstallationAPI.createDBSchema(DB, MYSQL);
	}

	@After
	public void dropSchema() throws Exception {
		RUMInstallationAPI.dropDBSchema(DB, MYSQL);
	}

	@Test
	public void dropDBSchemaRemovesWhatCreateDBSchemaMade() throws Exception {
		assertTrue(RUMInstallationAPI.checkDBConnectivity(DB, MYSQL));
		assertTrue(RUMInstallationAPI.dropDBSchema(DB, MYSQL));
		// With the database gone, a connectivity check that names it fails with SQLException.
		assertThrows(SQLException.class, () -> RUMInstallationAPI.checkDBConnectivity(DB, MYSQL));
		// Recreated so that the @After drop finds a database to drop.
		assertTrue(RUMInstallationAPI.createDBSchema(DB, MYSQL));
	}

	@Test
	public void secureDBRenamesAccountAndSetsPassword() throws Exception {
		MySQLConnectionCreator mcc = new MySQLConnectionCreator(DB);
		Statement admin = mcc.getConnection().createStatement();
		try {
			admin.executeUpdate("CREATE USER 'rum_old'@'%' IDENTIFIED BY 'old'");
			assertTrue(RUMInstallationAPI.secureDB(DB, MYSQL, "rum_old", "rum_new", "s3cret", 0));
			// server gives properties with no database name, so only the account and password are
			// tested.
			assertTrue(RUMInstallationAPI.checkDBConnectivity(server("rum_new", "s3cret"), MYSQL));
			assertThrows(SQLException.class, () -> RUMInstallationAPI.checkDBConnectivity(server("rum_old", "old"), MYSQL));
			// rum_old no longer exists, so nothing is renamed and the call gives false.
			assertFalse(RUMInstallationAPI.secureDB(DB, MYSQL, "rum_old", "rum_other", "x", 0));
		} finally {
			// IF EXISTS because which of the two accounts is left depends on where the test
			// stopped.
			admin.executeUpdate("DROP USER IF EXISTS 'rum_old'@'%', 'rum_new'@'%'");
			mcc.closeConnetion();
		}
	}

	@Test
	public void httpSettingsRoundTripPerHostAndKind() throws Exception {
		TopazHttpSettings settings = new TopazHttpSettings();
		settings.protocol = "http";
		assertTrue(RUMInstallationAPI.setBACHttpSeting(DB, MYSQL, "h1", settings));
		settings.protocol = "https";
		settings.port = 443;
		// The second set on h1 replaces the first, so the read below sees https and 443.
		RUMInstallationAPI.setBACHttpSeting(DB, MYSQL, "h1", settings);
		HttpConnectionParams params = new HttpConnectionParams();
		params.timeout = 5;
		// HttpConnectionParams is passed to setBACHttpSeting too, and the read below gets it back
		// through getBacHttpConnectionParams, apart from the settings for the same host.
		assertTrue(RUMInstallationAPI.setBACHttpSeting(DB, MYSQL, "h1", params));

		TopazHttpSettings read = RUMInstallationAPI.getBACHttpSetting(DB, MYSQL, "h1");
		assertEquals("https", read.protocol);
		assertEquals(443, read.port);
		assertEquals(5, RUMInstallationAPI.getBacHttpConnectionParams(DB, MYSQL, "h1").timeout);
		// No row for h2 gives null, not an exception.
		assertNull(RUMInstallationAPI.getBACHttpSetting(DB, MYSQL, "h2"));
		// Any database type other than MySQL is refused with an exception.
		assertThrows(Exception.class, () -> RUMInstallationAPI.getBACHttpSetting(DB, MYSQL + 1, "h1"));
	}

	@Test
	public void hostsKeepPrimaryFlagAndCountSecondaries() throws Exception {
		assertTrue(RUMInstallationAPI.installOnHost(DB, MYSQL, "127.0.0.1", "main", true));
		RUMInstallationAPI.installOnHost(DB, MYSQL, "127.0.0.2", "second", false);
		RUMInstallationAPI.installOnHost(DB, MYSQL, "127.0.0.3", "third", false);
		// Installing the third host twice still leaves one row, so the secondary count below is 2.
		RUMInstallationAPI.installOnHost(DB, MYSQL, "127.0.0.3", "third", false);
		assertTrue(RUMInstallationAPI.isPrimaryHost(DB, MYSQL, "127.0.0.1", "main"));
		assertFalse(RUMInstallationAPI.isPrimaryHost(DB, MYSQL, "127.0.0.2", "second"));
		assertEquals(2, RUMInstallationAPI.getSecondaryMachinesCount(DB, MYSQL));
		assertTrue(RUMInstallationAPI.uninstallFromHost(DB, MYSQL, "127.0.0.3", "third"));
		assertEquals(1, RUMInstallationAPI.getSecondaryMachinesCount(DB, MYSQL));
		// Removing a pair that was never installed deletes nothing and gives false.
		assertFalse(RUMInstallationAPI.uninstallFromHost(DB, MYSQL, "127.0.0.9", "unknown"));
	}

	@Test
	public void dbPasswordEncryptsWithOpaqueFileUnderRoot() throws Exception {
		String root = folder.getRoot().getPath();
		String encrypted = RUMInstallationAPI.encryptDBPassword("secret", root);
		assertNotEquals("secret", encrypted);
		// The key file is created under root at this fixed relative path.
		assertTrue(new File(root, "EJBContainer/server/mercury/conf/db.password").isFile());
		// decrypt is given root with a trailing separator.
		assertEquals("secret", RUMInstallationAPI.decryptDBPassword(encrypted, root + "/"));
		RUMInstallationAPI.encryptDBPassword("secret", root + "/other");
		// A text made under root does not decrypt with the key under root/other.
		assertThrows(Exception.class, () -> RUMInstallationAPI.decryptDBPassword(encrypted, root + "/other"));
		// Both an empty root and a null password are expected to throw.
		assertThrows(Exception.class, () -> RUMInstallationAPI.encryptDBPassword("secret", ""));
		assertThrows(Exception.class, () -> RUMInstallationAPI.encryptDBPassword(null, root));
	}

	private static DBConnectionProperties server(String user, String password)	{
		return new DBConnectionProperties("127.0.0.1", 3306, "", user, password);
	}
}
