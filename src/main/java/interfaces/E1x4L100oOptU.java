package interfaces;

import common.E1x4LANoOptU;

/** An unframed board of 4 E1 ports and a LAN port over optic; its window is common.E1x4LANoOptU. */
public class E1x4L100oOptU extends E1x4LANoOptU {
	public static final String boardName = "E1x4L100oOptU";
	public static final int boardId = 156;

	public E1x4L100oOptU() {
		super.boardName = boardName;
		super.boardId = boardId;
		frameName = boardName;
	}

	// the base's constructor reads it (port names of the descriptions) before this one runs
	public int getBoardId() {
		return boardId;
	}
}
