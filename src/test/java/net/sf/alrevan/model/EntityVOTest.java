/*
 * Checks that EntityVO orders and compares by name without regard to case.
 */
package net.sf.alrevan.model;

import static org.fest.assertions.Assertions.assertThat;

import org.junit.Before;
import org.junit.Test;

public class EntityVOTest {
	
	EntityVO e1 = null;

	EntityVO e2 = null;
	
	@Before
	public void setUp() throws Exception {
		e1 = new EntityVO("RefA");
		e2 = new EntityVO("RefB");
	}
	
	@Test
	public void testCompareTo() {	
		assertThat(e1.compareTo(e2)).isEqualTo("RefA".compareToIgnoreCase("RefB"));
		assertThat(e1.compareTo(e1)).isEqualTo(0);
	}

	@Test
	public void testEqualsObject() {
		// "refa" differs from "RefA" only in case, yet the two are equal.
		assertThat(e1.equals(new EntityVO("refa"))).isEqualTo(true);
	}

}
