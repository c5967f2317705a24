package mivalia;

/**
 * @brief Configuration constants
 */
public class Constants {
	public static final String aggregationFunctions[] = {
			"SUM",
			"AVG",
			"COUNT",
			"MAX",
			"MIN"
	};
	
	/**
	 * Single-character delimiters, including space and newline; two-character operators such as
	 * ">=" are therefore split into separate tokens.
	 */
	public static final String tokens = "+-*/^()><=, \n";
	public static final String operators[] = {
			">",
			"<",
			"=",
			">=",
			"<=",
			"<>"
	};
	
	//Columns in query
	public static final int queryAlign = 16;
	
	//Show exceptions in a message box
	public static final boolean showExceptions = false;
	
	//Ask what attribute is meant when an ambiguous one is used
	//(Eg. SUPPLIER.SNAME instead of SNAME when SNAME refers to an attribute in SHIPMENT too)
	public static final boolean askAmbiguous = false;
}
