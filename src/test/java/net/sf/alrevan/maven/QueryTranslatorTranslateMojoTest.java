/*
 * Runs the translate mojo against an embedded Derby database and checks what it writes under the
 * project's build directory. setUp builds a minimal MavenProject whose build directory is
 * target/test and configures the mojo with driver, URL, dictionary and the test entity package.
 * Each test then calls execute and reads back either the serialized result through Serializer or
 * the plain-text reports. tearDown shuts down CoreFactory so its shared state does not carry into
 * the next test.
 */
package net.sf.alrevan.maven;

import static org.fest.assertions.Assertions.assertThat;
import static org.fest.assertions.Fail.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.core.Serializer;
import net.sf.alrevan.jpa.failentities.TableFail;
import net.sf.alrevan.jpa.testentities.TableA;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.maven.model.Build;
import org.apache.maven.monitor.logging.DefaultLog;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.logging.Logger;
import org.codehaus.plexus.logging.console.ConsoleLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueryTranslatorTranslateMojoTest {

	private QueryTranslatorTranslateMojo mojo = null;

	private MavenProject project = null;

	private File outputDir = null;

	@Before
	public void setUp() throws Exception {
		outputDir = new File("target/test");
		if (!outputDir.exists()) {
			// mkdir creates only the last path element, so target must already exist.
			outputDir.mkdir();
		}
		project = new MavenProject();
		project.setLogger(new ConsoleLogger(Logger.LEVEL_FATAL, "junit"));
		project.setBuild(new Build());
		// The tests look for output under this directory plus querytranslator.
		project.getBuild().setDirectory(outputDir.getAbsolutePath());
		System.out.println("OutputDir = " + project.getBuild().getDirectory());

		mojo = new QueryTranslatorTranslateMojo();
		mojo.setProject(project);
		mojo.setLog(new DefaultLog(new ConsoleLogger(Logger.LEVEL_DEBUG, "junit")));
		mojo.setDictionary("derby");
		mojo.setDriverName("org.apache.derby.jdbc.EmbeddedDriver");
		mojo.setUrl("jdbc:derby:db/test/derby;create=true;databaseName=junit_Derby");
		// Only TableA's package is scanned; testExecuteAgainWithOtherPackages swaps it for
		// another.
		mojo
				.getPackageNames()
				.add(TableA.class.getPackage().getName());
	}

	@After
	public void tearDown() throws Exception {
		CoreFactory.shutdown();
		if (outputDir.exists()) {
			outputDir.delete();
		}
	}

	/**
	 * Test method for
	 * {@link net.sf.alrevan.maven.QueryTranslatorTranslateMojo#execute()}.
	 *
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws MojoFailureException
	 * @throws MojoExecutionException
	 */
	@Test
	public void testExecute() throws MojoExecutionException,
			MojoFailureException, ClassNotFoundException, IOException {
		mojo.execute();

		File outputSer = new File(project.getBuild().getDirectory()
				+ "/querytranslator/output.ser");
		assertThat(outputSer).isNotNull().exists();

		// Reads the result back using the same project the mojo was given.
		Serializer s = new Serializer(project);
		ResultVO r = s.deserialize();
		assertThat(r).isNotNull();
		Collection<PackageVO> packages = r.getPackages();
		// Expected counts: 3 packages, the first with 3 entities, whose first entity has 4
		// queries; each "first" depends on the collections' iteration order.
		assertThat(packages).isNotNull().isNotEmpty().hasSize(3);
		Collection<EntityVO> entities = r.getPackages().iterator().next().getEntities();
		assertThat(entities).isNotNull().isNotEmpty().hasSize(3);
		Collection<QueryVO> queries = entities.iterator().next().getQueries();
		assertThat(queries).isNotNull().isNotEmpty().hasSize(4);
		QueryVO query =queries.iterator().next();
		assertThat(query).isNotNull();

		assertThat(query.getSQLQuery()).isNotNull()
				.isNotEmpty();
	}

	@Test
	public void testExecuteAgainWithOtherPackages() throws Exception {
		mojo.execute();
		mojo.getPackageNames().clear();
		mojo.getPackageNames().add(TableFail.class.getPackage().getName());
		// The second run's result replaces the first, so only the failing-entities package
		// remains.
		mojo.execute();

		Collection<PackageVO> packages = new Serializer(project).deserialize().getPackages();
		assertThat(packages).hasSize(1);
		assertThat(packages.iterator().next().getName()).isEqualTo(TableFail.class.getPackage().getName());
	}

	@Test
	public void testExecuteTextOutputs() throws Exception {
		// Each report type added here yields a file named after it with a .txt suffix under
		// querytranslator, read back below.
		mojo.getReportTypes().add("sql");
		mojo.getReportTypes().add("jpql");
		mojo.execute();

		String sql = read("sql.txt");
		String jpql = read("jpql.txt");
		// CrossTable's four queries and the three of the subpackage, in the order of the result
		assertThat(sql.split("@\r\n")).hasSize(7);
		// SQL statements end with @ and CRLF while JPQL lines end with CRLF alone, so both splits
		// give the same seven entries.
		assertThat(sql).startsWith("SELECT ").endsWith("@\r\n");
		assertThat(jpql.split("\r\n")).hasSize(7);
		assertThat(jpql).startsWith("select ent from CrossTable ent where ent.a.id = :id\r\n");
	}

	private String read(String fileName) throws IOException {
		File file = new File(project.getBuild().getDirectory() + "/querytranslator/" + fileName);
		// Bytes are decoded with the platform default charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void testExecuteMissingDriver() throws MojoFailureException {
		mojo.setDriverName("org.example.MissingDriver");
		try {
			mojo.execute();
			// fail throws an AssertionError, which the catch below does not intercept, so reaching
			// this line fails the test.
			fail("Expected an exception due to the missing driver");
		} catch (MojoExecutionException e) {
			// Nothing was scanned, so no entity names reached the shared properties.
			assertThat(CoreFactory.getProperties().getFqns()).isEmpty();
		}
	}

}
