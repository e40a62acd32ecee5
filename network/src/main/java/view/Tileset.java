/*
 * Cuts fixed-size tile images out of one sheet bitmap and draws them on a grid. tileToCoord picks
 * the sheet cell from the type's bit mask, and paint multiplies by the tile size both when cutting
 * the image and when placing it.
 */
package view;

import core.TileType;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Tileset {

    private final int tileWidth;
    private final int tileHeight;
    private final BufferedImage bitmap;

    public Tileset(int width, int height, BufferedImage bitmap) {
        this.tileWidth = width;
        this.tileHeight = height;
        this.bitmap = bitmap;
    }

    public int getHeight() {
        return tileHeight;
    }

    public int getWidth() {
        return tileWidth;
    }

    public void paint(Graphics2D g, TileType type, int x, int y) {
        int[] tc = tileToCoord(type);
        // The sheet must hold a 4-by-4 grid of tiles, since both cell coordinates run from 0 to 3;
        // a smaller bitmap makes getSubimage throw RasterFormatException.
        BufferedImage tileImage = bitmap.getSubimage(
                tc[0] * tileWidth, tc[1] * tileHeight,
                tileWidth, tileHeight);
        g.drawImage(tileImage,
                x * tileWidth, y * tileHeight,
                tileWidth, tileHeight,
                null);
    }

    private static int[] tileToCoord(TileType type) {
        int mask = type.toByte();
        int[] res = new int[2];
        // Bits 0 and 2 give the column and bits 1 and 3 give the row: mask 6 gives column 2, row
        // 1.
        res[0] = ((mask & 1) | ((mask & 4) >> 1));
        res[1] = (((mask & 2) >> 1) | ((mask & 8) >> 2));
        return res;
    }

    // =========================================================================
    // Tests
    // =========================================================================
    public static void main(String[] args) {
        TileType tiles[] = TileType.values();
        for (int i = 0; i < tiles.length; i++) {
            TileType type = tiles[i];
            System.out.println(type + ": " + Integer.toBinaryString(type.toByte())
                    + "\t\t" + tileToCoord(type)[0] + ", " + tileToCoord(type)[1]);
        }
    }
}
