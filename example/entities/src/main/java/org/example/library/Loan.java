/*
 * Persistent loan of one book for a number of days, with a named read query and a named bulk
 * delete.
 */
package org.example.library;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@NamedQueries({
    // The days comparison is strict, so a 14-day loan is not found for :days = 14.
    @NamedQuery(name = "Loan.findLongerThan", query = "select l from Loan l where l.days > :days"),
    @NamedQuery(name = "Loan.deleteByBook", query = "delete from Loan l where l.book.id = :bookId") })
public class Loan {
    @Id
    private long id;

    private int days;

    @ManyToOne
    private Book book;
}
