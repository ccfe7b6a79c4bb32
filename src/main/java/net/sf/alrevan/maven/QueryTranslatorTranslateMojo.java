package net.sf.alrevan.maven;

import java.sql.SQLException;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.core.Serializer;
import net.sf.alrevan.jpa.EntityFinder;
import net.sf.alrevan.jpa.JPATransformer;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Goal which translates OpenJPA queries to SQL queries and/or validate that they compile
 * 
 * @goal translate
 */
public class QueryTranslatorTranslateMojo extends AbstractQueryTranslatorTranslateMojo {

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        getLog().info("Starting Translate Mojo");
        // Shared properties are set and the classpath checked first; if a dependency is missing,
        // the exception is thrown before the try block, so shutdown is not called.
        super.execute();


        try {
            // Scan the 'Model' and fill it with the entity information
            ResultVO result = new ResultVO();
            result.getPackages().addAll(EntityFinder.findAllEntities(CoreFactory.getProperties().getPackageNames()));

            // Finding no entities only warns, and nothing is serialized, so a later report goal
            // will find no result.
            if (result.getPackages().isEmpty()) {
                getLog().warn("Nothing found, are the packages correctly configured ? ");
            } else {
                // store the fully qualified names in the properties
                CoreFactory.getProperties().setFqnsFromResult(result);

                // transform the queries
                JPATransformer.transformAllQueries(result.getPackages());

                // print output to debug
                printOutputToDebug(result);

                // Serialize object
                Serializer s = new Serializer(project);
                // The full result is serialized first; the text outputs are written after it and
                // only for types that yield content.
                s.serialize(result);
                for (String type : getReportTypes()) {
                    String output = getOutput(type, result);
                    if (output != null) {
                        s.textOutput(type + ".txt", output);
                    }
                }

                getLog().info("Finished Translate Mojo");
            }


        } catch (Exception e) {
            getLog().error(e);
            throw new MojoFailureException(e.getMessage());
        } finally {
            try {
                CoreFactory.shutdown();
            } catch (SQLException e) {
                getLog().error("Failed to shutdown database connection", e);
                throw new MojoExecutionException(e.getMessage());
            }
        }
    }

    /**
     * Get the output
     *
     * @param type
     * @param r
     * @return the output, or null if there is none
     */
    String getOutput(String type, ResultVO r) {
        // Unknown report types fall through with an empty string, so they are skipped without an
        // error.
        String output = "";

        // validate if we want to produce sql output
        if (type.equalsIgnoreCase("sql")) {
            output = getOutputSQL(r);
        } else if (type.equalsIgnoreCase("jpql")) {
            output = getOutputJPQL(r);
        }

        // an empty string is returned as null
        return (output.isEmpty()) ? null : output;
    }

    /**
     * Each SQL statement is followed by "@" and CRLF; e.g. two statements give "A@\r\nB@\r\n".
     * Invalid queries add nothing if their SQL list is empty.
     */
    String getOutputSQL(ResultVO r) {
        StringBuilder b = new StringBuilder();

        for (PackageVO packageVO : r.getPackages()) {
            for (EntityVO entityVO : packageVO.getEntities()) {
                for (QueryVO queryVO : entityVO.getQueries()) {
                    for (String query : queryVO.getSQLQuery()) {
                        // append the query
                        b.append(query).append("@").append("\r\n");
                    }
                }
            }
        }

        return b.toString();
    }

    /**
     * One JPQL query per CRLF-terminated line, with no separator marker, unlike the SQL output.
     */
    String getOutputJPQL(ResultVO r) {
        StringBuilder b = new StringBuilder();

        for (PackageVO packageVO : r.getPackages()) {
            for (EntityVO entityVO : packageVO.getEntities()) {
                for (QueryVO queryVO : entityVO.getQueries()) {
                    // append the query
                    b.append(queryVO.getJPQLQuery()).append("\r\n");
                }
            }
        }

        return b.toString();
    }
}
