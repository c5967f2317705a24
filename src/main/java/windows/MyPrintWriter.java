package windows;

//A string output stream also allowing append.
public class MyPrintWriter extends StrOutStream {

	public void append(String s) 
	{
		// Appends the whole string at once, bypassing the per-char write path.
		data.append(s);
	}
}
