/*
 * Holds the id and active flag shared by the table entities and implements OpenJPA's
 * PersistenceCapable contract for them by hand. The public getters and setters go through static
 * pc accessors. While pcStateManager is null these accessors read and write the fields directly;
 * otherwise they report each access or change to the StateManager. The manager pulls values with
 * pcProvideField and pushes them with pcReplaceField, naming fields by an absolute index equal to
 * pcInheritedFieldCount plus the position in pcFieldNames. The static initializer registers these
 * field tables with PCRegistry when the class loads.
 */
package net.sf.alrevan.jpa.testentities.genericpackage;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.openjpa.util.UserException;

/**
 * Mapped superclass carrying the OpenJPA enhancer-generated persistence methods.
 */
@MappedSuperclass
public abstract class AbstractTableA implements PersistenceCapable {

   @Id
   @Column
   private Long   id;

   @Column
   private boolean     active;

   /**
    * The public accessors are final and delegate to the static helpers, so a managed instance
    * tells its StateManager about every read or write made through them.
    */
   public final Long getId()
   {
      return pcGetid(this);
   }

   public final void setId(final Long id)
   {
      pcSetid(this, id);
   }

   public final boolean isActive()
   {
      return pcGetactive(this);
   }

   public final void setActive(boolean active)
   {
      pcSetactive(this, active);
   }

   @Override
   public int pcGetEnhancementContractVersion()
   {
      return 2;
   }

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the lookup can
    * be used inside static field initializers and the static block.
    */
   static Class classForName(String className)
   {
       try{
           return Class.forName(className);
       }catch(ClassNotFoundException e){
           throw new NoClassDefFoundError(e.getMessage());
       }
   }

   private static int pcInheritedFieldCount;
   /**
    * Index order is active as local field 0 and id as local field 1; pcFieldNames, pcFieldTypes,
    * pcFieldFlags and every switch below must keep this same order, or the manager would read and
    * write the wrong field.
    */
   private static String    pcFieldNames[] =
                                         { "active", "id" };
   /**
    * Long is looked up once through the lazily filled longClass cache; that field has no
    * initializer of its own, so the value stored here survives even though longClass is declared
    * further down.
    */
   private static Class     pcFieldTypes[] =
                                         {
                                         boolean.class,
                                         AbstractTableA.longClass != null ? AbstractTableA.longClass : (AbstractTableA.longClass = classForName("java.lang.Long")) };
   private static byte      pcFieldFlags[] =
                                         { 26, 26 };
   private static Class     pcPCSuperclass;

   // cached class lookups used by the enhancer-generated code
   static Class longClass;
   static Class abstractTableAClass;

   /**
    * Resets both fields to Java defaults; the subclass version calls this first and then clears
    * its own fields.
    */
   protected void pcClearFields()
   {
      active = false;
      id = null;
   }

   /**
    * The class is abstract, so there is nothing to instantiate and both factory overloads throw
    * UserException; the concrete subclass supplies working versions.
    */
   @Override
   public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
   {
      throw new UserException();
   }

   @Override
   public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
   {
      throw new UserException();
   }

   /**
    * Null while the instance is unmanaged; the pc methods below check it and fall back to plain
    * field access or to a null or false answer.
    */
   protected transient StateManager pcStateManager;

   /**
    * Tells a subclass where its own indices start: ImplementingTableA1 takes this 2 as its
    * pcInheritedFieldCount.
    */
   protected static int pcGetManagedFieldCount()
   {
      return 2;
   }

   @Override
   public void pcReplaceField(int index)
   {
      // pcInheritedFieldCount is 0 here, so index 0 maps to active and 1 to id; a negative index
      // or one above 1 ends in IllegalArgumentException.
      int field = index - pcInheritedFieldCount;
      if (field < 0)
      {
         throw new IllegalArgumentException();
      }
      switch (field)
      {
         case 0:
            active = pcStateManager.replaceBooleanField(this, index);
            return;
         case 1:
            id = ((Long) pcStateManager.replaceObjectField(this, index));
            return;
      }
      throw new IllegalArgumentException();
   }

   @Override
   public void pcReplaceFields(int[] fields)
   {
      for (int i = 0; i < fields.length; i++)
      {
         pcReplaceField(fields[i]);
      }
   }

