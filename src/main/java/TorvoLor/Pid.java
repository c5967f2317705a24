/*
 * Page identifier pairing a file id with a page number in that file. Two Pids are equal exactly
 * when both ints match, and hashCode uses only those ints, so Pids work as hash keys.
 */
package TorvoLor;

/**
 * Identificatore di pagina: identificatore del file e numero della pagina nel file.
 */
public class Pid {

	private int fileIde;

	private int pageNumber;

	public Pid(int fileIde, int pageNumber) {
		this.fileIde = fileIde;
		this.pageNumber = pageNumber;
	}

	public int getFileIde() {
		return fileIde;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns false for null; unlike equals, it takes only a Pid.
	 */
	public boolean equal(Pid altro) {
		return altro != null && altro.fileIde == fileIde && altro.pageNumber == pageNumber;
	}

	public boolean equals(Object o) {
		return (o instanceof Pid) && equal((Pid) o);
	}

	public int hashCode() {
		// Example: file 2, page 5 gives 2*1000003+5 = 2000011. The int product wraps on large file
		// ids, but equal Pids still hash alike.
		return fileIde * 1000003 + pageNumber;
	}

	public String toString() {
		return "(" + fileIde + "," + pageNumber + ")";
	}
}
