/*
 * Serves a string as an input stream, one char per read, tracking the position in offset until it
 * reaches the string's length.
 */
package windows;

import java.io.IOException;
import java.io.InputStream;

//A string inputStream
public class StrInStream extends InputStream {
  String data;
  int offset;
    public StrInStream (String data_) {
        data=data_;
        offset=0;
    }
    public int read() throws IOException {
    	if ( offset == data.length() ) return -1;
        if ( offset >= data.length() ) throw new IOException("Read past EOF");
        return (int)data.charAt(offset++);
    	}
	
	/**
	 * Counts the chars left to read.
	 */
	@Override
	public int available() { return data.length()-offset; }
}
