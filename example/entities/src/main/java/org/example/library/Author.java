/*
 * Persistent author with an id and the name that books are searched by.
 */
package org.example.library;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Author {
    @Id
    private Long id;

    private String name;
}
