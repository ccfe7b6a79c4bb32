/*
 * Test entity that maps each field to an upper-case column of TABLE_A and has no named queries of
 * its own.
 */
package net.sf.alrevan.jpa.testentities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Plain entity for TABLE_A, the target of CrossTable's many-to-one.
 */
@Entity
@Table(name = "TABLE_A")
public class TableA {
  /**
   * ID is the primary key; all fields use reference types, so any of them can be null.
   */
  @Id
  @Column(name = "ID")
  private Long    id;

  @Column(name = "AGE")
  private Integer age;

  @Column(name = "COMMENT")
  private String  comment;

  @Column(name = "FAV")
  private Boolean fav;

  @Column(name = "NAME")
  private String  name;

  @Column(name = "SURNAME")
  private String  surname;
}
