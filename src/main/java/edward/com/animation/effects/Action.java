package edward.com.animation.effects;

/**
 * Selects which side of an effect plays: entering or leaving.
 */
public enum Action {
    /**
     * Action in
     */
    IN,
    /**
     * Action out
     */
    OUT
}
