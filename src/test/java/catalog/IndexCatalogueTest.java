/*
 * Builds one database where child chi's foreign key fc references parent par's two-column primary
 * key, then checks what the index and foreign-key catalogues report and which drops they refuse.
 */
package catalog;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SYSINDEXES and SYSFOREIGNKEYS catalogues as the statements fill and read them.
 */
public class IndexCatalogueTest {

	@BeforeClass
	public static void setUp() throws Exception {
		startFresh();
		run("create database idb in ipath;"
			+ "create table par (a integer, b varchar(4), primary key (a, b));"
			+ "create table chi (c integer, y varchar(4), x integer, primary key (c),"
			+ " foreign key fc (x, y) references par on delete cascade);");
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	@Test
	public void foreignKeyColumnsAndKeyTypesKeepTheKeyOrder() throws Exception {
		restart("idb");
		// chi declares its columns as c, y, x, but fc lists x before y, so the expected list
		// follows the key's order, not the table's.
		assertEquals(Arrays.asList("x", "y"), GC_SYSFOREIGNKEYS.getColName("fc"));
		assertEquals(Arrays.asList("integer", "varchar(4)"), GC_SYSINDEXS.getTypeAttr("pk_par", "par"));
	}

	@Test
	public void foreignKeyAndReferencedPrimaryIndexesCannotBeDropped() throws Exception {
		run("drop index fc;");
		assertFalse(errors.isEmpty());
		// pk_par is refused too because fc references it.
		run("drop index pk_par;");
		assertFalse(errors.isEmpty());
		assertTrue(GC_SYSINDEXS.isIn("fc") && GC_SYSINDEXS.isIn("pk_par"));
	}

	@Test
	public void aForeignKeyNeedsAPrimaryKey() throws Exception {
		// nopk has no primary key, so the foreign key in nch has nothing to reference.
		run("create table nopk (a integer); create table nch (r integer, foreign key (r) references nopk on delete cascade);");
		assertEquals("", GC_SYSINDEXS.getPrimaryKey("nopk"));
		assertFalse(errors.isEmpty());
		// The failed statement leaves no trace of nch in the table catalogue.
		assertFalse(GC_SYSTABLE.isIn("nch"));
	}
}
