/**
 * Holds the tile and cell tables that Sprite.setLayerMode chooses between.
 */
public final class MapData {
   short[] vertexIndex;
   short[][] paths;
   short[][] cells;
   byte[] attributes;
   short[][] frameTiles;
   short[][] frameCells;
   short[][] altTiles;
   short[][] altCells;
}
