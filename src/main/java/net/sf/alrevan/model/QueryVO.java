/*
 * Pairs a named JPQL query with the SQL statements it translates to and an optional error text.
 * Callers fill the SQL list through its getter and record failures with setError, after which
 * isValid reports whether an error was kept.
 */
package net.sf.alrevan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class holds information about a JPQL query and its corresponding SQL query.
 *
 */
public class QueryVO implements Serializable, Comparable<QueryVO> {

	private static final long serialVersionUID = -3293726054842211923L;

	private final String name;
	private final String JPQLQuery;
	private String error = null;
	private final Collection<String> SQLQuery = new ArrayList<String>();

	public QueryVO(final String name, final String JPQLQuery) {
		this.name = name;
		this.JPQLQuery = JPQLQuery;
	}

	public final String getName() {
		return this.name;
	}

	public final String getError() {
		return this.error;
	}

	public final void setError(final String error) {
		this.error = error;
	}

	/**
	 * Builds text such as "Exception: IllegalStateException: bad state"; a null message appears as
	 * the word "null".
	 */
	public final void setError(final Throwable e) {
		this.error = "Exception: " + e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	public final String getJPQLQuery() {
		return this.JPQLQuery;
	}

	public final Collection<String> getSQLQuery() {
		return this.SQLQuery;
	}

	@Override
	public int compareTo(final QueryVO o) {
		return this.getName().compareToIgnoreCase(o.getName());
	}

	/**
	 * An empty error string counts as valid just like null, so setError("") marks the query valid
	 * again.
	 */
	public boolean isValid() {
		if (this.error == null) {
			return true;
		} else if (this.error.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	/**
	 * Unlike EntityVO, equals and hashCode compare names with case while compareTo ignores it, so
	 * "a" and "A" are unequal yet sort as equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof QueryVO) {
			return this.getName().equals(((QueryVO) obj).getName());
		} else {
			return super.equals(obj);
		}
	}

}
