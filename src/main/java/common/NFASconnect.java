/*
 * Implemented by boards that offer their NFAS streams as StreamChoice entries.
 */
package common;

public interface NFASconnect {
	public StreamChoice[] getNFASstreams();
}
