/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec factory of old Sun JDKs (removed in
 * JDK 7). It has only the member that meldaLio.MyJFrame and mivalia.Utility_2 call: an encoder on a
 * stream that writes the image through javax.imageio.ImageIO. A JPEG holds no alpha: the callers pass
 * BGR images, which ImageIO writes; for an image it cannot write, encode throws IOException.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage bi) throws IOException {
				if (!ImageIO.write(bi, "jpg", dest))
					throw new IOException("no JPEG writer for this image");
			}
		};
	}
}
