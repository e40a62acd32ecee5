/*
 * Defines the board-change messages as small value classes with public final fields, each set once
 * by its constructor, and a visitor that receives them. Each concrete event's accept calls
 * visitor.visit(this), so the overload matching the event's own class runs and one Visitor
 * implementation can handle every kind of event in one place. Adding an event kind means adding a
 * subclass here and a matching visit method, which every concrete Visitor class must then
 * implement. The toString methods print every field, with arrays printed element by element.
 */
package core;

import java.util.Arrays;

public abstract class LufBoardEvent {

    /**
     * Each subclass implements this with the same single call, visitor.visit(this); the static
     * type of this inside the subclass picks the overload at compile time, which is why the body
     * is repeated rather than inherited.
     */
    public abstract void accept(Visitor visitor);

    /**
     * Holds one overload per event class: nine methods for the nine nested event classes below.
     */
    public interface Visitor {

        public void visit(NewBoard event);

        public void visit(PlayerData event);

        public void visit(NewTile event);

        public void visit(InsertFreeTile event);

        public void visit(MakeTileFree event);

        public void visit(MoveTile event);

        public void visit(MovePlayer event);

        public void visit(KillPlayer event);

        public void visit(CollectObjectives event);
    }

    public static class NewBoard extends LufBoardEvent {

        public final int width;
        public final int height;

        public NewBoard(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "NewBoard{" + "width=" + width + ", height=" + height + '}';
        }
    }

    public static class PlayerData extends LufBoardEvent {

        public final String[] names;

        public PlayerData(String[] names) {
            // The array is kept as passed, not copied, so later writes to it by the caller show up
            // in this event and in its toString.
            this.names = names;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "PlayerData{" + "names=" + Arrays.toString(names) + '}';
        }
    }

    public static class NewTile extends LufBoardEvent {

        public final int id;
        public final int x;
        public final int y;
        public final TileType type;
        public final int[] objectives;
        public final int[] players;
        public final boolean isFree;
        public final boolean isMovable;

        /**
         * Parameter order differs from field order: objectives and players come before type, and
         * free fills isFree, so positional callers must follow this signature. Both arrays are
         * kept by reference.
         */
        public NewTile(int id, int x, int y, int[] objectives, int[] players, TileType type, boolean free,
                       boolean isMovable) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.objectives = objectives;
            this.players = players;
            this.type = type;
            this.isFree = free;
            this.isMovable = isMovable;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "NewTile{" + "id=" + id + ", x=" + x + ", y=" + y + ", type=" + type + ", objectives="
                   + Arrays.toString(objectives) + ", players=" + Arrays.toString(players) + ", isFree=" + isFree
                   + ", isMovable=" + isMovable + '}';
        }
    }

    public static class MoveTile extends LufBoardEvent {

        public final int id;
        public final Position pos;

        public MoveTile(int id, Position pos) {
            this.id = id;
            // Keeps the value returned by pos.copy() rather than the argument itself; a null pos
            // throws NullPointerException here, and the same holds in the other constructors that
            // call pos.copy().
            this.pos = pos.copy();
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "MoveTile{" + "id=" + id + ", pos=" + pos + '}';
        }
    }

    public static class InsertFreeTile extends LufBoardEvent {

        public final int id;
        public final int rotations;
        public final Position pos;
        public final BoardEdge edge;

        public InsertFreeTile(int id, int rotations, Position pos, BoardEdge edge) {
            this.id = id;
            this.rotations = rotations;
            this.pos = pos.copy();
            this.edge = edge;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "InsertFreeTile{" + "id=" + id + ", rotations=" + rotations + ", pos=" + pos + ", edge=" + edge
                   + '}';
        }
    }

    public static class MakeTileFree extends LufBoardEvent {

        public final int id;
        public final Position pos;
        public final BoardEdge edge;

        public MakeTileFree(int id, Position pos, BoardEdge edge) {
            this.id = id;
            this.pos = pos.copy();
            this.edge = edge;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "MakeTileFree{" + "id=" + id + ", pos=" + pos + ", edge=" + edge + '}';
        }
    }

    public static class MovePlayer extends LufBoardEvent {

        public final int id;
        public final int tileId;
        public final Position pos;
        public final Position[] path;

        /**
         * Builds a move with no path, leaving path null, so users of getPath must handle null.
         */
        public MovePlayer(int id, int tileId, Position pos) {
            this.id = id;
            this.tileId = tileId;
            this.pos = pos.copy();
            this.path = null;
        }

        public MovePlayer(int id, int tileId, Position pos, Position[] path) {
            this.id = id;
            this.tileId = tileId;
            this.pos = pos.copy();
            // Unlike pos, the path array is kept as given, so its Position elements are shared
            // with the caller.
            this.path = path;
        }

        public Position[] getPath() {
            return path;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            // The null check is needed because Arrays.asList rejects a null array; otherwise the
            // list view prints each Position through its own toString.
            return "MovePlayer{" + "id=" + id + ", tileId=" + tileId + ", pos=" + pos + ", path=" +
                   (path == null ? null : Arrays.asList(path)) + '}';
        }
    }

    public static class KillPlayer extends LufBoardEvent {

        public final int id;

        public KillPlayer(int id) {
            this.id = id;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "KillPlayer{" + "id=" + id + '}';
        }
    }

    public static class CollectObjectives extends LufBoardEvent {

        public final int playerId;
        public final int tileId;
        public final int[] objectives;

        public CollectObjectives(int playerId, int tileId, int[] objectives) {
            this.playerId = playerId;
            this.tileId = tileId;
            // The objective ids array is stored without copying, as in NewTile and PlayerData.
            this.objectives = objectives;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "CollectObjectives{" + "playerId=" + playerId + ", tileId=" + tileId + ", objectives=" +
                   Arrays.toString(objectives) + '}';
        }
    }
}
