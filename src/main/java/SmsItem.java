import javax.microedition.rms.RecordStore;

/**
 * One SMS purchase: how many of its messages have gone through, of the number it needs. The
 * count is kept in a record store named after the item.
 */
public final class SmsItem {
   private final String name;
   public int count;
   public int limit;

   public SmsItem(String name, byte limit, byte id, String[] lines) {
      this.name = name;
      this.limit = limit;
   }

   /**
    * Reads the saved count. With none saved it stays 0.
    */
   public void load() {
      try {
         // false: the store is not created, so a missing store throws and count keeps its current
         // value.
         RecordStore store = RecordStore.openRecordStore(this.name, false);
         // One signed byte: a count of 200 is saved as (byte)200 and reads back as -56.
         this.count = store.getRecord(1)[0];
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Saves the count.
    */
   public void shuffle() {
      try {
         RecordStore store = RecordStore.openRecordStore(this.name, true);
         byte[] record = new byte[]{(byte)this.count};
         // The store only ever holds record 1. The first save adds it and later saves overwrite
         // it.
         if(store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, 1);
         } else {
            store.addRecord(record, 0, 1);
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Starts the item over, for one that can be bought again.
    */
   public void clear() {
      this.count = 0;
      this.shuffle();
   }
}
