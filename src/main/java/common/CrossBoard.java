package common;

/**
 * Base class of the boards of a chassis (no common board) mux.
 */
public abstract class CrossBoard extends AnyBoard {
}
