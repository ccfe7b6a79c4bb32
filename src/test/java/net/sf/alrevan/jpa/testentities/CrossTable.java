/*
 * Maps CROSS_TABLE rows, each linking one TableA and one TableB and carrying an id plus creation
 * and modification timestamps, and implements OpenJPA's PersistenceCapable contract by hand so the
 * runtime can manage instances. A static initializer registers the field names, types and flags
 * with PCRegistry. After that, an attached StateManager pulls and pushes field values by index
 * through pcProvideField and pcReplaceField. Each index matches the same slot in pcFieldNames, so
 * index 0 is a and index 3 is id. While no StateManager is attached, the status queries answer
 * false or null and the accessors read and write the fields directly.
 */
package net.sf.alrevan.jpa.testentities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name = "CROSS_TABLE")
@NamedQueries({
		// Queries filter by the linked TableA's id or TableB's code; DELETE_ALL_BY_A is a JPQL
		// bulk delete, so it runs against the database rather than through loaded CrossTable
		// instances.
		@NamedQuery(name = "CROSS_TABLE_FIND_BY_A", query = "select ent from CrossTable ent where ent.a.id = :id"),
		@NamedQuery(name = "CROSS_TABLE_FIND_BY_B", query = "select ent from CrossTable ent where ent.b.code = :code"),
		@NamedQuery(name = "CROSS_TABLE_FIND_BY_A_B", query = "select ent from CrossTable ent where ent.a.id = :id and ent.b.code = :code"),
		@NamedQuery(name = "DELETE_ALL_BY_A", query = "delete from CrossTable ent where ent.a.id = :id") })
