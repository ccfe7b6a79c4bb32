/*
 * Checks PackageVO's subpackage test, its name-based equality and its case-insensitive ordering.
 */
package net.sf.alrevan.model;

import static org.fest.assertions.Assertions.assertThat;

import org.junit.Before;
import org.junit.Test;

public class PackageVOTest {
	private PackageVO p1 = null;
	private PackageVO p2 = null;
	private PackageVO p3 = null;
	private PackageVO p4 = null;
	
	@Before
	public void setup(){
		p1 = new PackageVO("net.sf.alrevan");
		p2 = new PackageVO("net.sf.alrevan.sub");
		p3 = new PackageVO("org.apache.maven");
		p4 = new PackageVO("net.sf.oqtandsomemore");
	}
	
	@Test
	public void testIsSubpackageYes(){
		// The receiver is the parent: p2's name extends p1's by one more segment.
		assertThat(p1.isSubpackage(p2)).isTrue();
	}
	
	@Test
	public void testIsSubpackageNo(){
		assertThat(p3.isSubpackage(p1)).isFalse();
		// With the roles reversed the result is false, so isSubpackage is not symmetric.
		assertThat(p2.isSubpackage(p1)).isFalse();
		// A sibling under net.sf with a different name is not a subpackage.
		assertThat(p1.isSubpackage(p4)).isFalse();
	}
	
	@Test
	public void testEqualsObject(){
		assertThat(p1).isEqualTo(new PackageVO("net.sf.alrevan"));
		assertThat(p2).isNotEqualTo(p4);
	}
	
	@Test
	public void testCompareTo() {
		assertThat(p1.compareTo(p2)).isEqualTo("net.sf.alrevan".compareToIgnoreCase("net.sf.alrevan.sub"));
	}

}
