/**
 * Plain table container. Sprites pick the odd or even pair of tables by direction.
 */
public final class MapData {
   short[] values;
   short[][] groups;
   short[][] entries;
   byte[] flags;
   short[][] oddPrimary;
   short[][] oddSecondary;
   short[][] evenPrimary;
   short[][] evenSecondary;
}
