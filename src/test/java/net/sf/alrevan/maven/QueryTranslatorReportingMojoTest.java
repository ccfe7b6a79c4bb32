/*
 * Checks that the reporting mojo renders a result serialized for the project, with translated SQL
 * and faulty queries each in their own section, and that it renders nothing when nothing was
 * serialized.
 */
package net.sf.alrevan.maven;

import static org.fest.assertions.Assertions.assertThat;

import java.io.File;
import java.io.StringWriter;
import java.util.Locale;

import net.sf.alrevan.core.Serializer;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.maven.doxia.sink.Sink;
import org.apache.maven.doxia.sink.XhtmlBaseSink;
import org.apache.maven.model.Build;
import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Test;

public class QueryTranslatorReportingMojoTest {

	private QueryTranslatorReportingMojo mojo = null;

	private StringWriter writer = null;

	private Sink sink = null;

	@Before
	public void setUp() throws Exception {
		// A fresh mojo, writer and sink for each test, so HTML from one test does not reach
		// another test's assertions.
		mojo = new QueryTranslatorReportingMojo();
		writer = new StringWriter();
		sink = new XhtmlBaseSink(writer);
	}

	/**
	 * Builds a bare project whose only setting is its build directory, made absolute from the
	 * working directory.
	 */
	private MavenProject project(String buildDirectory) {
		MavenProject project = new MavenProject();
		project.setBuild(new Build());
		project.getBuild().setDirectory(new File(buildDirectory).getAbsolutePath());
		return project;
	}

	@Test
	public void testReport() throws Exception {
		// One query with translated SQL and one with an error, so both report sections get
		// content.
		QueryVO valid = new QueryVO("findAll", "select ent from TableA ent");
		valid.getSQLQuery().add("SELECT t0.ID FROM TABLE_A t0");
		QueryVO faulty = new QueryVO("findBroken", "select ent from TableA ent where ent.x = 1");
		faulty.setError("Exception: ArgumentException: no field x");
		EntityVO entity = new EntityVO("TableA");
		entity.getQueries().add(valid);
		entity.getQueries().add(faulty);
		PackageVO packageVO = new PackageVO("net.sf.alrevan.report");
		packageVO.getEntities().add(entity);
		ResultVO result = new ResultVO();
		result.getPackages().add(packageVO);
		// Uses a build directory of its own, separate from the one the empty-result test uses.
		mojo.project = project("target/report-test");
		// Serialized before generate so that the mojo has a result to render.
		new Serializer(mojo.project).serialize(result);

		mojo.generate(sink, Locale.ENGLISH);

		// The titles stand first in the links at the top, last as the section titles.
		String html = writer.toString();
		int sqlSection = html.lastIndexOf("List of SQL Queries");
		int faultSection = html.lastIndexOf("List of Faulty Queries");
		// The chained bounds place the SQL after the SQL section title and before the faulty
		// section title, that is, inside the SQL section.
		assertThat(html.indexOf("SELECT t0.ID FROM TABLE_A t0")).isGreaterThan(sqlSection).isLessThan(faultSection);
		// The error text must first appear after the faulty section title.
		assertThat(html.indexOf("no field x")).isGreaterThan(faultSection);
	}

	@Test
	public void testReportWithoutResult() throws Exception {
		// Nothing is serialized for this directory, so the mojo is expected to write no HTML at
		// all.
		mojo.project = project("target/report-test-empty");

		mojo.generate(sink, Locale.ENGLISH);

		assertThat(writer.toString()).isEmpty();
	}

}
