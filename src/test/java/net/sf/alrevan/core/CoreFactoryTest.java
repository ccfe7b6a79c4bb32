/*
 * Checks that CoreFactory, configured through its static properties with an H2 URL, driver and one
 * extra entity package, hands out an OpenJPA entity manager with empty user name, empty password
 * and a live connection, and that shutdown leaves no cached queries.
 */
package net.sf.alrevan.core;

import java.sql.SQLException;

import javax.persistence.EntityManager;

import org.apache.openjpa.persistence.EntityManagerImpl;
import org.fest.assertions.Assertions;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class CoreFactoryTest
{

	@Before
	public void setUp() throws Exception
	{
		CoreFactory.getProperties().setUrl("jdbc:h2:db/test/h2/junit_H2");
		CoreFactory.getProperties().setDriverName("org.h2.Driver");
		// add appends to the list returned by getProperties, so package names put there by earlier
		// setup calls stay unless something clears them.
		CoreFactory.getProperties().getPackageNames().add("net.sf.alrevan.jpa.testentities.subpackage");
	}

	@Ignore
	@Test
	public void testGetEntityManager() throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
	{
		EntityManager em = CoreFactory.getEntityManager();
		// The cast assumes OpenJPA is the provider; the credentials must be empty strings rather
		// than null, since none are set here.
		Assertions.assertThat(((EntityManagerImpl)em).getConnectionUserName()).isNotNull().isEmpty();
		Assertions.assertThat(((EntityManagerImpl)em).getConnectionPassword()).isNotNull().isEmpty();
		Assertions.assertThat(((EntityManagerImpl)em).getConnection()).isNotNull();

		CoreFactory.shutdown();

		Assertions.assertThat(CoreFactory.getQueries()).isEmpty();
	}
}
