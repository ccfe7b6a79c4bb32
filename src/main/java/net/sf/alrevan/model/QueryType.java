/*
 * Names the four statement kinds and classifies a JPQL string by its leading keyword.
 */
package net.sf.alrevan.model;

import java.io.Serializable;

/**
 * Enumeration representing the different JPA query types.
 *
 */
public enum QueryType implements Serializable {
	SELECT, INSERT, UPDATE, DELETE;

	public static QueryType getTypeFromJPQL(final String jpql) {
		// The text is lowercased before each prefix check, so "SELECT e FROM E e" yields SELECT.
		if (jpql.toLowerCase().startsWith("select")) {
			return QueryType.SELECT;
		} else if (jpql.toLowerCase().startsWith("insert")) {
			return QueryType.INSERT;
		} else if (jpql.toLowerCase().startsWith("update")) {
			return QueryType.UPDATE;
		} else if (jpql.toLowerCase().startsWith("delete")) {
			return QueryType.DELETE;
		} else {
			// The message quotes at most 49 characters, e.g. a 120-character string is cut to its
			// first 49.
			throw new IllegalArgumentException("unknown query type: " + ((jpql.length() < 50) ? jpql : jpql.subSequence(0, 49)));
		}
	}
}
