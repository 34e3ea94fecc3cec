package common;

/**
 * Base class of the digital boards on a pair of coupled streams (Confr, Dyn_CC, E1x4Prt, LANx4).
 */
public abstract class Digital4MBoard extends Board4M {
}
