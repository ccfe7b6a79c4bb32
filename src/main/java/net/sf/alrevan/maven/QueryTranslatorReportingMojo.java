/*
 * Builds a Doxia site report from the ResultVO that the translate goal serialized for this
 * project. executeReport reads that result back, writes a table of contents of anchor links, then
 * five sections: packages with their entities, entities with their named queries, each query's
 * JPQL, the SQL of valid queries, and the error text of invalid ones. Entities collected while
 * writing the first table feed the second table, and queries collected there feed the last three,
 * so the sections must be written in this order. The three protected getters give
 * AbstractMavenReport the project, renderer and output directory it needs to render the page.
 */
package net.sf.alrevan.maven;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.TreeSet;

import net.sf.alrevan.core.Serializer;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;
import net.sf.alrevan.model.ResultVO;

import org.apache.maven.doxia.sink.Sink;
import org.apache.maven.doxia.sink.SinkEventAttributeSet;
import org.apache.maven.doxia.sink.SinkEventAttributes;
import org.apache.maven.doxia.siterenderer.Renderer;
import org.apache.maven.project.MavenProject;
import org.apache.maven.reporting.AbstractMavenReport;
import org.apache.maven.reporting.MavenReportException;

/**
 * Goal which generates the query translator report.
 * 
 * @goal report
 */
public class QueryTranslatorReportingMojo extends AbstractMavenReport {

    /**
     * The maven project.
     *
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    protected MavenProject project;

	/**
	 * Doxia Site Renderer component.
	 * 
	 * @component
	 */
	private Renderer siteRenderer;

