package common;

public class CommunicationError extends Exception {
	private int i;
	public CommunicationError(){}	
	public CommunicationError(String s){
		super(s);
	}
	
	public CommunicationError(String s, int x){
		super(s);
		i = x;
	}
	
	public String toString(){
		if( i != 0xff  )
			return super.toString().replaceFirst("common.CommunicationError", "Communication Error");
		else {
			return super.toString().replaceFirst("common.CommunicationError", "");
		}
	}
	
	public int val(){return i;}
}
