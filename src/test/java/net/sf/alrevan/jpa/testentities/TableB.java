/*
 * Maps a JPA entity to table TABLE_B, with a string key in CODE, a description and a creation
 * timestamp, and implements OpenJPA's PersistenceCapable contract directly. The public getters and
 * setters go through static pc accessors. These read or write the field directly when no
 * StateManager is attached, and otherwise report the access to the StateManager. Fields are
 * addressed by index (code 0, description 1, timestamp 2) plus pcInheritedFieldCount. The same
 * order is used by pcFieldNames, pcFieldTypes and every switch, so reordering one without the
 * others mismatches fields.
 */
package net.sf.alrevan.jpa.testentities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
@Table(name = "TABLE_B")
public class TableB implements PersistenceCapable {
  /**
   * Attribute, which is the &quot;id&quot;
   */
  @Id
  @Column(name = "CODE")
  private String code;

  @Column(name = "DESCRIPTION")
  private String description;

  @Column(name = "CREAT")
  private Date   timestamp;

  /**
   * Reads through pcGetcode so that an attached StateManager is told about the access before the
   * value is returned.
   */
  public final String getCode() {
    return TableB.pcGetcode(this);
  }

  public final void setCode(String x) {
    TableB.pcSetcode(this, x);
  }

  public final String getDescription() {
    return TableB.pcGetdescription(this);
  }

  public final void setDescription(String x) {
    TableB.pcSetdescription(this, x);
  }

  public final Date getTimestamp() {
    return TableB.pcGettimestamp(this);
  }

  public final void setTimestamp(Date x) {
    TableB.pcSettimestamp(this, x);
  }