   @Override
   public void pcProvideField(int index)
   {
      int field = index - pcInheritedFieldCount;
      if (field < 0)
      {
         throw new IllegalArgumentException();
      }
      switch (field)
      {
         case 0:
            pcStateManager.providedBooleanField(this, index, active);
            return;
         case 1:
            pcStateManager.providedObjectField(this, index, id);
            return;
      }
      throw new IllegalArgumentException();
   }

   @Override
   public void pcProvideFields(int[] fields)
   {
      for (int i = 0; i < fields.length; i++)
      {
         pcProvideField(fields[i]);
      }
   }

   protected void pcCopyField(AbstractTableA other, int index)
   {
      int field = index - pcInheritedFieldCount;
      if (field < 0)
      {
         throw new IllegalArgumentException();
      }
      switch (field)
      {
         case 0:
            active = other.active;
            return;
         case 1:
            id = other.id;
            return;
      }
      throw new IllegalArgumentException();
   }

   @Override
   public void pcCopyFields(Object fromObject, int[] fields)
   {
      AbstractTableA other = (AbstractTableA) fromObject;
      // Both instances must share one manager; the mismatch check runs first, so two unmanaged
      // instances pass it and then fail the null check with IllegalStateException.
      if (other.pcStateManager != pcStateManager)
      {
         throw new IllegalArgumentException();
      }
      if (pcStateManager == null)
      {
         throw new IllegalStateException();
      }
      for (int i = 0; i < fields.length; i++)
      {
         pcCopyField(other, fields[i]);
      }
   }

   @Override
   public Object pcGetGenericContext()
   {
      if (pcStateManager == null)
      {
         return null;
      }
      else
      {
         return pcStateManager.getGenericContext();
      }
   }

   @Override
   public Object pcFetchObjectId()
   {
      if (pcStateManager == null)
      {
         return null;
      }
      else
      {
         return pcStateManager.fetchObjectId();
      }
   }

   @Override
   public boolean pcIsDeleted()
   {
      if (pcStateManager == null)
      {
         return false;
      }
      else
      {
         return pcStateManager.isDeleted();
      }
   }

   @Override
   public boolean pcIsDirty()
   {
      if (pcStateManager == null)
      {
         return false;
      }
      else
      {
         // The manager is read once into a local, so dirtyCheck and isDirty act on the same
         // instance, with dirtyCheck running before the dirty flag is read.
         StateManager sm = pcStateManager;
         RedefinitionHelper.dirtyCheck(sm);
         return sm.isDirty();
      }
   }

   @Override
   public boolean pcIsNew()
   {
      if (pcStateManager == null)
      {
         return false;
      }
      else
      {
         return pcStateManager.isNew();
      }
   }

   @Override
   public boolean pcIsPersistent()
   {
      if (pcStateManager == null)
      {
         return false;
      }
      else
      {
         return pcStateManager.isPersistent();
      }
   }

   @Override
   public boolean pcIsTransactional()
   {
      if (pcStateManager == null)
      {
         return false;
      }
      else
      {
         return pcStateManager.isTransactional();
      }
   }

   public boolean pcSerializing()
   {
      if (pcStateManager == null)
      {
         return false;
      }
      else
      {
         return pcStateManager.serializing();
      }
   }

   @Override
   public void pcDirty(String field)
   {
      if (pcStateManager == null)
      {
         return;
      }
      else
      {
         pcStateManager.dirty(field);
      }
   }

   @Override
   public StateManager pcGetStateManager()
   {
      return pcStateManager;
   }

   @Override
   public Object pcGetVersion()
   {
      if (pcStateManager == null)
      {
         return null;
      }
      else
      {
         return pcStateManager.getVersion();
      }
   }

   @Override
   public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException
   {
      // An attached manager decides the hand-off, and whatever its replaceStateManager returns
      // becomes the new manager; only an unmanaged instance takes sm directly. The method is
      // synchronized so two replacements cannot interleave.
      if (pcStateManager != null)
      {
         pcStateManager = pcStateManager.replaceStateManager(sm);
      }
      else
      {
         pcStateManager = sm;
      }
   }

   @Override
   public void pcCopyKeyFieldsToObjectId(FieldSupplier idsupplier, Object objectId)
   {
      throw new InternalException();
   }

   @Override
   public void pcCopyKeyFieldsToObjectId(Object objectId)
   {
      throw new InternalException();
   }

