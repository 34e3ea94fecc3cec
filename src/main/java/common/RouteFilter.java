/*
 * Makes file choosers show only directories and files ending in .rou, in any letter case.
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class RouteFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".rou");
	}

	public String getDescription() {
		return "Route files (*.rou)";
	}
}
