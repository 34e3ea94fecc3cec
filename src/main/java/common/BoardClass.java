package common;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.ImageIcon;

/**
 * A board type of the board menus: the class interfaces.name, from the plug-in
 * Mux.dirInterfaces/name.jar when there is one, else from the program.
 * BoardClass(null) is the "Empty" choice.
 */
public class BoardClass {
	public Class boardClass = null;
	public int boardId = 0;
	public ImageIcon buttonIcon = null;
	String boardName = "Empty";

	public BoardClass(String name) {
		if (name == null)
			return;
		try {
			ClassLoader loader = BoardClass.class.getClassLoader();
			File jar = new File(Mux.dirInterfaces, name + ".jar");
			if (jar.exists())
				loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, loader);
			boardClass = Class.forName("interfaces." + name, true, loader);
			boardId = boardClass.getField("boardId").getInt(null);
			boardName = (String) boardClass.getField("boardName").get(null);
		} catch (Exception e) {
			boardClass = null;
			return;
		} catch (LinkageError e) {
			boardClass = null;
			return;
		}
		File icon = new File("resources", name + ".jpg");
		if (icon.exists())
			buttonIcon = new ImageIcon(icon.getPath());
	}

	public String toString() {
		return boardName;
	}
}
