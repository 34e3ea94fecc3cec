package common;

import java.awt.Container;

import javax.swing.ScrollPaneLayout;

// The rack shows its slots side by side: it scrolls horizontally only.
public class RackScrollPaneLayout extends ScrollPaneLayout {

	public void layoutContainer(Container parent) {
		vsbPolicy = VERTICAL_SCROLLBAR_NEVER;
		hsbPolicy = HORIZONTAL_SCROLLBAR_AS_NEEDED;
		super.layoutContainer(parent);
	}
}