	/**
	 * The directory for the generated report.
	 * 
	 * @parameter expression="${project.reporting.outputDirectory}"
	 *            default-value="${project.reporting.outputDirectory}"
	 * @required
	 */
	private File outputDirectory;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.maven.reporting.AbstractMavenReport#getDescription(java.util
	 * .Locale)
	 */
	public String getDescription(Locale locale) {
		return "The openJPA JPQL to SQL query translator report";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.maven.reporting.AbstractMavenReport#getName(java.util.
	 * Locale)
	 */
	public String getName(Locale locale) {
		return "Query Translator";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.maven.reporting.AbstractMavenReport#getOutputName()
	 */
	public String getOutputName() {
		// Used as the base name of the generated report page.
		return "querytranslator";
	}

	/**
	 * Prints out debug messages to show what was analyzed
	 * 
	 * @param r
	 */
	void printOutputToDebug(final ResultVO r) {
		// Checked first so the package, entity and query tree is not walked at all when debug
		// logging is off.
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
						getLog().debug(">>> Number of SQL queries: " + queryVO.getSQLQuery().size());
					}
				}
			}
		}
	}

	/**
	 * Writes one table-of-contents link whose target is the title with every space replaced by an
	 * underscore, e.g. "List of SQL Queries" becomes "#List_of_SQL_Queries", followed by a line
	 * break so each link sits on its own line.
	 */
	private void addTitleLink(final String title, final Sink sink) {
		SinkEventAttributes attributes = new SinkEventAttributeSet();
		attributes.addAttribute("href", "#" + title.replace(" ", "_"));
		sink.link("#" + title.replace(" ", "_"), attributes);
		sink.text(title);
		sink.link_();
		sink.lineBreak();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.maven.reporting.AbstractMavenReport#executeReport(java.util
	 * .Locale)
	 */
	protected void executeReport(Locale locale) throws MavenReportException {
		getLog().debug("Starting QueryTranslatorReportingMojo");

		try {
			final String titleEntitiesPerPackage = "Entities per packages";
			final String titleNamesPerEntity = "List of NamedQueries per entity";
			final String titleJPQLQueries = "List of JPQL queries";
			final String titleSQLQueries = "List of SQL Queries";
			final String titleFaults = "List of Faulty Queries";

			// Deserialize object
			final Serializer s = new Serializer(project);
			// Reads back the result the translate goal stored for this project; a null result
			// means nothing was stored.
			final ResultVO result = s.deserialize();
			if (result == null) {
				getLog().warn("No result found on the output, make sure the translate goal was ran before the report goal");
				// Returns before anything is written to the sink, so the sections below are never
				// started.
				return;
			} else if (result.getPackages().isEmpty()) {
				// Only a warning: the report is still written, with header rows and no data rows.
				getLog().warn("No packages found in resulting output. Was the plugin correctly configured ? ");
			}

			// hold aggregated entities
			Collection<EntityVO> aggregatedEntities = new TreeSet<EntityVO>();

			// hold aggregated queries
			Collection<QueryVO> aggregatedQueries = new TreeSet<QueryVO>();

			// print output to debug
			printOutputToDebug(result);

			getLog().info("Starting creation of report");

			Sink sink = getSink();

			sink.head();
			sink.title();
			// The locale is not needed because getName returns a fixed string.
			sink.text(getName(null));
			sink.title_();
			sink.head_();

			sink.body();
			// Stays open until every section2 below has been closed.
			sink.section1();

			sink.sectionTitle1();
			sink.text("Report");
			sink.sectionTitle1_();

			// Table of contents: one link per section, using the same title strings as the section
			// headings below.
			sink.paragraph();
			addTitleLink(titleEntitiesPerPackage, sink);
			addTitleLink(titleNamesPerEntity, sink);
			addTitleLink(titleJPQLQueries, sink);
			addTitleLink(titleSQLQueries, sink);
			addTitleLink(titleFaults, sink);
			sink.paragraph_();

			// Packages-Entities
			sink.section2();
			sink.sectionTitle2();
			sink.text(titleEntitiesPerPackage);
			sink.sectionTitle2_();
			sink.table();
			sink.tableRow();
			sink.tableHeaderCell();
			sink.text("Package");
			sink.tableHeaderCell_();
			sink.tableHeaderCell();
			sink.text("Entities");
			sink.tableHeaderCell_();
			sink.tableRow_();
			// loop through the packages
			for (PackageVO packge : result.getPackages()) {
				// Each entity is also added to aggregatedEntities, a TreeSet, so entities are
				// ordered and deduplicated by EntityVO's natural ordering; an entity reached
				// through two packages is listed once in the next section.
				sink.tableRow();
				sink.tableCell();
				sink.text(packge.getName());
				sink.tableCell_();

				sink.tableCell();
				sink.list();
				// loop through all entities
				for (EntityVO e : packge.getEntities()) {
					// add to aggregated entities
					aggregatedEntities.add(e);
					sink.listItem();
					sink.text(e.getName());
					sink.listItem_();
				}
				sink.list_();
				sink.tableCell_();

				sink.tableRow_();
			}
			sink.table_();
			sink.section2_();

			// Entities-Queries
			sink.section2();
			sink.sectionTitle2();
			sink.text(titleNamesPerEntity);
			sink.sectionTitle2_();
			sink.table();
			sink.tableRow();
			sink.tableHeaderCell();
			sink.text("Entity");
			sink.tableHeaderCell_();
			sink.tableHeaderCell();
			sink.text("Named Query");
			sink.tableHeaderCell_();
			sink.tableRow_();
			// loop through aggegrated entities
			for (EntityVO entity : aggregatedEntities) {
				// Iterates the aggregated set rather than the packages, so rows follow the set's
				// ordering, not package order.
				sink.tableRow();
				sink.tableCell();
				sink.text(entity.getName());
				sink.tableCell_();

				sink.tableCell();
				sink.list();
				// loop through the queries
				for (QueryVO query : entity.getQueries()) {
					// add to aggregated queries
					aggregatedQueries.add(query);
					// Each query goes into aggregatedQueries, a TreeSet, which orders and
					// deduplicates them for the three query sections that follow.
					sink.listItem();
					sink.text(query.getName());
					sink.listItem_();
				}
				sink.list_();
				sink.tableCell_();

				sink.tableRow_();
			}
			sink.table_();
			sink.section2_();

			// Query name - JPQL
			sink.section2();
			sink.sectionTitle2();
			sink.text(titleJPQLQueries);
			sink.sectionTitle2_();
			sink.table();
			sink.tableRow();
			sink.tableHeaderCell();
			sink.text("Name");
			sink.tableHeaderCell_();
			sink.tableHeaderCell();
			sink.text("JPQL Query");
			sink.tableHeaderCell_();
			sink.tableRow_();
			// loop through aggregated queries
			for (QueryVO query : aggregatedQueries) {
				// Lists every aggregated query, valid or not, with its JPQL text.
				sink.tableRow();
				sink.tableCell();
				sink.text(query.getName());
				sink.tableCell_();

				sink.tableCell();
				sink.text(query.getJPQLQuery());
				sink.tableCell_();

				sink.tableRow_();
			}
			sink.table_();
			sink.section2_();

			// Query name - SQL
			sink.section2();
			sink.sectionTitle2();
			sink.text(titleSQLQueries);
			sink.sectionTitle2_();
			sink.table();
			sink.tableRow();
			sink.tableHeaderCell();
			sink.text("Name");
			sink.tableHeaderCell_();
			sink.tableHeaderCell();
			sink.text("SQL Query");
			sink.tableHeaderCell_();
			sink.tableRow_();
			// loop through aggregated queries
			for (QueryVO query : aggregatedQueries) {
				// Only valid queries are listed here; one query can produce several SQL
				// statements, each shown as its own list item.
				if (query.isValid()) {
					sink.tableRow();
					sink.tableCell();
					sink.text(query.getName());
					sink.tableCell_();

					sink.tableCell();
					sink.list();
					for (String sql : query.getSQLQuery()) {
						sink.listItem();
						sink.text(sql);
						sink.listItem_();
					}
					sink.list_();
					sink.tableCell_();

					sink.tableRow_();
				}
			}
			sink.table_();
			sink.section2_();

			// Invalid SQL queries
			sink.section2();
			sink.sectionTitle2();
			sink.text(titleFaults);
			sink.sectionTitle2_();
			sink.table();
			sink.tableRow();
			sink.tableHeaderCell();
			sink.text("Name");
			sink.tableHeaderCell_();
			sink.tableHeaderCell();
			sink.text("SQL Query");
			sink.tableHeaderCell_();
			sink.tableRow_();
			// loop through aggregated queries
			for (QueryVO query : aggregatedQueries) {
				// The inverse filter of the SQL section: each aggregated query lands in exactly
				// one of the two tables, and here the second column holds the error text.
				if (!query.isValid()) {
					sink.tableRow();
					sink.tableCell();
					sink.text(query.getName());
					sink.tableCell_();

					sink.tableCell();
					sink.text(query.getError());
					sink.tableCell_();

					sink.tableRow_();
				}
			}
			sink.table_();
			sink.section2_();

			// section1 = title
			sink.section1_();
			// The body is closed only after section1, keeping the open and close calls properly
			// nested.
			sink.body_();

			// Flushing and closing come last, after every section and the body have been closed.
			sink.flush();
			sink.close();
		} catch (ClassNotFoundException e) {
			// Both checked exceptions come from the try block; each is logged with its stack
			// trace, then rethrown as MavenReportException carrying only the message.
			getLog().error(e);
			throw new MavenReportException(e.getMessage());
		} catch (IOException e) {
			getLog().error(e);
			throw new MavenReportException(e.getMessage());
		}
	}
	
	/*
     * (non-Javadoc)
     *
     *
     * @see org.apache.maven.reporting.AbstractMavenReport#getProject()
     *
     */
    protected MavenProject getProject(){
            return project;
    }
    
    /*
     * (non-Javadoc)
     *
     *
     * @see
     * org.apache.maven.reporting.AbstractMavenReport#getSiteRenderer()
     *
     */
    protected Renderer getSiteRenderer() {
            return siteRenderer;
    }
    
    /*
     * (non-Javadoc)
     *
     *
     * @see
     * org.apache.maven.reporting.AbstractMavenReport#getOutputDirectory
     * ()
     */
    protected String getOutputDirectory() {
            // Resolves the configured reporting directory to an absolute path; the field is a
            // required parameter, so Maven sets it before this is called.
            return outputDirectory.getAbsolutePath();
    }

}
