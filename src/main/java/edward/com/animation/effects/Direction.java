/*
 * Names the two sides directional effects use: right and bottom.
 */
package edward.com.animation.effects;

/**
 * The side an item comes in from (action IN) or leaves to (action OUT).
 */
public enum Direction {
    RIGHT,
    BOTTOM
}
