/*
 * Exercises Serializer against a MavenProject whose build directory is ./junit made absolute. The
 * tests show that the constructor creates the build directory and a querytranslator subfolder but
 * not output.ser, and that it leaves an existing output.ser in place. They also show that
 * serialize followed by deserialize round-trips a ResultVO tree of package, entity and query. Each
 * test deletes the file and then both folders, innermost first, because File.delete fails on a
 * non-empty directory, and the next test expects the build directory to be missing.
 */
package net.sf.alrevan.core;

import java.io.File;
import java.io.IOException;

import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.maven.model.Build;
import org.apache.maven.project.MavenProject;
import org.fest.assertions.Assertions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SerializerTest {

	private MavenProject project = null;

	/**
	 * Assigned inside each test; setUp does not reset it.
	 */
	private Serializer s = null;

	@Before
	public void setUp() throws Exception {
		project = new MavenProject();
		project.setBuild(new Build());
		// Only the build directory is configured; the tests expect Serializer to place
		// querytranslator/output.ser beneath it.
		project.getBuild().setDirectory(new File("./junit").getAbsolutePath());
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testSerializerCtr() throws IOException {
		File outputDir = new File(project.getBuild().getDirectory());
		File outputFile = new File(outputDir.getAbsolutePath()
				+ "/querytranslator/output.ser");
		// The output file must not exist yet, which depends on the previous test's cleanup having
		// succeeded.
		Assertions.assertThat(outputFile).isNotNull().doesNotExist();

		s = new Serializer(project);

		Assertions.assertThat(s).isNotNull();
		Assertions.assertThat(outputDir).isNotNull().exists();
		Assertions.assertThat(outputFile).isNotNull().doesNotExist();

		// Both deletes returning true shows that the constructor created the two folders and left
		// them empty.
		Assertions.assertThat(new File(outputDir.getAbsolutePath() + "/querytranslator").delete()).isTrue();
		Assertions.assertThat(new File(outputDir.getAbsolutePath()).delete()).isTrue();
	}

	@Test
	public void testSerializerCtrOutputExists() throws IOException {
		File outputDir = new File(project.getBuild().getDirectory());
		// Builds the folder layout by hand so a pre-existing output file can be planted before the
		// constructor runs.
		if (!outputDir.exists()) {
			outputDir.mkdir();
			new File(outputDir.getAbsolutePath() + "/querytranslator").mkdir();
		}
		File outputFile = new File(outputDir.getAbsoluteFile()
				+ "/querytranslator/output.ser");
		outputFile.createNewFile();
		Assertions.assertThat(outputFile).isNotNull().exists();

		s = new Serializer(project);

		Assertions.assertThat(s).isNotNull();
		Assertions.assertThat(outputDir).isNotNull().exists();
		Assertions.assertThat(outputFile).isNotNull().exists();

		Assertions.assertThat(outputFile.delete()).isTrue();
		Assertions.assertThat(new File(outputDir.getAbsolutePath() + "/querytranslator").delete()).isTrue();
		Assertions.assertThat(new File(outputDir.getAbsolutePath()).delete()).isTrue();
	}
	
	@Test
	public void serializeDeserialize() throws IOException, ClassNotFoundException {
		QueryVO query = new QueryVO("findAll", "select ent from TableA ent");
		query.getSQLQuery().add("SELECT t0.ID FROM TABLE_A t0");
		EntityVO entity = new EntityVO("TableA");
		entity.getQueries().add(query);
		PackageVO packageVO = new PackageVO("net.sf.alrevan.sub");
		packageVO.getEntities().add(entity);
		ResultVO result = new ResultVO();
		result.getPackages().add(packageVO);
		s = new Serializer(project);

		s.serialize(result);
		ResultVO read = s.deserialize();

		PackageVO readPackage = read.getPackages().iterator().next();
		Assertions.assertThat(readPackage.getName()).isEqualTo("net.sf.alrevan.sub");
		// Compares with EntityVO equality, so the deserialized entity must equal the original as
		// EntityVO defines it.
		Assertions.assertThat(readPackage.getEntities()).containsExactly(entity);
		QueryVO readQuery = readPackage.getEntities().get(0).getQueries().iterator().next();
		Assertions.assertThat(readQuery.getJPQLQuery()).isEqualTo("select ent from TableA ent");
		Assertions.assertThat(readQuery.getSQLQuery()).containsOnly("SELECT t0.ID FROM TABLE_A t0");

		File outputDir = new File(project.getBuild().getDirectory());
		// Cleanup order is the file, then querytranslator, then the build directory, since each
		// delete needs an empty folder.
		Assertions.assertThat(new File(outputDir, "querytranslator/output.ser").delete()).isTrue();
		Assertions.assertThat(new File(outputDir, "querytranslator").delete()).isTrue();
		Assertions.assertThat(outputDir.delete()).isTrue();
	}

}
