/*
 * Two directions a fragment transition can move in.
 */
package dk.velberel.nemfoto;

public enum FragmentTransitionType {
    RIGHT_TO_LEFT,
    DOWN_TO_UP
}
