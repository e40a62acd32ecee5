/*
 * Paints a one-row board from a tile sheet whose colours encode each tile's column and row on the
 * sheet, then reads single pixels back to see which part of the sheet each tile came from.
 */
package view;

import static org.junit.Assert.assertEquals;

import core.LufBoard;
import core.Position;
import core.TileType;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class BoardPainterTest {

    @Test
    public void eachTileIsCutFromItsPlaceOnTheSheet() {
        // a 4*4 sheet of 2*2 tiles, each filled with the colour column * 16 + row
        BufferedImage sheet = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Pixel (x,y) belongs to sheet column x/2 and row y/2, so for example (5,6) holds
                // 2 * 16 + 3 = 35.
                sheet.setRGB(x, y, (x / 2) * 16 + y / 2);
            }
        }
        LufBoard board = new LufBoard(3, 1);
        // One tile per column: LR at x 0, TB at x 1 and LTB at x 2, each 2 pixels wide in the
        // image.
        board.setBoard(new TileType[][]{{TileType.LR}, {TileType.TB}, {TileType.LTB}}, TileType.BLANK,
                       new Position[0], new Position[0], new Position[0]);
        BoardPainter painter = new BoardPainter(board, new Tileset(2, 2, sheet));
        BufferedImage image = new BufferedImage(painter.getWidth(), painter.getHeight(), BufferedImage.TYPE_INT_RGB);
        painter.paint(image.createGraphics());

        // left and right exits pick the column, top and bottom exits the row
        assertEquals(3 * 16, image.getRGB(1, 1) & 0xffffff);
        assertEquals(3, image.getRGB(3, 0) & 0xffffff);
        assertEquals(16 + 3, image.getRGB(4, 1) & 0xffffff);
    }
}
