/*
 * Models a board tile: a fixed id, a TileType, sorted sets of objective ids and player ids, and a
 * movable flag that starts true. A BLANK tile rejects addPlayer and addObjective with
 * IllegalPositionException. Getters hand out new TreeSet copies, so callers cannot change the
 * tile's own sets, while copy builds an independent tile with the same state. equals and hashCode
 * cover all five fields.
 */
package core;

import exceptions.IllegalPositionException;

import interfaces.Tile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class StandardTile implements Tile {

    private final int id;
    private TileType type;
    private Set<Integer> objectives;
    private Set<Integer> players;
    private boolean isMovable;

    /**
     * The constructor is protected, so new tiles come from package core or subclasses. TreeSet
     * keeps the ids sorted and drops duplicates, so adding an id that is already present changes
     * nothing.
     */
    protected StandardTile(int id, TileType t) {
        objectives = new TreeSet<>();
        players = new TreeSet<>();
        isMovable = true;
        this.id = id;
        type = t;
    }

    @Override
    public TileType getType() {
        return type;
    }

    protected void setType(TileType t) {
        type = t;
    }

    public int getId() {
        return id;
    }

    public ArrayList<TileType> rotate() {
        ArrayList<TileType> res = new ArrayList<>();
        return res;
    }

    @Override
    public Set<Integer> getPlayers() {
        // Returns a fresh sorted copy, so changes to the returned set never reach the tile.
        return new TreeSet<>(players);
    }

    @Override
    public Set<Integer> getObjectives() {
        return new TreeSet<>(objectives);
    }

    /**
     * The BLANK check uses the current type, so a tile whose type is later set to BLANK keeps any
     * players and objectives it already has.
     */
    public void addPlayer(int id) {
        if(type == TileType.BLANK) {
            throw new IllegalPositionException("A player was added to a position that contains a BLANK tile.");
        }
        players.add(id);
    }

    public void addObjective(int id) {
        if(type == TileType.BLANK) {
            throw new IllegalPositionException("An objective was added to a position that contains a BLANK tile.");
        }
        objectives.add(id);
    }

    public void removeObjective(int id) {
        objectives.remove(id);
    }

    public void setMovable(boolean m) {
        isMovable = m;
    }

    @Override
    public boolean isMovable() {
        return isMovable;
    }

    public void addPlayers(Collection<Integer> ids) {
        players.addAll(ids);
    }

    @Override
    public void removePlayer(int id) {
        players.remove(id);
    }

    /**
     * Takes a snapshot before clearing, so the caller gets the players that were present and the
     * tile is left empty.
     */
    public Set<Integer> removePlayers() {
        Set<Integer> res = new TreeSet<>(players);
        players.clear();
        return res;
    }

    /**
     * The copy gets new sets filled from this tile's, so later changes to one tile's players or
     * objectives do not affect the other.
     */
    public StandardTile copy() {
        StandardTile res = new StandardTile(id, type);
        res.isMovable = isMovable;
        res.objectives.addAll(objectives);
        res.players.addAll(players);
        return res;
    }

    /**
     * The hash depends on mutable sets, type and flag, so a tile must not be changed while it is
     * stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 13 * hash + this.id;
        hash = 13 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 13 * hash + (this.objectives != null ? this.objectives.hashCode() : 0);
        hash = 13 * hash + (this.players != null ? this.players.hashCode() : 0);
        hash = 13 * hash + (this.isMovable ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // StandardTile, even with identical fields.
        if(getClass() != obj.getClass()) {
            return false;
        }
        final StandardTile other = (StandardTile) obj;
        if(this.id != other.id) {
            return false;
        }
        if(this.type != other.type) {
            return false;
        }
        if(this.objectives != other.objectives &&
           (this.objectives == null || !this.objectives.equals(other.objectives))) {
            return false;
        }
        if(this.players != other.players && (this.players == null || !this.players.equals(other.players))) {
            return false;
        }
        if(this.isMovable != other.isMovable) {
            return false;
        }
        return true;
    }
}
