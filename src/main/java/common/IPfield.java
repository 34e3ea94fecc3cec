package common;

import javax.swing.JTextField;

// A text field holding an IPv4 address "a.b.c.d".
public class IPfield extends JTextField {

	public IPfield(String ip) {
		super(ip, 15);
	}

	// "a.b.c.d" -> {a,b,c,d}; a missing or bad octet gives 0.
	public static int[] stringToIP(String st) {
		int[] ip = new int[4];
		String[] parts = st.trim().split("\\.");
		for (int i = 0; i < 4 && i < parts.length; i++) {
			try {
				ip[i] = Integer.parseInt(parts[i].trim()) & 0xff;
			} catch (NumberFormatException e) {
				ip[i] = 0;
			}
		}
		return ip;
	}

	public static String ipToString(int[] ip) {
		return ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3];
	}
}
