package common;

// Base of the links to the multiplexer (Socketer, RS232IF, HttpIF): the reader side puts every
// received byte into the ring receivedAnswer at numOfReceivedBytes; LocalSession reads it from there.
abstract class AnyCommunication {
	volatile byte[] receivedAnswer = new byte[1024];
	volatile int numOfReceivedBytes = 0;

	public abstract String send(int output);
	public abstract String send(byte output);
	public abstract String sendArray(short[] output, int lenght);
}
