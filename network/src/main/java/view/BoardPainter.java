/*
 * Draws a whole board through a Tileset, one tile image per board cell, and reports the pixel size
 * that drawing needs.
 */
package view;

import core.LufBoard;

import interfaces.Tile;

import java.awt.Graphics2D;

public class BoardPainter {

    private LufBoard board;
    private Tileset tileset;

    public BoardPainter(LufBoard board, Tileset tileset) {
        this.board = board;
        this.tileset = tileset;
    }

    public int getWidth() {
        // Board cells times tile pixels: 8 columns of 32-pixel tiles give 256.
        return board.getWidth() * tileset.getWidth();
    }

    public int getHeight() {
        return board.getHeight() * tileset.getHeight();
    }

    public void paint(Graphics2D g) {
        final int boardWidth = board.getWidth();
        final int boardHeight = board.getHeight();
        for (int bx = 0; bx < boardWidth; bx++) {
            for (int by = 0; by < boardHeight; by++) {
                // Tileset.paint turns cell (bx, by) into the pixel offset (bx times tile width, by
                // times tile height).
                Tile tile = board.getTile(bx, by);
                tileset.paint(g, tile.getType(), bx, by);
            }
        }
    }
}
