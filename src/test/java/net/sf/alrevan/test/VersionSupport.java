/*
 * Reports whether tests for a database dialect should be skipped under a JPA version. Both
 * CoreProperties overloads read the version, and optionally the dialect, from properties, then
 * delegate to the string check.
 */
package net.sf.alrevan.test;

import net.sf.alrevan.core.CoreProperties;

public class VersionSupport {
	
	public static boolean isNotSupported(String dialect, String jpaVersion) {
		// Only "h2" with a version starting "1.0" or "1.1" is skipped, so "1.1.3" returns true and
		// "1.2.0" returns false.
		if (dialect.equals("h2") && ( jpaVersion.startsWith("1.0") || jpaVersion.startsWith("1.1"))) {
			System.out.println("H2 is not supported by openJPA < 1.2, H2 related unit tests are skipped");
			return true;			
		}
		return false;
	}
	
	public static boolean isNotSupported(String dialect, CoreProperties coreProperties) {
		return isNotSupported(dialect, coreProperties.getJpaVersion());
	}
	
	public static boolean isNotSupported(CoreProperties coreProperties) {
		// The dictionary property serves as the dialect name.
		return isNotSupported(coreProperties.getDictionary(), coreProperties.getJpaVersion());
	}

}
