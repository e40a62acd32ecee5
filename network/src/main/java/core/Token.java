/*
 * Declares an empty interface that a class can implement as a marker type.
 */
package core;

public interface Token {

}
