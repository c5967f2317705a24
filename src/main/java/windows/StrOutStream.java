/*
 * Collects written values in a buffer, each cast to one char; getString returns everything written
 * so far.
 */
package windows;

import java.io.IOException;
import java.io.OutputStream;

//A string output stream.
public class StrOutStream extends OutputStream {
    StringBuffer data = new StringBuffer();
    public String getString() { return data.toString(); }

    @Override
    public void write( int i ) throws IOException {
    	data.append( (char) i );
        }
}
