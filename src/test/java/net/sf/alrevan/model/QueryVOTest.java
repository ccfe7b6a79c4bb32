/*
 * Checks that QueryVO compares and equals by name alone, and that it counts a query as valid
 * unless a non-empty error is set.
 */
package net.sf.alrevan.model;

import static org.fest.assertions.Assertions.assertThat;

import org.junit.Before;
import org.junit.Test;

public class QueryVOTest {

	private QueryVO vo1 = null;

	private QueryVO vo2 = null;

	@Before
	public void setUp() throws Exception {
		vo1 = new QueryVO("name1", "select fromt bla");
		vo2 = new QueryVO("name2", "select fromt bla");
	}

	@Test
	public void testCompareTo() {
		assertThat(vo1.compareTo(vo2)).isEqualTo("name1".compareToIgnoreCase("name2"));
		assertThat(vo1.compareTo(vo1)).isEqualTo(0);
	}

	@Test
	public void testIsValid(){
		vo1.setError("bla");
		assertThat(vo1.isValid()).isFalse();
		assertThat(vo2.isValid()).isTrue();
		// An empty error string still counts as valid, as does no error at all.
		vo2.setError("");
		assertThat(vo2.isValid()).isTrue();
	}
	
	/**
	 * Test method for {@link net.sf.alrevan.model.QueryVO#equals(java.lang.Object)}.
	 */
	@Test
	public void testEqualsObject() {
		assertThat(vo1.equals(vo2)).isFalse();
		// Same name with different query text is equal, so the query text plays no part in
		// equality.
		assertThat(vo1.equals(new QueryVO("name1","test"))).isTrue();
	}

}
