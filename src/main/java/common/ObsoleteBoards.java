package common;

/*
* Marker of the boards offered only in the "Obsolete" menu
*/

public interface ObsoleteBoards {
}
