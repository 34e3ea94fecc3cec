package common;

/*
* Marker of the controller boards (slot 15)
*/

public interface ControlBoards {
}
