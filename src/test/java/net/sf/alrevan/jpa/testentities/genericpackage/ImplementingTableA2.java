/*
 * Persists a byte-array blob column for a concrete table entity and implements OpenJPA's
 * PersistenceCapable contract by hand, so that a StateManager, once attached, sees every read and
 * write of that field. Field positions are absolute: the superclass's managed fields come first
 * and blob takes the next slot, so each per-index method subtracts the inherited count and hands
 * negative offsets up to AbstractTableA. The static initializer registers field names, types,
 * flags and the superclass with PCRegistry, and it relies on the static fields above it being set
 * first, in declaration order.
 */
package net.sf.alrevan.jpa.testentities.genericpackage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name = "IMPL2")
public class ImplementingTableA2 extends AbstractTableA implements PersistenceCapable {

	@Column
	private byte[] blob;
	
	/**
	 * Goes through pcGetblob so an attached state manager is told of the read before the value is
	 * returned.
	 */
	public final byte[] getBlob() {
		return pcGetblob(this);
	}
	
	/**
	 * Goes through pcSetblob; with a state manager attached, the field is not assigned here but
	 * passed, with its old and new values, to settingObjectField.
	 */
	public final void setBlob(byte[] blob){
		pcSetblob(this, blob);
	}

	
	@Override
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	/**
	 * Resets the superclass's managed fields first, then blob.
	 */
	@Override
	protected void pcClearFields() {
		super.pcClearFields();
		blob = null;
	}

	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
			boolean clear) {
		// Creates a fresh instance bound to sm and fills its key fields from oid; with clear
		// false, the fields keep whatever the constructor set.
		ImplementingTableA2 result = new ImplementingTableA2();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		// Same as the three-argument form, but copies no key fields.
		ImplementingTableA2 result = new ImplementingTableA2();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	/**
	 * Subclasses would use this count as their own inherited offset, so it must grow by one for
	 * each field declared here.
	 */
	protected static int pcGetManagedFieldCount() {
		return 1 + AbstractTableA.pcGetManagedFieldCount();
	}
	
	@Override
	public void pcReplaceField(int fieldIndex) {
		// Example: if AbstractTableA manages 3 fields, blob has absolute index 3 and i is 0; index
		// 2 gives -1 and goes to the superclass, while index 4 gives 1, matches no case and
		// throws.
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) {
			super.pcReplaceField(fieldIndex);
			return;
		}
		switch (i) {
		case 0:
			// Stores into blob whatever value the state manager supplies for this index.
			blob = (byte[]) pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}	

	@Override
	public void pcReplaceFields(int[] fieldIndices) {
		// Applies pcReplaceField to each index in array order; an empty array changes nothing.
		for (int i = 0; i < fieldIndices.length; i++)
			pcReplaceField(fieldIndices[i]);
	}

	@Override
	public void pcProvideField(int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) {
			super.pcProvideField(fieldIndex);
			return;
		}
		switch (i) {
		case 0:
			// Hands the current blob value to the state manager instead of returning it.
			pcStateManager.providedObjectField(this, fieldIndex, blob);
			return;
		}
		throw new IllegalArgumentException();
	}

	@Override
	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++)
			pcProvideField(fieldIndices[i]);
	}

	/**
	 * Uses the same offset scheme as pcReplaceField, but copies the reference straight from
	 * another instance with no state manager call, so both objects then share one array.
	 */
	protected void pcCopyField(ImplementingTableA2 from, int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) {
			super.pcCopyField(from, fieldIndex);
			return;
		}
		switch (i) {
		case 0:
			blob = from.blob;
			return;
		}
		throw new IllegalArgumentException();
	}

	@Override
	public void pcCopyFields(Object fromObj, int[] fieldIndices) {
		ImplementingTableA2 instance = (ImplementingTableA2) fromObj;
		// Copying is allowed only between instances under one and the same state manager.
		if (instance.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		// test if state manager is installed
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldIndices.length; i++) {
			pcCopyField(instance, fieldIndices[i]);
		}
	}

	@Override
	public Class pcGetIDOwningClass() {
		// Loads the class object once and caches it in the shared static field.
		return (implementingTableA2Class != null) ? implementingTableA2Class
				: (implementingTableA2Class = classForName("net.sf.alrevan.jpa.testentities.genericpackage.ImplementingTableA2"));
	}

	private static final byte[] pcGetblob(ImplementingTableA2 instance) {
		if (instance.pcStateManager == null)
			return instance.blob;
		// Reports the absolute field index before the read.
		instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return instance.blob;
	}

	private static final void pcSetblob(ImplementingTableA2 instance, byte[] value) {
		if (instance.pcStateManager == null)
			instance.blob = value;
		else
			instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.blob, value, 0);
	}	
	
	static Class abstractTableAClass;
	static Class byteArrayClass;
	static Class implementingTableA2Class;

	/**
	 * Read once at class initialization, so the superclass must load and report its count before
	 * any index arithmetic here.
	 */
	private static int pcInheritedFieldCount = AbstractTableA
			.pcGetManagedFieldCount();

	private static String[] pcFieldNames = { "blob" };
	/**
	 * "[B" is the JVM name for the byte[] class.
	 */
	private static Class[] pcFieldTypes = { (byteArrayClass != null) ? byteArrayClass
			: (byteArrayClass = classForName("[B")) };
	private static byte[] pcFieldFlags = { 26 };

	private static Class pcPCSuperclass = (abstractTableAClass != null) ? abstractTableAClass
			: (abstractTableAClass = classForName("net.sf.alrevan.jpa.testentities.genericpackage.AbstractTableA"));

	static {
		// Registers a prototype instance; this runs after the arrays above are set because static
		// initializers execute in textual order.
		PCRegistry
				.register(
						(implementingTableA2Class != null) ? implementingTableA2Class
								: (implementingTableA2Class = classForName("net.sf.alrevan.jpa.testentities.genericpackage.ImplementingTableA2")),
						pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
						"ImplementingTableA2", new ImplementingTableA2());

	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the method can be
	 * called from static field initializers.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
