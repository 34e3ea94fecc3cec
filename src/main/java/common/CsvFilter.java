/*
 * File chooser filter that shows directories and any file whose name ends in .csv, ignoring case.
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CsvFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	public String getDescription() {
		return "Connections files (*.csv)";
	}
}
