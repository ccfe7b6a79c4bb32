/*
 * Checks that the named JPQL queries in the configured packages compile to SQL against an embedded
 * Derby database, and fails the build if any do not. execute overwrites the shared CoreFactory
 * properties with the package list and fixed Derby settings, finds the entities, records their
 * fully qualified names, then runs JPATransformer.validateOnly. Queries whose error text is
 * non-empty afterwards are logged, and if there is at least one, MojoFailureException is raised.
 * CoreFactory.shutdown runs in the finally block on every path past the skip check.
 */
package net.sf.alrevan.maven;

import com.google.common.base.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.jpa.EntityFinder;
import net.sf.alrevan.jpa.JPATransformer;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Goal which validates JPQL queries compile to SQL.
 * 
 * @goal validate
 */
public class QueryTranslatorValidateMojo extends AbstractMojo {
	

	/**
	 * <p>
	 * A list of package names, subpackages are also recursively scanned.
	 * </p>
	 * 
	 * <p>
	 * A minimum of 1 package must be specified before any queries can be
	 * analyzed
	 * </p>
     * @parameter
	 */
	private final List<String> packageNames = new ArrayList<String>();


    /**
         * Property to skip the validation
         * @parameter default-value="false"
         */
        private boolean skipValidation = false;

	/**
	 * @return the packageNames
	 */
	public final List<String> getPackageNames() {
		return packageNames;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.maven.plugin.Mojo#execute()
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
                // Checked before any shared properties are touched, so a skipped run also skips
                // the CoreFactory shutdown.
                if (skipValidation) {
                  getLog().info(
                      "Skipping validation because skipValidation was set to "
                          + skipValidation);
                  return;
                }
		getLog().info("Starting Validate Mojo");

		try {
			// Cleared before adding, so packages from an earlier goal in the same build are not
			// scanned again.
			CoreFactory.getProperties().getPackageNames().clear();
			CoreFactory.getProperties().getPackageNames().addAll(getPackageNames());
			// Username and password are not set here, so whatever the shared properties already
			// hold stays in place.
			CoreFactory.getProperties().setDictionary("derby");
			CoreFactory.getProperties().setDriverName(EmbeddedDriver.class.getName());
			// Derby's create=true makes the database under db/test/derby on first use.
			CoreFactory.getProperties().setUrl("jdbc:derby:db/test/derby;create=true;databaseName=OQT_Derby");

			// Scan the 'Model' and fill it with the entity information
			ResultVO result = new ResultVO();
			result.getPackages().addAll(EntityFinder.findAllEntities(CoreFactory.getProperties().getPackageNames()));
			// An empty scan only warns; the build does not fail.
			if (result.getPackages().isEmpty()) {
				getLog().warn("Nothing found, are the packages correctly configured ? ");
			} else {

				// store the fully qualified names in the properties
				CoreFactory.getProperties().setFqnsFromResult(result);

				// validate the queries
				JPATransformer.validateOnly(result.getPackages());

				// A flag rather than an immediate throw, so every failing query is logged before
				// the build fails.
				boolean failure = false;
				for (PackageVO packageVO : result.getPackages()) {
					for (EntityVO entityVO : packageVO.getEntities()) {
						for (QueryVO queryVO : entityVO.getQueries()) {
							// A null or empty error string counts as a valid query.
							if (!Strings.isNullOrEmpty(queryVO.getError())) {
								failure = true;
								getLog().error("** Query Failure **");
								getLog().error("Name: \t" + queryVO.getName());
								getLog().error("JPQL: \t" + queryVO.getJPQLQuery());
								getLog().error("Error:\t" + queryVO.getError());
							}
						}
					}
				}

				if (failure) {
					throw new MojoFailureException("Some JPQL queries could not be validated");
				}

				getLog().info("Finished Validate Mojo");
			}
		} catch (ClassNotFoundException e) {
			// Each checked exception is wrapped with its cause, marking a plugin or setup problem
			// rather than a faulty query.
			throw new MojoExecutionException(
					"ClassNotFoundException while executing validate mojo", e);
		} catch (InstantiationException e) {
			throw new MojoExecutionException(
					"InstantiationException while executing validate mojo", e);
		} catch (IllegalAccessException e) {
			throw new MojoExecutionException(
					"IllegalAccessException while executing validate mojo", e);
		} catch (SQLException e) {
			throw new MojoExecutionException(
					"SQLException while executing validate mojo", e);
		} finally {
		  try {
        // Runs after both success and failure, so the database connection is released either way.
        CoreFactory.shutdown();
      } catch (SQLException e) {
        getLog().error("Failed to shutdown database connection", e);
        throw new MojoExecutionException(e.getMessage());
      }
		}
	}
        public final boolean isSkipValidation() {
              return skipValidation;
        }

        public final void setSkipValidation(boolean skipValidation) {
              this.skipValidation = skipValidation;
        }
}