   @Override
   public void pcCopyKeyFieldsFromObjectId(FieldConsumer idconsumer, Object objectId)
   {
      LongId id = (LongId) objectId;
      // The primary key sits at absolute index 1 + pcInheritedFieldCount, which is 1 here; an oid
      // that is not a LongId makes the cast throw ClassCastException.
      idconsumer.storeObjectField(1 + pcInheritedFieldCount, new Long(id.getId()));
   }

   public void pcCopyKeyFieldsFromObjectId(Object objectId)
   {
      LongId id = (LongId) objectId;
      // Writes id directly without going through the manager; ImplementingTableA1.pcNewInstance
      // calls this right after attaching sm.
      this.id = (new Long(id.getId()));
   }

   /**
    * The subclass overrides this, so pcNewObjectIdInstance called on an ImplementingTableA1 builds
    * a LongId tagged with ImplementingTableA1 rather than this abstract type.
    */
   public Class pcGetIDOwningClass()
   {
      return abstractTableAClass != null ? abstractTableAClass : (abstractTableAClass = classForName(
            "net.sf.alrevan.jpa.testentities.genericpackage.AbstractTableA"));
   }

   @Override
   public Object pcNewObjectIdInstance(Object objectId)
   {
      // The oid argument must be a String here; any other type throws ClassCastException.
      return new LongId(pcGetIDOwningClass(), (String) objectId);
   }

   @Override
   public Object pcNewObjectIdInstance()
   {
      return new LongId(pcGetIDOwningClass(), this.id);
   }

   private static final boolean pcGetactive(AbstractTableA entity)
   {
      if (entity.pcStateManager == null)
      {
         return entity.active;
      }
      // The read is reported to the manager by absolute index, 0 + 0 for active, before the field
      // value is returned.
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
      return entity.active;
   }

   private static final void pcSetactive(AbstractTableA entity, boolean value)
   {
      if (entity.pcStateManager == null)
      {
         entity.active = value;
         return;
      }
      // On the managed path the old and new values go to settingBooleanField, and active itself is
      // not assigned here.
      entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 0, entity.active, value, 0);
   }

   private static final Long pcGetid(AbstractTableA entity)
   {
      if (entity.pcStateManager == null)
      {
         return entity.id;
      }
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
      return entity.id;
   }

   private static final void pcSetid(AbstractTableA entity, Long value)
   {
      if (entity.pcStateManager == null)
      {
         entity.id = value;
         return;
      }
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1, entity.id, value, 0);
   }

   /**
    * When attached, the manager's isDetached gives TRUE or FALSE; when unmanaged, a detached state
    * that is set and is not DESERIALIZED means TRUE.
    */
   public Boolean pcIsDetached() {
      if (pcStateManager != null) {
          if (pcStateManager.isDetached())
              return Boolean.TRUE;
          else
              return Boolean.FALSE;
      } else if (pcGetDetachedState() != null
          && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
          return Boolean.TRUE;
      } else if (!pcisDetachedStateDefinitive()) {
          // pcisDetachedStateDefinitive returns false, so an unmanaged instance without such a
          // detached state yields null here.
          return null;
      } else {
          return Boolean.FALSE;
      }
  }

  private boolean pcisDetachedStateDefinitive() {
      return false;
  }

   /**
    * The detached state of the instance; null if not detached.
    */
   private transient Object pcDetachedState;

   public Object pcGetDetachedState() {
      return pcDetachedState;
  } 

  /**
   * Stored as given; pcIsDetached consults it only while no manager is attached.
   */
  public void pcSetDetachedState(Object detachedState) {
      pcDetachedState = detachedState;
  }

   static
   {
      // There is no persistent superclass, so this class's own fields start at absolute index 0.
      pcInheritedFieldCount = 0;
      pcPCSuperclass = null;
      // Registers names, types and flags with PCRegistry; the final argument is null, as an
      // abstract class cannot supply a sample instance.
      PCRegistry.register(
         abstractTableAClass != null ? abstractTableAClass : (abstractTableAClass = classForName(
               "net.sf.alrevan.jpa.testentities.genericpackage.AbstractTableA")),
         pcFieldNames,
         pcFieldTypes,
         pcFieldFlags,
         pcPCSuperclass,
         "AbstractTableA",
         null);
   }

}
