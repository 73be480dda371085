import java.util.Vector;

/**
 * The game's list: script lines and their fields, actors, effects and save records. Script fields
 * are stored as text and read back as strings, numbers or flags.
 */
public final class ObjectList {
   private final Vector items;

   public ObjectList() {
      this.items = new Vector();
   }

   public ObjectList(int capacity) {
      this.items = new Vector(capacity);
   }

   public void add(Object item) {
      this.items.addElement(item);
   }

   /**
    * Inserts the item at the index; the items from there on move up by one.
    */
   public void put(Object item, int index) {
      this.items.insertElementAt(item, index);
   }

   /**
    * The item at the index, or null for an index outside the list, as for an actor name that no
    * actor has.
    */
   public Object get(int index) {
      // Out-of-range indexes give null instead of throwing, unlike remove.
      return index >= 0 && index < this.items.size() ? this.items.elementAt(index) : null;
   }

   public String getString(int index) {
      // Throws ClassCastException if the item is not a String, such as a nested line.
      return (String)this.get(index);
   }

   public int getInt(int index) {
      // A missing field (null) or non-numeric text makes parseInt throw NumberFormatException.
      return Integer.parseInt(this.getString(index));
   }

   /**
    * A flag field is a number: 0 is false, anything else true.
    */
   public boolean getBoolean(int index) {
      return this.getInt(index) != 0;
   }

   public int size() {
      return this.items.size();
   }

   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   public void clear() {
      this.items.removeAllElements();
   }

   public void remove(int index) {
      // An index outside the list throws ArrayIndexOutOfBoundsException.
      this.items.removeElementAt(index);
   }

   /**
    * The target must hold at least size() items.
    */
   public void copyInto(Object[] target) {
      this.items.copyInto(target);
   }

   /**
    * A new list holding the same items.
    */
   public ObjectList copy() {
      // Shallow: the new list shares the same item objects.
      ObjectList list = new ObjectList();
      for(int index = 0; index < this.size(); ++index) {
         list.add(this.get(index));
      }
      return list;
   }
}
