/*
 * Concrete entity mapped to table IMPL1 that adds two String and two Long columns to the id and
 * active fields of AbstractTableA. It continues the parent's index scheme. Its own
 * pcInheritedFieldCount is the parent's managed count of 2, so direction1, direction2, info1 and
 * info2 sit at absolute indices 2 to 5. Any smaller index is handed to the parent method. Unlike
 * its abstract parent, it builds instances for the StateManager through pcNewInstance, and its
 * static block registers its fields with PCRegistry along with a sample instance.
 */
package net.sf.alrevan.jpa.testentities.genericpackage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table(name="IMPL1")
public class ImplementingTableA1 extends AbstractTableA implements PersistenceCapable {

   @Column
   private Long info1;
   @Column
   private Long info2;

   @Column
   private String direction1;
   @Column
   private String direction2;

   /**
    * Shadows the parent's static field of the same name; the value 2 is read when this class
    * initializes, which happens after AbstractTableA has been initialized.
    */
   private static int pcInheritedFieldCount = AbstractTableA.pcGetManagedFieldCount();

   private static String pcFieldNames[];

   private static Class pcFieldTypes[];
   private static byte pcFieldFlags[];
   /**
    * Names AbstractTableA as the persistent parent; the lookup fills this class's own
    * abstractTableAClass cache, which shadows the parent's field of the same name.
    */
   private static Class pcPCSuperclass =
      ImplementingTableA1.abstractTableAClass != null ? ImplementingTableA1.abstractTableAClass : (ImplementingTableA1.abstractTableAClass = classForName(
            "net.sf.alrevan.jpa.testentities.genericpackage.AbstractTableA"));

   // cached class lookups used by the enhancer-generated code
   static Class abstractTableAClass;
   static Class stringClass;
   static Class longClass;
   static Class implementingTableA1Class;

   public int pcGetEnhancementContractVersion()
   {
      return 2;
   }

   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   protected void pcClearFields()
   {
      // The inherited part is cleared first, then the four local fields.
      super.pcClearFields();
      direction1 = null;
      direction2 = null;
      info1 = null;
      info2 = null;
   }

   /**
    * clear asks pcClearFields to reset the fields to their defaults; the StateManager is set before
    * the key copy, which fills id directly from the LongId oid.
    */
   public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
   {
      ImplementingTableA1 result = new ImplementingTableA1();
      // With clear false, the new object keeps whatever its constructor left in the fields.
      if (clear)
      {
         result.pcClearFields();
      }
      // The manager is assigned directly rather than through pcReplaceStateManager, since the
      // fresh object has no earlier manager to consult.
      result.pcStateManager = sm;
      result.pcCopyKeyFieldsFromObjectId(oid);
      return result;
   }

   public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
   {
      ImplementingTableA1 result = new ImplementingTableA1();
      if (clear)
      {
         result.pcClearFields();
      }
      result.pcStateManager = sm;
      return result;
   }

   protected static int pcGetManagedFieldCount()
   {
      // 4 local fields plus 2 inherited gives 6, the start index for any further subclass.
      return 4 + AbstractTableA.pcGetManagedFieldCount();
   }

   public void pcReplaceField(int index)
   {
      // For example, index 4 gives field 2 and replaces info1. Index 1 gives -1, so the parent
      // maps it to id using its own pcInheritedFieldCount of 0. Indices above 5 throw
      // IllegalArgumentException.
      int field = index - pcInheritedFieldCount;
      if (field < 0)
      {
         super.pcReplaceField(index);
         return;
      }
      switch (field)
      {
         case 0:
            direction1 = pcStateManager.replaceStringField(this, index);
            return;
         case 1:
            direction2 = pcStateManager.replaceStringField(this, index);
            return;
         case 2:
            info1 = (Long) pcStateManager.replaceObjectField(this, index);
            return;
         case 3:
            info2 = (Long) pcStateManager.replaceObjectField(this, index);
            return;
      }
      throw new IllegalArgumentException();
   }

   public void pcReplaceFields(int fields[])
   {
      for (int i = 0; i < fields.length; i++)
      {
         pcReplaceField(fields[i]);
      }
   }

   public void pcProvideField(int index)
   {
      // Uses the same index mapping as pcReplaceField, but values flow out to the manager through
      // providedStringField and providedObjectField.
      int field = index - pcInheritedFieldCount;
      if (field < 0)
      {
         super.pcProvideField(index);
         return;
      }
      switch (field)
      {
         case 0:
            pcStateManager.providedStringField(this, index, direction1);
            return;
         case 1:
            pcStateManager.providedStringField(this, index, direction2);
            return;
         case 2:
            pcStateManager.providedObjectField(this, index, info1);
            return;
         case 3:
            pcStateManager.providedObjectField(this, index, info2);
            return;
      }
      throw new IllegalArgumentException();
   }

