/*
 * Runs each named query of a scanned package tree through OpenJPA, either to check it or to
 * capture the SQL it produces. Both public methods walk packages, entities and queries in
 * collection order. validateOnly only compiles each JPQL string. transformAllQueries also binds
 * placeholder parameters from ParameterFactory, executes the query, and copies CoreFactory's
 * shared query list into the QueryVO. Every query uses CoreFactory's single EntityManager, so the
 * first query triggers its setup. Compile and execution errors are stored on the QueryVO, not
 * thrown.
 */
package net.sf.alrevan.jpa;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.alrevan.core.CoreFactory;
import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryType;
import net.sf.alrevan.model.QueryVO;

import org.apache.openjpa.kernel.DelegatingQuery;
import org.apache.openjpa.persistence.OpenJPAQuery;

public class JPATransformer {
    
    public static final void transformAllQueries(Collection<PackageVO> packages) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException{
        Iterator<PackageVO> packIt = packages.iterator();
        while (packIt.hasNext()){
            PackageVO pack = packIt.next();
            Iterator<EntityVO> entIt = pack.getEntities().iterator();
            while (entIt.hasNext()){
                EntityVO ent = entIt.next();
                Iterator<QueryVO> qIt = ent.getQueries().iterator();
                while (qIt.hasNext()){
                    QueryVO q = qIt.next();
                    transform(q);
                }
            }
        }
    }
    
    public static final void validateOnly(Collection<PackageVO> packages) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException{
        Iterator<PackageVO> packIt = packages.iterator();
        while (packIt.hasNext()){
            PackageVO pack = packIt.next();
            Iterator<EntityVO> entIt = pack.getEntities().iterator();
            while (entIt.hasNext()){
                EntityVO ent = entIt.next();
                Iterator<QueryVO> qIt = ent.getQueries().iterator();
                while (qIt.hasNext()){
                    QueryVO q = qIt.next();
                    validate(q);
                }
            }
        }
    }

    /**
     * Any Throwable from creating, casting or compiling the query is stored with setError. Only
     * failures of getEntityManager propagate.
     */
    static final void validate(QueryVO queryVO) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException{
        EntityManager em = CoreFactory.getEntityManager();
        try {
            Query q = em.createQuery(queryVO.getJPQLQuery());
            ((OpenJPAQuery<?>)q).compile();
        } catch (Throwable t){
            queryVO.setError(t);
            return;
        } 
    }

    /**
     * Runs in a fixed order: clear the shared list, compile, bind parameters, execute, then copy
     * the list. A compile or execution error stops the method with the error stored and no SQL
     * added.
     */
    static final void transform(QueryVO queryVO) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException{
        // Reset the captured SQL statements
        CoreFactory.getQueries().clear();
        EntityManager em = CoreFactory.getEntityManager();
        Query q = null;
        try {
                q = em.createQuery(queryVO.getJPQLQuery());
                ((OpenJPAQuery<?>)q).compile();
        } catch (Throwable t){
                queryVO.setError(t);
                return;
        } 
        try {
                // Reads the private "_query" field of OpenJPA's query object to get its parameter
                // types by name, and binds a placeholder of each type. If the field is absent, the
                // stack trace is printed and the query runs with no parameters bound.
                Field field = q.getClass().getDeclaredField("_query");
            field.setAccessible(true);
                DelegatingQuery dq = (DelegatingQuery)field.get(q);
                Map<String, Class<?>> params = dq.getParameterTypes();
                Set<Map.Entry<String, Class<?>>> entrySet = params.entrySet();
                for (Map.Entry<String, Class<?>> entry : entrySet){
                        q.setParameter(entry.getKey(), ParameterFactory.intialize(entry.getValue()));
                }
        } catch (SecurityException e){
                e.printStackTrace();
        } catch (NoSuchFieldException e){
                e.printStackTrace();
        }
        // Execute the query so the generated SQL gets captured; updates are rolled back
        QueryType type = QueryType.getTypeFromJPQL(queryVO.getJPQLQuery());
        try {
                // Anything not classed as SELECT runs as an update inside a transaction that is
                // always rolled back. For example, "DELETE FROM A a" begins, executes, then rolls
                // back.
                if (type.equals(QueryType.SELECT)){
                q.getResultList();
                } else {
                em.getTransaction().begin();
                q.executeUpdate();
                em.getTransaction().rollback();
                }
        } catch (Throwable t) {
                queryVO.setError(t);
                // A failed update leaves its transaction open; end it so the next update can begin.
                if (em.getTransaction().isActive()){
                    em.getTransaction().rollback();
                }
                return;
        }
        // Reached only after a successful execution; appends whatever entries the shared list
        // holds at this point.
        queryVO.getSQLQuery().addAll(CoreFactory.getQueries());
    }
    
}
