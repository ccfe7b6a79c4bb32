/*
 * Checks that the validate mojo accepts a package whose JPQL is valid and rejects the
 * failing-entities package with a MojoFailureException carrying a fixed message. Each test starts
 * from an emptied package list and adds exactly one package, and CoreFactory is shut down after
 * each test.
 */
package net.sf.alrevan.maven;

import static org.fest.assertions.Assertions.assertThat;
import static org.fest.assertions.Fail.fail;

import java.sql.SQLException;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.jpa.failentities.TableFail;
import net.sf.alrevan.jpa.testentities.subpackage.RefA;

import org.apache.maven.monitor.logging.DefaultLog;
import org.apache.maven.plugin.MojoFailureException;
import org.codehaus.plexus.logging.Logger;
import org.codehaus.plexus.logging.console.ConsoleLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueryTranslatorValidateMojoTest {

	private QueryTranslatorValidateMojo mojo = null;

	@Before
	public void setUp() throws Exception {
		mojo = new QueryTranslatorValidateMojo();
		mojo.setLog(new DefaultLog(new ConsoleLogger(Logger.LEVEL_FATAL,"junit")));
		mojo.getPackageNames().clear();
	}

	@After
	public void tearDown() throws SQLException {
		CoreFactory.shutdown();
	}

	/**
	 * Test method for {@link net.sf.alrevan.maven.QueryTranslatorValidateMojo#execute()}.
	 */
	@Test
	public void testExecuteSuccess() throws Exception {
		mojo.getPackageNames().add(RefA.class.getPackage().getName());
		// Passes as long as execute throws nothing.
		mojo.execute();
	}
	
	@Test
	public void testExecuteError() throws Exception {
		mojo.getPackageNames().add(TableFail.class.getPackage().getName());
		try {
			mojo.execute();
			fail("Expected an exception due to invalid JPQL queries");
		} catch (MojoFailureException e) {
			// The message is matched exactly, so rewording the mojo's error breaks this test.
			assertThat(e.getMessage()).isEqualTo("Some JPQL queries could not be validated");
		}
	}

}
