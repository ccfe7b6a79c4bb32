/*
 * Subpackage test entity for REF_B, keyed by a string code and referencing RefA, with two named
 * lookups.
 */
package net.sf.alrevan.jpa.testentities.subpackage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "REF_B")
@NamedQueries({
    // The second query follows the many-to-one into RefA, so it filters REF_B rows by a column of
    // REF_A.
    @NamedQuery(name = "getRefBByCode", query = "select ent from RefB ent where ent.code = :code"),
    @NamedQuery(name = "getRefBByRefADescription", query = "select ent from RefB ent where ent.refA.description = :descr") })
public class RefB {
  @Id
  @Column(name = "CODE")
  private String code;

  // No join column is named, so the foreign key column takes the JPA default name.
  @ManyToOne
  private RefA   refA;
}
