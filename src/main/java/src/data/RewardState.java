/*
 * Three possible outcomes of a reward request: granted, declined, not available.
 */
package src.data;

public enum RewardState {
    granted,
    declined,
    not_available
}