   public void pcProvideFields(int fields[])
   {
      for (int i = 0; i < fields.length; i++)
      {
         pcProvideField(fields[i]);
      }
   }

   /**
    * This overloads the parent's pcCopyField, since the parameter type differs, rather than
    * overriding it; negative local indices still reach the parent version through super.
    */
   protected void pcCopyField(ImplementingTableA1 other, int index)
   {
      int field = index - pcInheritedFieldCount;
      if (field < 0)
      {
         super.pcCopyField(other, index);
         return;
      }
      switch (field)
      {
         case 0:
            direction1 = other.direction1;
            return;
         case 1:
            direction2 = other.direction2;
            return;
         case 2:
            info1 = other.info1;
            return;
         case 3:
            info2 = other.info2;
            return;
      }
      throw new IllegalArgumentException();
   }

   public void pcCopyFields(Object fromObject, int fields[])
   {
      // Same preconditions as the parent, a shared manager first and then a non-null one; a source
      // of any other type makes the cast throw ClassCastException.
      ImplementingTableA1 other = (ImplementingTableA1) fromObject;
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

   /**
    * Overrides the parent, so the LongId values built by the inherited pcNewObjectIdInstance name
    * ImplementingTableA1 as their class.
    */
   public Class pcGetIDOwningClass()
   {
      return implementingTableA1Class != null ? implementingTableA1Class : (implementingTableA1Class = classForName(
            "net.sf.alrevan.jpa.testentities.genericpackage.ImplementingTableA1"));
   }

   /**
    * Follows the parent's accessor pattern: plain field access when unmanaged, otherwise the read
    * is reported with the absolute index, which is 2 for direction1.
    */
   private static final String pcGetdirection1(ImplementingTableA1 entity)
   {
      if (entity.pcStateManager == null)
      {
         return entity.direction1;
      }
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
      return entity.direction1;
   }

   private static final void pcSetdirection1(ImplementingTableA1 entity, String value)
   {
      if (entity.pcStateManager == null)
      {
         entity.direction1 = value;
         return;
      }
      // As in the parent, the managed setter hands the old and new values to the manager and does
      // not assign direction1 itself.
      entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0, entity.direction1, value, 0);
   }

   private static final String pcGetdirection2(ImplementingTableA1 entity)
   {
      if (entity.pcStateManager == null)
      {
         return entity.direction2;
      }
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
      return entity.direction2;
   }

   private static final void pcSetdirection2(ImplementingTableA1 entity, String value)
   {
      if (entity.pcStateManager == null)
      {
         entity.direction2 = value;
         return;
      }
      entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.direction2, value, 0);
   }

   private static final Long pcGetinfo1(ImplementingTableA1 entity)
   {
      if (entity.pcStateManager == null)
      {
         return entity.info1;
      }
      // info1 is reported as absolute index 2 + 2 = 4.
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 2);
      return entity.info1;
   }

   private static final void pcSetinfo1(ImplementingTableA1 entity, Long value)
   {
      if (entity.pcStateManager == null)
      {
         entity.info1 = value;
         return;
      }
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.info1, value, 0);
   }

   private static final Long pcGetinfo2(ImplementingTableA1 entity)
   {
      if (entity.pcStateManager == null)
      {
         return entity.info2;
      }
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 3);
      return entity.info2;
   }

   private static final void pcSetinfo2(ImplementingTableA1 entity, Long value)
   {
      if (entity.pcStateManager == null)
      {
         entity.info2 = value;
         return;
      }
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 3, entity.info2, value, 0);
   }

   static
   {
      // The order here must match the switch cases: direction1, direction2, info1 and info2 are
      // local fields 0 to 3.
      pcFieldNames = new String[]
      { "direction1", "direction2", "info1", "info2" };
      // String and Long are each looked up once and cached in stringClass and longClass, this
      // class's own fields, which shadow the parent's longClass.
      pcFieldTypes = new Class[]
      {
         stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
         stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
         longClass != null ? longClass : (longClass = classForName("java.lang.Long")),
         longClass != null ? longClass : (longClass = classForName("java.lang.Long")),
          };
      pcFieldFlags = new byte[]
      { 26, 26, 26, 26 };
      // Registration passes AbstractTableA as the persistent parent, plus a new instance created
      // while this class is still initializing.
      PCRegistry.register(
         implementingTableA1Class != null ? implementingTableA1Class : (implementingTableA1Class = classForName(
               "net.sf.alrevan.jpa.testentities.genericpackage.ImplementingTableA1")),
         pcFieldNames,
         pcFieldTypes,
         pcFieldFlags,
         pcPCSuperclass,
         "ImplementingTableA1",
         new ImplementingTableA1());
   }
}
