package common;

// An HDLC stream (1-based) offered in Receive Cfg. by a board with NFAS.
public class StreamChoice extends IntStringClass {

	public StreamChoice(int stream, String label) {
		super(stream, label);
	}
}
