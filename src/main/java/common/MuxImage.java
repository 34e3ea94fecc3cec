package common;

import java.net.URL;

import javax.swing.ImageIcon;

// Loads the program's images (resources/*.r) from the class path.
public class MuxImage {

	public ImageIcon loadResources(String name) {
		URL url = getClass().getClassLoader().getResource(name);
		return new ImageIcon(url);
	}
}
