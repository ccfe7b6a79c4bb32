/*
 * Gathers the packages found, kept in a TreeSet ordered by their natural ordering, together with
 * database metadata as string key-value pairs; both containers are returned directly so callers
 * fill them in place.
 */
package net.sf.alrevan.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds a result object.
 *
 */
public class ResultVO implements Serializable {

	private static final long serialVersionUID = 1569049386399354104L;

	private final Set<PackageVO> packages = new TreeSet<PackageVO>();
	private final Map<String, String> dbMetaData = new HashMap<String, String>();

	public final Set<PackageVO> getPackages() {
		return this.packages;
	}

	public Map<String, String> getDbMetaData() {
		return this.dbMetaData;
	}

}