public class CrossTable
implements PersistenceCapable {
	@Column(name = "ID")
	private Long id;
	@ManyToOne(targetEntity = TableA.class)
	@JoinColumn(name = "TABLE_A", referencedColumnName = "ID")
	private TableA a;
	// Joins on TableB's CODE column rather than an ID, which is why the queries above filter on
	// b.code.
	@ManyToOne(targetEntity = TableB.class)
	@JoinColumn(name = "TABLE_B", referencedColumnName = "CODE")
	private TableB b;
	@Column(name = "CREATION")
	private Date creationDate;
	@Column(name = "MODIFCATION")
	private Date modificationDate;



	// Stays zero because pcPCSuperclass is never assigned, so this class's own fields start at
	// index 0; every index switch subtracts this count before choosing a case.
	private static int pcInheritedFieldCount = 0;
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	private static Class pcPCSuperclass;
	// Null until the runtime attaches a manager; transient so it is not serialized with the
	// entity.
	protected transient StateManager pcStateManager;
	// Cached Class objects, filled on first use by the static initializer through classForName.
	static Class tableAClass, tableBClass;
	static Class dateClass, longClass;
	static Class crossTableClass;

	static {
		// Names are in alphabetical order, and this order fixes each field's index for
		// pcFieldTypes, pcFieldFlags and every switch below.
		pcFieldNames = new String[] { "a", "b", "creationDate", "id", "modificationDate" };
		// Each ternary loads a class only while its cached slot is null; the fifth entry reuses
		// dateClass, already set by the third.
		pcFieldTypes = new Class[] {
				tableAClass != null ? tableAClass
						: (tableAClass = classForName("net.sf.alrevan.jpa.testentities.TableA")),
				tableBClass != null ? tableBClass
						: (tableBClass = classForName("net.sf.alrevan.jpa.testentities.TableB")),
				dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")),
				longClass != null ? longClass : (longClass = classForName("java.lang.Long")),
				dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")) };
		// One flag per field, in the same order as pcFieldNames.
		pcFieldFlags = new byte[] { 10, 10, 26, 26, 26 };
		// Passes a fresh CrossTable along with the metadata, so the no-argument constructor runs
		// during class initialization.
		PCRegistry.register(
				crossTableClass != null ? crossTableClass
						: (crossTableClass = classForName("net.sf.alrevan.jpa.testentities.CrossTable")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CrossTable", new CrossTable());
	}

	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	// Turns the checked ClassNotFoundException into an Error so the static initializer can call
	// this without a try block; a missing class then makes class loading fail.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected void pcClearFields() {
		this.a = null;
		this.b = null;
		this.creationDate = null;
		this.id = null;
		this.modificationDate = null;
	}

	// Clearing happens before the state manager is attached, and the key fields are copied from
	// oid last.
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		CrossTable result = new CrossTable();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		CrossTable result = new CrossTable();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}

	// Must equal the length of pcFieldNames and the number of cases in the index switches.
	protected static int pcGetManagedFieldCount() {
		return 5;
	}

	public void pcReplaceField(int fieldIndex) {
		// Example: with no inherited fields, index 3 gives i = 3, so id receives the value the
		// manager returns; an index below 0 or above 4 throws IllegalArgumentException.
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) {
		case 0:
			this.a = (TableA) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 1:
			this.b = (TableB) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 2:
			this.creationDate = (Date) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 3:
			this.id = (Long) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 4:
			this.modificationDate = (Date) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}

	// Works in array order and stops at the first invalid index, leaving the earlier fields
	// already replaced.
	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcReplaceField(fields[i]);
		}
	}

	// Hands one field's current value to the manager, using the same index mapping and range
	// checks as pcReplaceField.
	public void pcProvideField(int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) {
		case 0:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.a);
			return;
		case 1:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.b);
			return;
		case 2:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.creationDate);
			return;
		case 3:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.id);
			return;
		case 4:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.modificationDate);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcProvideField(fields[i]);
		}
	}

	// Copies the reference straight from the other instance without notifying any manager, so both
	// instances then share the same Date and related entity objects.
	protected void pcCopyField(CrossTable value, int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) {
		case 0:
			this.a = value.a;
			return;
		case 1:
			this.b = value.b;
			return;
		case 2:
			this.creationDate = value.creationDate;
			return;
		case 3:
			this.id = value.id;
			return;
		case 4:
			this.modificationDate = value.modificationDate;
			return;
		}
		throw new IllegalArgumentException();
	}

	// Both instances must share one non-null manager; a fromObject that is not a CrossTable fails
	// here with ClassCastException.
	public void pcCopyFields(Object fromObject, int[] fields) {
		CrossTable other = (CrossTable) fromObject;
		if (other.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; i++) {
			pcCopyField(other, fields[i]);
		}
	}

	public Object pcGetGenericContext() {
		return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
	}

	// RedefinitionHelper.dirtyCheck is given the manager before its dirty flag is read.
	public boolean pcIsDirty() {
		if (this.pcStateManager == null) {
			return false;
		}
		StateManager sm = this.pcStateManager;
		RedefinitionHelper.dirtyCheck(sm);
		return this.pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		return this.pcStateManager == null ? false : this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		return this.pcStateManager == null ? false : this.pcStateManager.serializing();
	}

	// Without a manager the call has no effect.
	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null) {
			return;
		}
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
	}

	// An existing manager decides what replaces it and may throw SecurityException; synchronized
	// so concurrent callers do not both take the null branch.
	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
		} else {
			this.pcStateManager = sm;
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
	}

	public Object pcNewObjectIdInstance() {
		return null;
	}

	public Object pcNewObjectIdInstance(Object o) {
		return null;
	}

	// With a manager attached, it is told the field's absolute index before the read; otherwise
	// the field is returned directly.
	private static final TableA pcGeta(
	CrossTable inst) {
		if (inst.pcStateManager == null) {
			return inst.a;
		}
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return inst.a;
	}

	// With a manager attached the field is not assigned here; the old and new values go to the
	// manager instead.
	private static final void pcSeta(
	CrossTable inst,
	TableA val) {
		if (inst.pcStateManager == null) {
			inst.a = val;
		} else {
			inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.a, val, 0);
		}
	}

	private static final TableB pcGetb(
	CrossTable inst) {
		if (inst.pcStateManager == null) {
			return inst.b;
		}
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return inst.b;
	}

	// Same pattern as pcSeta, for field index 1.
	private static final void pcSetb(
	CrossTable inst,
	TableB val) {
		if (inst.pcStateManager == null) {
			inst.b = val;
		} else {
			inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.b, val, 0);
		}
	}

	private static final Date pcGetcreationDate(
	CrossTable inst) {
		if (inst.pcStateManager == null) {
			return inst.creationDate;
		}
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return inst.creationDate;
	}

	private static final void pcSetcreationDate(
	CrossTable inst,
	Date val) {
		if (inst.pcStateManager == null) {
			inst.creationDate = val;
		} else {
			inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.creationDate, val, 0);
		}
	}

	// Same pattern as pcGeta, reporting index 3.
	private static final Long pcGetid(
	CrossTable inst) {
		if (inst.pcStateManager == null) {
			return inst.id;
		}
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return inst.id;
	}

	private static final void pcSetid(
	CrossTable inst,
	Long val) {
		if (inst.pcStateManager == null) {
			inst.id = val;
		} else {
			inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3, inst.id, val, 0);
		}
	}

	private static final Date pcGetmodificationDate(
	CrossTable inst) {
		if (inst.pcStateManager == null) {
			return inst.modificationDate;
		}
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return inst.modificationDate;
	}

	private static final void pcSetmodificationDate(
	CrossTable inst,
	Date val) {
		if (inst.pcStateManager == null) {
			inst.modificationDate = val;
		} else {
			inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 4, inst.modificationDate, val, 0);
		}
	}

	// A manager, when present, decides the answer; otherwise the stored detached state does.
	public java.lang.Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		// Without a manager, an instance counts as detached only when it holds detached state
		// other than the DESERIALIZED marker.
		if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	// Kept on the instance itself because pcIsDetached reads it when no manager is attached.
	private transient Object pcDetachedState;

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object newDetachedState) {
		pcDetachedState = newDetachedState;
	}

}
