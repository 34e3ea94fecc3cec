package common;

/*
* Marker of the boards that carry unframed streams
*/

public interface UnframedBoards {
}
