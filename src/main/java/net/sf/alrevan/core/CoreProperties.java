/*
 * Mutable settings shared through CoreFactory's single instance: JDBC URL, credentials, driver
 * class name, OpenJPA dictionary, package names, entity fully qualified names, and the OpenJPA
 * version, which only this package can set. String fields start empty. Both collections are
 * TreeSets, so they stay sorted and hold each name once. Their getters return them live, so
 * callers add to them directly. setFqnsFromResult rebuilds the fqns from a scan result, and must
 * run before CoreFactory's first getEntityManager for the types to reach OpenJPA.
 */
package net.sf.alrevan.core;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.TreeSet;

import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.ResultVO;

public class CoreProperties {
    
    /**
     * Package-private, so instances come only from CoreFactory.
     */
    CoreProperties(){
        
    }
    
    private String url = "";
    private String username = "";
    private String password = "";
    private String driverName = "";
    
    private String dictionary = "";
    
    private final Collection<String> packageNames = new TreeSet<String>();
    private final Collection<String> fqns = new TreeSet<String>();

    private String jpaVersion = "";
    
    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getDriverName() {
        return driverName;
    }

    public final void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    
    public final String getDictionary() {
        return dictionary;
    }

    public final void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    public final Collection<String> getFqns() {
        return fqns;
    }
    
    public final Collection<String> getPackageNames() {
        return packageNames;
    }

    public final String getJpaVersion() {
        return jpaVersion;
    }

    final void setJpaVersion(String jpaVersion) {
        this.jpaVersion = jpaVersion;
    }
    
    /**
     * Clears fqns, then adds "package.Entity" for each entity in each package, e.g. package com.x
     * with entity A gives "com.x.A". Equal names from two packages collapse into one entry.
     */
    public final void setFqnsFromResult(ResultVO result){
        String pattern = "{0}.{1}";
        this.fqns.clear();
        Collection<PackageVO> packages = result.getPackages();
        for (PackageVO packageVO : packages){
            Collection<EntityVO> entities = packageVO.getEntities();
            for (EntityVO entityVO : entities){
                fqns.add(MessageFormat.format(pattern, packageVO.getName(), entityVO.getName()));
            }
        }
    }

}
