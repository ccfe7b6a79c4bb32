/*
 * Verifies that EntityFinder.findAllEntities scans the given base packages, including their
 * subpackages, and groups the entities it finds into PackageVO objects with their named JPQL
 * queries. Each test first clears the package list in CoreFactory's properties and sets an H2
 * connection, and tearDown shuts the factory down. The assertions also fix the iteration order of
 * the returned set and of each package's entity and query collections, so changing how results are
 * ordered breaks these tests.
 */
package net.sf.alrevan.jpa;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.jpa.testentities.CrossTable;
import net.sf.alrevan.jpa.testentities.TableA;
import net.sf.alrevan.jpa.testentities.genericpackage.AbstractTableA;
import net.sf.alrevan.jpa.testentities.genericpackage.ImplementingTableA1;
import net.sf.alrevan.jpa.testentities.subpackage.RefA;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;

import org.fest.assertions.Assertions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EntityFinderTest {

    @Before
    public void setUp() throws Exception {
        // Clearing is needed because other tests, such as CoreFactoryTest, add package names to
        // the same properties.
        CoreFactory.getProperties().getPackageNames().clear();
        CoreFactory.getProperties().setUrl("jdbc:h2:db/test/h2/junit_H2");
        CoreFactory.getProperties().setDriverName("org.h2.Driver");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test so nothing CoreFactory opened carries over into the next one.
        CoreFactory.shutdown();
    }

    @Test
    public void testSubPackage() throws ClassNotFoundException {
        Set<String> basePackages = new HashSet<String>(1);
        basePackages.add(RefA.class.getPackage().getName());
        Set<PackageVO> packages = EntityFinder.findAllEntities(basePackages);
        // Scanning a leaf package returns only that package; nothing from its parent package is
        // included.
        Assertions.assertThat(packages).isNotNull().isNotEmpty().hasSize(1);

        PackageVO p = packages.iterator().next();
        Assertions.assertThat(p).isNotNull().isEqualTo(new PackageVO(RefA.class.getPackage().getName()));
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(2);

        // get(0) and get(1) require the entity list to be ordered RefA, then RefB.
        EntityVO e1 = packages.iterator().next().getEntities().get(0);
        EntityVO e2 = packages.iterator().next().getEntities().get(1);

        Assertions.assertThat(e1).isNotNull().isEqualTo(new EntityVO("RefA"));
        Assertions.assertThat(e2).isNotNull().isEqualTo(new EntityVO("RefB"));
        Assertions.assertThat(e1.getQueries()).isNotNull().isNotEmpty().hasSize(1);
        // RefB has two named queries, but only the first one returned by the iterator is checked
        // below, so the query collection's order matters.
        Assertions.assertThat(e2.getQueries()).isNotNull().isNotEmpty().hasSize(2);

        Assertions.assertThat(e1.getQueries().iterator().next().getName()).isNotNull()
                .isEqualTo("findByReferenceADescription");
        Assertions.assertThat(e1.getQueries().iterator().next().getJPQLQuery()).isNotNull()
                .isEqualTo("select ent from RefA ent where ent.description like :descr");

        Assertions.assertThat(e2.getQueries().iterator().next().getName()).isNotNull().isEqualTo("getRefBByCode");
        Assertions.assertThat(e2.getQueries().iterator().next().getJPQLQuery()).isNotNull()
                .isEqualTo("select ent from RefB ent where ent.code = :code");

    }

    @Test
    public void testMainPackages() throws ClassNotFoundException {
        Set<String> basePackages = new HashSet<String>(1);
        basePackages.add(CrossTable.class.getPackage().getName());
        Set<PackageVO> packages = EntityFinder.findAllEntities(basePackages);
        // Scanning the testentities root yields three packages: the root itself plus its
        // genericpackage and subpackage children.
        Assertions.assertThat(packages).isNotNull().isNotEmpty().hasSize(3);
        Assertions.assertThat(packages.containsAll(Arrays.asList(
                new PackageVO(RefA.class.getPackage().getName()),
                new PackageVO(CrossTable.class.getPackage().getName()),
                new PackageVO(ImplementingTableA1.class.getPackage().getName())))).isEqualTo(true);

        // The assertions require the order root, genericpackage, subpackage, which is ascending by
        // package name.
        Iterator<PackageVO> it = packages.iterator();
        PackageVO p = it.next();
        Assertions.assertThat(p.getName()).isNotNull().isNotEmpty().isEqualTo(TableA.class.getPackage().getName());
        // Expected entity counts are 3 in the root, 3 in genericpackage and 2 in subpackage, 8 in
        // all.
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(3);

        p = it.next();
        Assertions.assertThat(p.getName()).isNotNull().isNotEmpty()
                .isEqualTo(AbstractTableA.class.getPackage().getName());
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(3);

        p = it.next();
        Assertions.assertThat(p.getName()).isNotNull().isNotEmpty().isEqualTo(RefA.class.getPackage().getName());
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(2);
    }

    @Test
    public void testMainPackagesWithExtraSubPackageDeclared() throws ClassNotFoundException {
        Set<String> basePackages = new HashSet<String>(4);
        basePackages.add(RefA.class.getPackage().getName());
        basePackages.add(CrossTable.class.getPackage().getName());
        basePackages.add(ImplementingTableA1.class.getPackage().getName());
        // Four base packages go in but three PackageVOs come out. The core package adds none,
        // since it holds no entities, and the two subpackages named again under the root are not
        // duplicated.
        basePackages.add(CoreFactory.class.getPackage().getName());
        Set<PackageVO> packages = EntityFinder.findAllEntities(basePackages);
        Assertions.assertThat(packages).isNotNull().isNotEmpty().hasSize(3);
        Assertions.assertThat(packages.containsAll(Arrays.asList(
                new PackageVO(RefA.class.getPackage().getName()),
                new PackageVO(CrossTable.class.getPackage().getName()),
                new PackageVO(ImplementingTableA1.class.getPackage().getName())))).isEqualTo(true);

        Iterator<PackageVO> it = packages.iterator();
        PackageVO p = it.next();
        Assertions.assertThat(p.getName()).isNotNull().isNotEmpty().isEqualTo(TableA.class.getPackage().getName());
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(3);

        p = it.next();
        Assertions.assertThat(p.getName()).isNotNull().isNotEmpty()
                .isEqualTo(AbstractTableA.class.getPackage().getName());
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(3);

        p = it.next();
        Assertions.assertThat(p.getName()).isNotNull().isNotEmpty().isEqualTo(RefA.class.getPackage().getName());
        Assertions.assertThat(p.getEntities()).isNotNull().isNotEmpty().hasSize(2);
    }

}
