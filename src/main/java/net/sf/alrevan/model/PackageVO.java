package net.sf.alrevan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds information on a java package and its JPA entities.
 *
 */
public class PackageVO implements Serializable, Comparable<PackageVO> {

	/**
	 * Kept fixed so results that were serialized earlier still deserialize after compatible
	 * changes.
	 */
	private static final long serialVersionUID = -4127305871626385740L;

	private final String name;

	/**
	 * Mutable and handed out directly by getEntities, so callers fill it in place.
	 */
	private final List<EntityVO> entities = new ArrayList<EntityVO>();

	/**
	 * A null name gives hashCode 0, but equals, compareTo and isSubpackage throw
	 * NullPointerException when this name is null.
	 */
	public PackageVO(final String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final List<EntityVO> getEntities() {
		return this.entities;
	}

	/**
	 * True when the other package lies below this one at a dot boundary, e.g. "a.b.c" is below
	 * "a.b" but "a.bc" is not.
	 */
	public boolean isSubpackage(final PackageVO other) {
		// Case is ignored as well, so "A.B.c" counts as below "a.b".
		return other.getName().toLowerCase().startsWith(this.getName().toLowerCase() + ".");
	}

	@Override
	public int compareTo(final PackageVO o) {
		// Ordering ignores case, like equals, so sorted sets and lookups match packages alike.
		return this.getName().compareToIgnoreCase(o.getName());
	}

	@Override
	public int hashCode() {
		// Lower-cased so that names equal apart from case give the same hash.
		return (this.name == null) ? 0 : this.name.toLowerCase().hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof PackageVO) {
			return this.getName().equalsIgnoreCase(((PackageVO) obj).getName());
		} else {
			// Always false here, because obj cannot be this object.
			return super.equals(obj);
		}
	}

}
