package common;

// A value shown in a combo box by its label (sync sources, alarm types).
public class IntStringClass {
	int data;
	String label;

	public IntStringClass(int data, String label) {
		this.data = data;
		this.label = label;
	}

	public int getData() {
		return data;
	}

	public String toString() {
		return label;
	}
}
