/*
 * Translates JPQL to SQL through JPATransformer against three embedded databases, H2, Derby and
 * HSQLDB, and checks the generated SQL text. setUp finds every entity under the testentities root
 * and registers each fully qualified class name in CoreFactory's properties before any test picks
 * a database. Each test then sets URL, credentials, driver and dictionary through one of the setup
 * helpers before transforming, and tearDown shuts the factory down. Only the H2 tests consult
 * VersionSupport and return early when it reports the setup as unsupported.
 */
package net.sf.alrevan.jpa;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.jpa.testentities.CrossTable;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.test.VersionSupport;

import org.fest.assertions.Assertions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JPATransformerTest {

	Set<String> packageNames = null;

	Set<PackageVO> packages = null;

	@Before
	public void setUp() throws Exception {
		packageNames = new TreeSet<String>();
		packageNames.add(CrossTable.class.getPackage().getName());
		packages = EntityFinder.findAllEntities(packageNames);

		for (PackageVO packageVO : packages) {
			Collection<EntityVO> e = packageVO.getEntities();
			for (EntityVO entityVO : e) {
				// Joins package and simple entity name, e.g. net.sf.alrevan.jpa.testentities and
				// CrossTable give net.sf.alrevan.jpa.testentities.CrossTable.
				CoreFactory.getProperties().getFqns().add(
						packageVO.getName() + "." + entityVO.getName());
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		// Each test switches database settings, so the factory is shut down after every test
		// rather than once per class.
		CoreFactory.shutdown();
	}

	private void setupH2() {
		CoreFactory.getProperties().setUrl("jdbc:h2:db/test/h2/junit_H2");
		CoreFactory.getProperties().setUsername("");
		CoreFactory.getProperties().setPassword("");
		CoreFactory.getProperties().setDriverName("org.h2.Driver");
		// The dictionary is set alongside the driver; each helper pairs h2, derby or hsql with its
		// own URL.
		CoreFactory.getProperties().setDictionary("h2");
	}

	private void setupDerby() {
		CoreFactory
		.getProperties()
		.setUrl(
				"jdbc:derby:db/test/derby;create=true;databaseName=junit_Derby");
		CoreFactory.getProperties().setUsername("");
		CoreFactory.getProperties().setPassword("");
		CoreFactory.getProperties().setDriverName(
				"org.apache.derby.jdbc.EmbeddedDriver");
		CoreFactory.getProperties().setDictionary("derby");
	}

	private void setupHSQL() {
		CoreFactory.getProperties().setUrl(
				"jdbc:hsqldb:file:db/test/hsql/junit_HSQL;shutdown=true");
		// HSQLDB gets user sa with an empty password, whereas H2 and Derby get empty strings for
		// both.
		CoreFactory.getProperties().setUsername("sa");
		CoreFactory.getProperties().setPassword("");
		CoreFactory.getProperties().setDriverName("org.hsqldb.jdbcDriver");
		CoreFactory.getProperties().setDictionary("hsql");
	}

	@Test
	public void testCase() throws ClassNotFoundException,
	InstantiationException, IllegalAccessException, SQLException {
		setupH2();
		// When VersionSupport rejects the setup, the test returns and passes without checking
		// anything.
		if (VersionSupport.isNotSupported(CoreFactory.getProperties())) {
			return;
		}

		JPATransformer.transformAllQueries(packages);
		// Only the first query of the first entity in the first package is checked for generated
		// SQL.
		Assertions
		.assertThat(
				packages.iterator().next().getEntities().get(0)
				.getQueries().iterator().next()
				.getSQLQuery()).isNotNull().isNotEmpty();

	}

	@Test
	public void testSimpleSelectH2() throws Exception {
		setupH2();
		if (VersionSupport.isNotSupported(CoreFactory.getProperties())) {
			return;
		}

		QueryVO q = new QueryVO("name",
		"select ent from TableA ent");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		Assertions.assertThat(q.getSQLQuery()).isNotNull().isNotEmpty()
		.hasSize(1);

		// A single transform must leave exactly one entry in CoreFactory.getQueries(), so queries
		// from earlier tests must not survive tearDown.
		Assertions.assertThat(CoreFactory.getQueries()).isNotEmpty()
		.hasSize(1);

		Assertions
		.assertThat(q.getSQLQuery().iterator().next())
		.isEqualToIgnoringCase(
		"SELECT t0.ID, t0.AGE, t0.COMMENT, t0.FAV, t0.NAME, t0.SURNAME FROM TABLE_A t0");

	}

	@Test
	public void testWithParamH2() throws Exception {
		setupH2();
		if (VersionSupport.isNotSupported(CoreFactory.getProperties())) {
			return;
		}

		QueryVO q = new QueryVO("name",
		"select ent from TableA ent where ent.id = :id");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		Assertions.assertThat(q.getSQLQuery()).isNotNull().isNotEmpty()
		.hasSize(1);

		Assertions.assertThat(CoreFactory.getQueries()).isNotEmpty()
		.hasSize(1);
		// The named parameter :id becomes a positional ? in the SQL. The comparison ignores case,
		// which lets the lower-case "where" match.
		Assertions
		.assertThat(q.getSQLQuery().iterator().next())
		.isEqualToIgnoringCase(
		"SELECT t0.ID, t0.AGE, t0.COMMENT, t0.FAV, t0.NAME, t0.SURNAME FROM TABLE_A t0 where (t0.ID = ?)");

	}

	@Test
	public void testSimpleSelectDerby() throws Exception {
		// Unlike the H2 tests, the Derby and HSQL tests skip the VersionSupport check.
		setupDerby();
		QueryVO q = new QueryVO("name",
		"select ent from TableA ent");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		Assertions.assertThat(q.getSQLQuery()).isNotNull().isNotEmpty()
		.hasSize(1);
		Assertions.assertThat(CoreFactory.getQueries()).isNotEmpty()
		.hasSize(1);
		Assertions
		.assertThat(q.getSQLQuery().iterator().next())
		.isEqualToIgnoringCase(
		"SELECT t0.ID, t0.AGE, t0.COMMENT, t0.FAV, t0.NAME, t0.SURNAME FROM TABLE_A t0");

	}

	@Test
	public void testWithParamDerby() throws Exception {
		setupDerby();

		QueryVO q = new QueryVO("name",
		"select ent from TableA ent where ent.id = :id");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		Assertions.assertThat(q.getSQLQuery()).isNotNull().isNotEmpty()
		.hasSize(1);
		Assertions.assertThat(CoreFactory.getQueries()).isNotEmpty()
		.hasSize(1);
		Assertions
		.assertThat(q.getSQLQuery().iterator().next())
		.isEqualToIgnoringCase(
		"SELECT t0.ID, t0.AGE, t0.COMMENT, t0.FAV, t0.NAME, t0.SURNAME FROM TABLE_A t0 where (t0.ID = ?)");

	}

	@Test
	public void testFailedUpdateRolledBackDerby() throws Exception {
		setupDerby();
		// The relation parameter gets a placeholder of the wrong type, so this update fails.
		QueryVO failing = new QueryVO("failing", "update CrossTable ent set ent.a = :a");
		JPATransformer.transform(failing);
		Assertions.assertThat(failing.getError()).isNotNull();

		// The delete must still translate without error, so the failure in the first transform
		// cannot leave state that breaks the next one.
		QueryVO q = new QueryVO("name", "delete from TableA ent where ent.id = :id");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		// A bulk delete also yields exactly one SQL statement.
		Assertions.assertThat(q.getSQLQuery()).hasSize(1);
	}

	@Test
	public void testSimpleSelectHSQL() throws Exception {
		setupHSQL();
		QueryVO q = new QueryVO("name",
		"select ent from TableA ent");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		Assertions.assertThat(q.getSQLQuery()).isNotNull().isNotEmpty()
		.hasSize(1);
		Assertions.assertThat(CoreFactory.getQueries()).isNotEmpty()
		.hasSize(1);
		Assertions
		.assertThat(q.getSQLQuery().iterator().next())
		.isEqualToIgnoringCase(
		"SELECT t0.ID, t0.AGE, t0.COMMENT, t0.FAV, t0.NAME, t0.SURNAME FROM TABLE_A t0");

	}

	@Test
	public void testWithParamHSQL() throws Exception {
		setupHSQL();

		QueryVO q = new QueryVO("name",
		"select ent from TableA ent where ent.id = :id");
		JPATransformer.transform(q);
		Assertions.assertThat(q.getError()).isNull();
		Assertions.assertThat(q.getSQLQuery()).isNotNull().isNotEmpty()
		.hasSize(1);
		Assertions.assertThat(CoreFactory.getQueries()).isNotEmpty()
		.hasSize(1);
		Assertions
		.assertThat(q.getSQLQuery().iterator().next())
		.isEqualToIgnoringCase(
		"SELECT t0.ID, t0.AGE, t0.COMMENT, t0.FAV, t0.NAME, t0.SURNAME FROM TABLE_A t0 where (t0.ID = ?)");

	}

}
