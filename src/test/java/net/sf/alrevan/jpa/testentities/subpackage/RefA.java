/*
 * Subpackage test entity for REF_A whose named query finds rows by a LIKE pattern on the
 * description.
 */
package net.sf.alrevan.jpa.testentities.subpackage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "REF_A")
@NamedQuery(name = "findByReferenceADescription", query = "select ent from RefA ent where ent.description like :descr")
public class RefA {
  @Id
  @Column(name = "ID")
  private Long   id;

  /**
   * Target of the LIKE pattern; for example, :descr = 'A%' matches any description that starts
   * with A.
   */
  @Column(name = "DESCRIPTION")
  private String description;
}
