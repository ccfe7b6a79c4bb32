package net.sf.alrevan.maven;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.apache.openjpa.persistence.EntityManagerImpl;
import org.apache.openjpa.persistence.OpenJPAQuery;
import org.apache.openjpa.persistence.PersistenceProviderImpl;

/**
 * Goal which translates OpenJPA queries to SQL queries and/or validate that they compile
 * 
 */
public abstract class AbstractQueryTranslatorTranslateMojo extends AbstractMojo {

	/**
     * The maven project.
     *
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
	protected MavenProject project;

    /**
     * The jdbc connection url
     * @parameter
     */
	private String url = "";
	/**
	 * <p>
	 * The username used to authenticate the connection to the jdbc database
	 * </p>
	 * 
     * @parameter
	 */
	private String username = "";
	/**
	 * <p>
	 * The password used to authenticate the connection to the jdbc database
	 * </p>
     * @parameter
	 */
	private String password = "";
	/**
	 * <p>
	 * The jdbc driver name that is used to make the connection. This Driver
	 * must also be found on the classpath during execution.
	 * </p>
     * @parameter
	 */
	private String driverName = "";

	/**
	 * <p>
	 * Leave it to empty to let OpenJPA determine the dictionary itself
	 * </p>
	 * <p>
	 * You can optionally specify what dictionary that should be used, examples
	 * are:
	 * </p>
	 * <ul>
	 * <li>openjpa</li>
	 * <li>derby</li>
	 * <li>ingres</li>
	 * </ul>
     * @parameter
	 */
	private String dictionary = "";
	/**
	 * <p>
	 * A list of package names, subpackages are also recursively scanned.
	 * </p>
	 * <p>
	 * A minimum of 1 package must be specified before any queries can be
	 * analyzed
	 * </p>
     * @parameter
	 */
	private final List<String> packageNames = new ArrayList<String>();

    /**
     * Contains a list of output types that should be processed.
     * @parameter
     */
    private final List<String> reportTypes = new ArrayList<String>();

	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public final void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * @return the username
	 */
	public final String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public final void setUsername(final String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public final void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * @return the driverName
	 */
	public final String getDriverName() {
		return driverName;
	}

	/**
	 * @param driverName
	 *            the driverName to set
	 */
	public final void setDriverName(final String driverName) {
		this.driverName = driverName;
	}

	/**
	 * @return the dictionary
	 */
	public final String getDictionary() {
		return dictionary;
	}

	/**
	 * @param dictionary
	 *            the dictionary to set
	 */
	public final void setDictionary(final String dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * @return the packageNames
	 */
	public final List<String> getPackageNames() {
		return packageNames;
	}

	/**
	 * @return the reportTypes
	 */
	public final List<String> getReportTypes() {
		return reportTypes;
	}

	/**
	 * Prints out debug messages to show what was analyzed
	 * 
	 * @param r
	 */
	void printOutputToDebug(final ResultVO r) {
		// Skips walking the whole result tree when debug logging is off.
		if (getLog().isDebugEnabled()) {
			Collection<PackageVO> packages = r.getPackages();
			for (PackageVO packageVO : packages) {
				getLog().debug("Package: " + packageVO.getName());
				Collection<EntityVO> entities = packageVO.getEntities();
				for (EntityVO entityVO : entities) {
					getLog().debug(">Entity: " + entityVO.getName());
					Collection<QueryVO> queries = entityVO.getQueries();
					for (QueryVO queryVO : queries) {
						getLog().debug(">>NamedQuery: " + queryVO.getName());
						getLog()
								.debug(
										">>> Number of SQL queries: "
												+ queryVO.getSQLQuery().size());
					}
				}
			}
		}
	}

	/**
	 * Checks the JPA API, the OpenJPA classes and the configured JDBC driver. All three are tried
	 * before failing, so one run reports every missing dependency rather than only the first.
	 */
	void validateClassPath() throws MojoExecutionException {
		final List<String> missing = new ArrayList<String>();
		try {
			Class.forName(EntityManager.class.getName());
			Class.forName(Entity.class.getName());
		} catch (ClassNotFoundException e) {
			missing.add("Ensure that javaee-api is on the classpath");
		}

		try {
			Class.forName(EntityManagerImpl.class.getName());
			Class.forName(OpenJPAQuery.class.getName());
			Class.forName(PersistenceProviderImpl.class.getName());
		} catch (ClassNotFoundException e) {
			missing.add("Ensure that openjpa is on the classpath");
		}

		// With the default empty driverName this lookup fails, so the driver parameter is
		// effectively required for this check to pass.
		try {
			Class.forName(getDriverName());
		} catch (ClassNotFoundException e) {
			missing.add("Failed to find the driver " + getDriverName()
					+ " on the classpath. Ensure that you provided it as a dependency");
		}

		// Errors are logged one per line and a single exception is thrown, because the exception
		// message alone does not list what is missing.
		if (!missing.isEmpty()) {
			for (final String message : missing) {
				getLog().error(message);
			}
			throw new MojoExecutionException(
					"Failed to find all dependencies, see log output for more info");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.maven.plugin.Mojo#execute()
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		// CoreFactory properties are shared state. Every connection setting is overwritten here so
		// values from an earlier goal in the same build do not leak into this run.
		CoreFactory.getProperties().setUrl(getUrl());
		CoreFactory.getProperties().setUsername(getUsername());
		CoreFactory.getProperties().setPassword(getPassword());
		CoreFactory.getProperties().setDriverName(getDriverName());
		CoreFactory.getProperties().setDictionary(getDictionary());
        // The fully qualified names and package names are cleared, so packages left by an earlier
        // goal or run are not scanned again.
        CoreFactory.getProperties().getFqns().clear();
		CoreFactory.getProperties().getPackageNames().clear();
		CoreFactory.getProperties().getPackageNames().addAll(getPackageNames());

		// Runs after the properties are set, so a missing class stops the build before subclasses
		// try to scan entities or open a connection.
		validateClassPath(); // throws an exception if classes are missing
	}

	/**
	 * Sets the maven project.
	 *
	 * @param project
	 */
	void setProject(final MavenProject project) {
		this.project = project;
	}
}
