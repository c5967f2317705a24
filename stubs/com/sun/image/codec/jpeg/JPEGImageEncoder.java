/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, the JPEG encoder of old Sun JDKs (removed in
 * JDK 7). It has only the member that meldaLio.MyJFrame and mivalia.Utility_2 call to save pictures of
 * plans; JPEGCodec gives the encoder, which writes through javax.imageio.ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	/** writes the image as a JPEG to the stream the encoder was made for */
	void encode(BufferedImage bi) throws IOException;
}
