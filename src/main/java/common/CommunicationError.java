/*
 * Checked exception for communication failures that can carry an int value. When the value is
 * 0xff, toString drops the class-name label.
 */
package common;

public class CommunicationError extends Exception {
	private int value;
	public CommunicationError(){}	
	public CommunicationError(String s){
		super(s);
	}
	
	public CommunicationError(String s, int value){
		super(s);
		this.value = value;
	}
	
	/**
	 * With message "timeout", a value other than 0xff gives "Communication Error: timeout", and
	 * 0xff gives ": timeout".
	 */
	public String toString(){
		if( value != 0xff  )
			return super.toString().replaceFirst("common.CommunicationError", "Communication Error");
		else {
			return super.toString().replaceFirst("common.CommunicationError", "");
		}
	}
	
	public int val(){return value;}
}
