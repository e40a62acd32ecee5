/*
 * Reads a tile's paths, players, objectives and movability, and removes one player.
 */
package interfaces;

import core.TileType;

import java.util.Set;

public interface Tile {

    TileType getType();

    Set<Integer> getPlayers();

    Set<Integer> getObjectives();

    boolean isMovable();

    void removePlayer(int id);
}
