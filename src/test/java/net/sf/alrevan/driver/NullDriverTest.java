/*
 * Checks NullDriver's URL handling by calling connect directly: an H2 URL gives null, while a
 * jdbc:tmp URL gives a connection. The ignored test instead loads the driver class and connects
 * through DriverManager.
 */
package net.sf.alrevan.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.fest.assertions.Assertions;
import org.junit.After;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class NullDriverTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	@Ignore
	public void testConnect() throws SQLException, ClassNotFoundException {
		Class.forName(NullDriver.class.getName());
		Connection c1 = DriverManager.getConnection("jdbc:tmp/tmp");
		Assertions.assertThat(c1).isNotNull();
	}

	@Test
	public void testConnectOtherUrl() throws SQLException {
		// Other drivers' URLs are left to them, as Driver.connect requires.
		Assertions.assertThat(new NullDriver().connect("jdbc:h2:db/test/h2/junit_H2", new Properties())).isNull();
		// A trailing semicolon after jdbc:tmp/tmp is still accepted as this driver's URL.
		Assertions.assertThat(new NullDriver().connect("jdbc:tmp/tmp;", new Properties())).isNotNull();
	}

}
