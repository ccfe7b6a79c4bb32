package net.sf.alrevan.jpa.failentities;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;

/**
 * Entity whose named query does not compile: it names a field that the entity does not have.
 */
@Entity
@NamedQuery(name = "findByUnknownField", query = "select ent from TableFail ent where ent.unknownField = :value")
public class TableFail {
  /**
   * The only field is the id, so the query's unknownField cannot be resolved.
   */
  @Id
  private Long id;
}