  /** Embedded Code from OpenJPA Enhancer. */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clear) {
    // Clearing happens before the StateManager is attached and the key is loaded, so a cleared
    // instance keeps only its code from the id; oid must be a StringId or the cast in
    // pcCopyKeyFieldsFromObjectId fails.
    TableB result = new TableB();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
    TableB result = new TableB();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = stateManager;
    return result;
  }

  /**
   * Cached Class objects filled lazily by the ternaries in pcFieldTypes, so the second String
   * entry reuses the lookup made for the first.
   */
  static Class stringClass;
  static Class dateClass;

  private static int pcInheritedFieldCount = 0;
  /**
   * Position in this array is the field's index, matching pcFieldTypes, pcFieldFlags and the
   * switch cases below.
   */
  private static String[] pcFieldNames = new String[] {
    "code", "description", "timestamp"
  };
  private static Class[] pcFieldTypes = new Class[] {
    (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
    (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
    (dateClass != null) ? dateClass : (dateClass = classForName("java.util.Date")),
  };
  private static byte[] pcFieldFlags = new byte[] {
    26, 26, 26,
  };
  /**
   * Never assigned, so null is registered as the persistent superclass.
   */
  private static Class pcPCSuperclass;
  static Class tableBClass;

  static {
    // Runs once at class load and registers metadata plus a prototype instance, which is built
    // with no StateManager, so its fields stay null.
    PCRegistry.register(tableBClass != null ? tableBClass : (tableBClass = classForName("net.sf.alrevan.jpa.testentities.TableB")),
        pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "TableB", new TableB());
  }

  public int pcGetEnhancementContractVersion() {
    return 2;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error so the static field initializers that call this
      // need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  protected void pcClearFields() {
    this.code = null;
    this.description = null;
    this.timestamp = null;
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
    // Hands the key to the consumer at index 0 instead of writing the field, letting the consumer
    // decide where it goes.
    StringId oi = (StringId) oid;
    fm.storeStringField(0 + pcInheritedFieldCount, oi.getId());
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    this.code = ((StringId) oid).getId();
  }

  public Object pcNewObjectIdInstance(Object o) {
    return new StringId(tableBClass != null ? tableBClass : (tableBClass = classForName("net.sf.alrevan.jpa.testentities.TableB")),
        (String) o);
  }

  public Object pcNewObjectIdInstance() {
    return new StringId(tableBClass != null ? tableBClass : (tableBClass = classForName("net.sf.alrevan.jpa.testentities.TableB")),
        this.code);
  }

  /**
   * With no StateManager (a new or prototype instance), the field is read raw; otherwise
   * accessingField runs first so the manager can act before the value is read.
   */
  private static final String pcGetcode(TableB instance) {
    if (instance.pcStateManager == null) {
      return instance.code;
    }
    instance.pcStateManager.accessingField(0 + pcInheritedFieldCount);
    return instance.code;
  }

  private static final void pcSetcode(TableB instance, String value) {
    if (instance.pcStateManager == null) {
      instance.code = value;
      return;
    }
    // When managed, this method does not assign the field itself; it passes the old and new values
    // to the StateManager.
    instance.pcStateManager.settingStringField(instance, 0 + pcInheritedFieldCount, instance.code, value, 0);
  }

  private static final String pcGetdescription(TableB instance) {
    if (instance.pcStateManager == null) {
      return instance.description;
    }
    instance.pcStateManager.accessingField(0 + pcInheritedFieldCount + 1);
    return instance.description;
  }

  private static final void pcSetdescription(TableB instance, String value) {
    if (instance.pcStateManager == null) {
      instance.description = value;
      return;
    }
    instance.pcStateManager.settingStringField(instance, 0 + pcInheritedFieldCount + 1, instance.description, value, 0);
  }

  private static final Date pcGettimestamp(TableB instance) {
    if (instance.pcStateManager == null) {
      return instance.timestamp;
    }
    instance.pcStateManager.accessingField(0 + pcInheritedFieldCount + 2);
    return instance.timestamp;
  }

  private static final void pcSettimestamp(TableB instance, Date value) {
    if (instance.pcStateManager == null) {
      instance.timestamp = value;
      return;
    }
    // Date has no typed setting call, so the generic object variant is used with the timestamp's
    // index 2.
    instance.pcStateManager.settingObjectField(instance, 0 + pcInheritedFieldCount + 2, instance.timestamp, value, 0);
  }

  public Boolean pcIsDetached() {
    if (pcStateManager != null) {
      return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
    }

    // With no StateManager, a null or DESERIALIZED detached state yields null (unknown) because
    // pcisDetachedStateDefinitive is false, never FALSE; any other stored state yields TRUE.
    return pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED ? (pcisDetachedStateDefinitive() ? Boolean.FALSE
        : null) : Boolean.TRUE;
  }

  private boolean pcisDetachedStateDefinitive() {
    return false;
  }

  /**
   * Transient, so neither the manager nor the detached state is written when the entity is
   * serialized.
   */
  protected transient StateManager pcStateManager;
  private transient Object       pcDetachedState;

  public Object pcFetchObjectId() {
    return pcStateManager == null ? null : pcStateManager.fetchObjectId();
  }

  public Object pcGetDetachedState() {
    return this.pcDetachedState;
  }

  public Object pcGetGenericContext() {
    return pcStateManager == null ? null : pcStateManager.getGenericContext();
  }

  protected static int pcGetManagedFieldCount() {
    return 3;
  }

  public boolean pcIsDeleted() {
    return pcStateManager == null ? false : pcStateManager.isDeleted();
  }

  public boolean pcIsDirty() {
    if (pcStateManager == null) {
      return false;
    }
    StateManager stateManager = pcStateManager;
    // Gives the helper a chance to detect changes before isDirty is asked.
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
  }

  public boolean pcIsNew() {
    return pcStateManager == null ? false : pcStateManager.isNew();
  }

  public boolean pcIsPersistent() {
    return pcStateManager == null ? false : pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional() {
    return pcStateManager == null ? false : pcStateManager.isTransactional();
  }

  public boolean pcSerializing() {
    return pcStateManager == null ? false : pcStateManager.serializing();
  }

  public void pcDirty(String name) {
    if (pcStateManager == null) {
      return;
    }
    pcStateManager.dirty(name);
  }

  public void pcSetDetachedState(Object state) {
    this.pcDetachedState = state;
  }

  public StateManager pcGetStateManager() {
    return pcStateManager;
  }

  public Object pcGetVersion() {
    return pcStateManager == null ? null : pcStateManager.getVersion();
  }

  /**
   * Synchronized so two threads cannot attach managers at once; an existing manager decides what
   * replaces it, and only a null one is simply overwritten.
   */
  public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
    if (pcStateManager != null) {
      pcStateManager = pcStateManager.replaceStateManager(sm);
    } else {
      pcStateManager = sm;
    }
  }

  public void pcReplaceField(int index) {
    // Converts the absolute index to a local one. With pcInheritedFieldCount 0, index 2 selects
    // timestamp, while -1 or 3 throw. A StateManager must be attached or the call through it
    // fails.
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
    case 0:
      this.code = this.pcStateManager.replaceStringField(this, index);
      return;
    case 1:
      this.description = this.pcStateManager.replaceStringField(this, index);
      return;
    case 2:
      this.timestamp = (Date) this.pcStateManager.replaceObjectField(this, index);
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; ++i) {
      this.pcReplaceField(fields[i]);
    }
  }

  public void pcProvideField(int index) {
    // Same index rules as pcReplaceField, but it pushes current values out to the StateManager
    // instead of pulling new ones in.
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
    case 0:
      this.pcStateManager.providedStringField(this, index, this.code);
      return;
    case 1:
      this.pcStateManager.providedStringField(this, index, this.description);
      return;
    case 2:
      this.pcStateManager.providedObjectField(this, index, this.timestamp);
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; ++i) {
      this.pcProvideField(fields[i]);
    }
  }

  /**
   * Copies raw field values from another instance without notifying any StateManager.
   */
  protected void pcCopyField(TableB instance, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
    case 0:
      this.code = instance.code;
      return;
    case 1:
      this.description = instance.description;
      return;
    case 2:
      this.timestamp = instance.timestamp;
      return;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void pcCopyFields(Object fromObject, int[] fields) {
    TableB instance = (TableB) fromObject;
    // Both instances must share the same StateManager, and it must not be null; for example, two
    // detached instances fail the second check.
    if (instance.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; ++i) {
      this.pcCopyField(instance, fields[i]);
    }
  }
}
