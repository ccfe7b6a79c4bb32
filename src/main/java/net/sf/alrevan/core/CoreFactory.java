/*
 * Holds process-wide static state and builds it on first use: one shared CoreProperties, a cached
 * OpenJPA EntityManager and its factory, a real JDBC driver with a read-only connection, and a
 * shared list of query strings. getEntityManager loads NullDriver, opens the real connection from
 * the properties, then configures OpenJPA to connect through NullDriver with the properties'
 * dictionary and entity types, and records the OpenJPA version. Properties are read only on that
 * first call, so they must be filled before it. Later calls return the cached manager until
 * shutdown closes everything and resets the fields.
 */
package net.sf.alrevan.core;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import net.sf.alrevan.driver.NullDriver;

import org.apache.openjpa.persistence.EntityManagerFactoryImpl;
import org.apache.openjpa.persistence.PersistenceProviderImpl;
import org.apache.openjpa.persistence.PersistenceUnitInfoImpl;

public class CoreFactory {
    
    /**
     * The only instance that callers configure; CoreProperties has a package-private constructor,
     * so other packages reach it only through getProperties.
     */
    private static final CoreProperties PROPERTIES = new CoreProperties();
    
    private static volatile EntityManager EM = null;
    private static volatile EntityManagerFactory EMF = null;
    /**
     * Returned live by getQueries; emptied by shutdown, and by JPATransformer.transform before
     * each query runs.
     */
    private static final List<String> QUERIES = new ArrayList<>();
    private static volatile Driver REALDRIVER = null;
    private static volatile Connection REALCONNECTION = null;
    
    public static final CoreProperties getProperties(){
        return PROPERTIES;
    }
    
    /**
     * Returns the cached manager if there is one. If any step below throws, EM stays null and the
     * next call starts over, opening the real connection again.
     */
    public static EntityManager getEntityManager() throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException{
        if (EM != null){
            return EM;
        }
        // Register the null driver and open the real connection
        Class.forName(NullDriver.class.getName());
        initRealDriverAndConnection();
        Map<String, String> props = new HashMap<>();
        // OpenJPA's own URL and empty credentials are handed to NullDriver; the real database URL
        // and credentials from the properties are used only by initRealDriverAndConnection.
        props.put("openjpa.ConnectionURL", "jdbc:tmp/tmp;");
        props.put("openjpa.ConnectionDriverName", 
                NullDriver.class.getName());
        props.put("openjpa.ConnectionUserName", "");
        props.put("openjpa.ConnectionPassword", "");
        props.put("openjpa.Log", "DefaultLevel=ERROR, Runtime=ERROR, Tool=ERROR, SQL=ERROR, Query=ERROR");
        props.put("openjpa.RuntimeUnenhancedClasses", "supported");
        props.put("openjpa.jdbc.DBDictionary", PROPERTIES.getDictionary());
        props.put("javax.persistence.provider",
                "org.apache.openjpa.persistence.PersistenceProviderImpl");
        
        // Builds the metadata type list from the sorted fqns, e.g. {com.x.A, com.x.B} gives
        // "jpa(Types=com.x.A;com.x.B)"; an empty set gives "jpa(Types=)".
        StringBuilder builder = new StringBuilder();
        builder.append("jpa(Types=");
        Iterator<String> it = PROPERTIES.getFqns().iterator();
        while (it.hasNext()){
            builder.append(it.next());
            if (it.hasNext()){
                builder.append(";");
            }
        }
        builder.append(")");
        props.put("openjpa.MetaDataFactory", builder.toString());
        PersistenceProviderImpl provider = new PersistenceProviderImpl();
        PersistenceUnitInfoImpl pui = new PersistenceUnitInfoImpl();
        pui.fromUserProperties(props);
        // The factory is kept in EMF so that shutdown can close it along with the manager.
        EntityManagerFactory emf = EMF = provider.createContainerEntityManagerFactory(pui, props);
        EM = emf.createEntityManager();
        // Runs after the manager exists; getVersion catches its own failures, so a missing version
        // never stops the manager being returned.
        getVersion(emf);
        return EM;
    }

    /**
     * Can be called without a prior getEntityManager(). If closing the connection throws, EM and
     * its factory are not closed and no static state is reset.
     */
    public static void shutdown() throws SQLException{
        if (REALCONNECTION != null){
            REALCONNECTION.close();
        }
        if (EM != null){
            EM.close();
        }
        if (EMF != null){
            EMF.close();
        }
        // Resetting the fields lets a later getEntityManager build a fresh manager and connection.
        QUERIES.clear();
        EM = null;
        EMF = null;
        REALCONNECTION = null;
        REALDRIVER = null;
    }
    
    /**
     * Instantiates the configured driver class through its no-argument constructor and connects
     * with user and password properties. Properties is a Hashtable, so a null username or password
     * throws NullPointerException here.
     */
    static void initRealDriverAndConnection() throws SQLException, InstantiationException, 
            IllegalAccessException, ClassNotFoundException{
        REALDRIVER = (Driver)Class.forName(PROPERTIES.getDriverName()).newInstance();
        Properties p = new Properties();
        p.setProperty("user", PROPERTIES.getUsername());
        p.setProperty("password", PROPERTIES.getPassword());
        REALCONNECTION = REALDRIVER.connect(
            PROPERTIES.getUrl(),
            p);
        // A JDBC driver returns null from connect when it does not accept the URL, so a mismatched
        // driver and URL end up here as an SQLException.
        if (REALCONNECTION == null){
            throw new SQLException("OQT detected driver initialization failure. Is the given driver suited for the given connection String ? " + PROPERTIES.getDriverName() + " <-> "  + PROPERTIES.getUrl()  );
        }
        REALCONNECTION.setReadOnly(true);
    }

    public static Connection getRealConnection(){
        return REALCONNECTION;
    }
    
    public static Driver getRealDriver(){
        return REALDRIVER;
    }
    
    /**
     * The live list, not a copy, so clearing or adding through it changes what every caller sees.
     */
    public static List<String> getQueries(){
        return QUERIES;
    }

    /**
     * Calls OpenJPA's public getProperties through reflection and stores its "VersionNumber"
     * entry. Any Throwable, such as a factory of another class, is printed and leaves jpaVersion
     * unchanged.
     */
    static void getVersion(EntityManagerFactory emf){
        try {
                Method m = EntityManagerFactoryImpl.class.getMethod("getProperties");
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>)m.invoke(emf);
                PROPERTIES.setJpaVersion((String)map.get("VersionNumber"));
                System.out.println("Running openJPA version " + PROPERTIES.getJpaVersion());
        } catch (Throwable e){
                e.printStackTrace();
        }

    }

}
