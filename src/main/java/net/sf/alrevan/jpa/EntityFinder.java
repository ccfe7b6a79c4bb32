package net.sf.alrevan.jpa;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import net.sf.alrevan.model.EntityVO;
import net.sf.alrevan.model.PackageVO;
import net.sf.alrevan.model.QueryVO;

import org.reflections.Reflections;

/**
 * Finds all classes annotated with javax.persistence.Entity or
 * javax.persistence.MappedSuperclass below the given packages, together
 * with their named queries.
 */
public class EntityFinder {

    /**
     * Finds entities below the given base packages using Reflections,
     * grouped by package and sorted.
     * 
     * @param basePackages   packages to scan
     * @throws ClassNotFoundException
     */
    public static Set<PackageVO> findAllEntities(Collection<String> basePackages) throws ClassNotFoundException{

        // TreeSet membership goes by PackageVO's ordering while the lookup loop below uses equals,
        // so both must match packages the same way.
        Set<PackageVO> packages = new TreeSet<PackageVO>();
        Set<Class<?>> classes = findAllEntitiesWithReflection(basePackages);
        for (Class<?> clazz : classes){
            String packageName = clazz.getPackage().getName();
            PackageVO p = new PackageVO(packageName);
            if (packages.contains(p)){
                // Reuses the instance already in the set, so entities collect on it and not on a
                // throwaway copy.
                Iterator<PackageVO> it = packages.iterator();
                boolean found = false;
                while (it.hasNext() && !found){
                    PackageVO packageInSet = it.next();
                    if (packageInSet.equals(p)){   
                        p = packageInSet;
                        found = true;
                    }
                }
            } else {
                packages.add(p);
            }
            p.getEntities().add(new EntityVO(clazz.getName().substring(packageName.length() + 1)));            
        }   
        // Sorted only after all classes are added, because the scan returns classes in hash order.
        for (PackageVO p : packages){
           Collections.sort(p.getEntities()); 
        }
        findAllNamedQueries(packages);
        return packages;
    }

    /**
     * Finds all Named Queries from @NamedQuery or @NamedQueries and
     * adds them directly to the entities of the given packages
     * 
     * @param annotated
     * @throws ClassNotFoundException 
     */
    static void findAllNamedQueries(Collection<PackageVO> annotated) throws ClassNotFoundException{

        Iterator<PackageVO> pIt = annotated.iterator();
        while (pIt.hasNext()){
            PackageVO packge = pIt.next();
            
            Iterator<EntityVO> entIt = packge.getEntities().iterator();
            while (entIt.hasNext()){
                EntityVO entity = entIt.next();
                // Loads the class again from package plus binary name (Outer$Inner for a nested
                // class), so it must be visible to this class's loader.
                Class<?> clazz = Class.forName(packge.getName() + "." + entity.getName());
                Annotation[] annotations = clazz.getAnnotations();
                // Handles both the single @NamedQuery and the @NamedQueries container on the same
                // class.
                for (Annotation annotation : annotations){
                    if (annotation.annotationType().equals(NamedQuery.class)){
                        NamedQuery nq = (NamedQuery) annotation;
                        entity.getQueries().add(new QueryVO(nq.name(), nq.query()));
                    } else if (annotation.annotationType().equals(NamedQueries.class)){
                        NamedQueries nqs = (NamedQueries) annotation;
                        for (NamedQuery nq : nqs.value()){
                            entity.getQueries().add(new QueryVO(nq.name(), nq.query()));
                        }
                    }
                }
            }
            Collections.sort(packge.getEntities());
        }
    }
    
    static Set<Class<?>> findAllEntitiesWithReflection(Collection<String> packages){
        // A HashSet merges classes found under overlapping base packages or carrying both
        // annotations.
        Set<Class<?>> entities = new HashSet<Class<?>>();
        for (String packageName : packages){
            // Requires at least three segments: "a.b" is rejected, "a.b.c" is accepted.
            if (packageName.split("\\.").length < 3){
            	throw new IllegalArgumentException("The package name " + packageName + " is too short, please be more specific");
            }
            Reflections reflections = new Reflections(packageName);
            entities.addAll(reflections.getTypesAnnotatedWith(Entity.class));
            entities.addAll(reflections.getTypesAnnotatedWith(MappedSuperclass.class));
        }       

        return entities;
    }
    
}
