/*
 * Describes one entity by its name and keeps a growable list of its queries, which getQueries
 * hands out directly for callers to fill. Ordering, equality and hashing all compare the name
 * without regard to case, so entities sort and deduplicate alike in sorted and hashed collections.
 */
package net.sf.alrevan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds information on a JPA entity.
 *
 */
public class EntityVO implements Serializable, Comparable<EntityVO> {

	private static final long serialVersionUID = 6569188216271256792L;

	private final String name;

	private final Collection<QueryVO> queries = new ArrayList<QueryVO>();

	public EntityVO(final String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final Collection<QueryVO> getQueries() {
		return this.queries;
	}

	@Override
	public int compareTo(final EntityVO o) {
		return this.getName().compareToIgnoreCase(o.getName());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Lowercasing first gives "Order" and "ORDER" the same hash, matching equals.
		result = prime * result + ((this.name == null) ? 0 : this.name.toLowerCase().hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Names are matched ignoring case, like hashCode and compareTo.
		if (obj instanceof EntityVO) {
			return this.getName().equalsIgnoreCase(((EntityVO) obj).getName());
		} else {
			return super.equals(obj);
		}
	}

}
