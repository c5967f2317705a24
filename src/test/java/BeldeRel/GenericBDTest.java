package BeldeRel;

import static org.junit.Assert.*;

import GestConc.TransId;

import TorvoLor.GenericHeapFile;

import Utility.Sistema;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Data base su disco: creazione, registro $SYSDB$ dopo terminate e start, distruzione. */
public class GenericBDTest {

	static final TransId T = new TransId("-1");

	@Before
	public void avvia() {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
		Sistema.start();
	}

	@After
	public void ferma() {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
	}

	static void cancella(File f) {
		File[] figli = f.listFiles();
		if (figli != null)
			for (File c : figli) cancella(c);
		f.delete();
	}

	@Test
	public void creaRiavviaDistruggi() throws Exception {
		GenericBD.createBD("archivio", "vendite", T);
		GenericHeapFile.HF_create("archivio", "vendite", "SYSTABLES", T);
		File dir = new File("JRS_directory/archivio/vendite");
		assertTrue(new File(dir, "SYSTABLES").isFile());

		Sistema.terminate();
		assertTrue(new File("JRS_directory/$SYSDB$").isFile());
		Sistema.start();
		assertTrue(GenericBD.BDisIn("vendite", T));
		assertEquals("archivio", GenericBD.BDpath("vendite", T));
		assertArrayEquals(new String[] {"SYSTABLES"}, GenericHeapFile.showDBHeapFiles("archivio", "vendite", T));

		GenericBD.destroyBD("archivio", "vendite", T);
		assertFalse(dir.exists());
		assertFalse(GenericBD.BDisIn("vendite", T));
		Sistema.terminate();
		Sistema.start();
		assertFalse(GenericBD.BDisIn("vendite", T));
	}
}
