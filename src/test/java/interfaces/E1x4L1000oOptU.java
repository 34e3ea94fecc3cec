package interfaces;

import common.E1x4LANoOptU;

/** A plug-in board of the tests: BoardsTest loads it from interfaces/E1x4L1000oOptU.jar. */
public class E1x4L1000oOptU extends E1x4LANoOptU {
	public static final String boardName = "E1x4L1000oOpt";
	public static final int boardId = 0x8F;

	public E1x4L1000oOptU() {
		super.boardName = boardName;
		super.boardId = boardId;
		frameName = boardName;
	}
}
