/*
 * Persistent book with a title and a many-to-one author, plus named JPQL queries that look books
 * up.
 */
package org.example.library;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@NamedQueries({
    // The author query is an inner join, so a book without an author never matches it.
    @NamedQuery(name = "Book.findByTitle", query = "select b from Book b where b.title = :title"),
    @NamedQuery(name = "Book.findByAuthorName", query = "select b from Book b join b.author a where a.name = :name") })
public class Book {
    @Id
    private Long id;

    private String title;

    @ManyToOne
    private Author author;
}
