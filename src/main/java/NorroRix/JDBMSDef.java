package NorroRix;

/**
 * These are the command and type codes shared by client and server. Every byte value must stay
 * unique, because both ends compare them directly.
 */
public final class JDBMSDef
{
	public static String lineSeparator = System.getProperty("line.separator");
	/**
	 * Kept as a String. ServerMain parses it with new Integer, so it must hold only digits.
	 */
	public static String default_port="4444";
	
	public static final int  HEADER_LENGTH   = 4;
	
	//socket constants
	public static final byte CMD_HELLO = (byte)0x01;
	public static final byte CMD_QUIT = (byte)0x02;
        public static final byte CMD_QUERY = (byte)0x03;
        public static final byte CMD_RESULT  = (byte)0x04;
        public static final byte CMD_RESULTERR = (byte)0x05;
        
	/*
	 * CMD_LOGIN : the server has found the user in the catalogo utente
	 * CMD_NOLOGIN: the server has not found the user in the catalogo utente
	 * CMD_NODB : in catalogo db doesn't exist the database name
	 */
	public static final byte CMD_LOGIN = (byte)6;
        public static final byte CMD_NOLOGIN = (byte)0x07;
        public static final byte CMD_NODB = (byte)0x09;
	
	/*
	 * server is waiting for a CMD_QUERY constant
	 * CMD_BEGINTRANSAC : the server has to execute the query as a transaction
	 * CMD_OK_COMMIT : the server executes the query and wait if it has to execute the commit
	 * CMD_OK_ROLLBACK : the server executes the query and wait if it has to execute the abort
	 * CMD_OK_BEGUN : the server has executed a query that begins a transazione (commit pending)
	 */
	public static final byte CMD_BEGINTRANSAC = (byte)0x40;
	public static final byte CMD_OK_COMMIT = (byte)0x41;
        public static final byte CMD_OK_ROLLBACK = (byte)0x42;
        public static final byte CMD_OK_BEGUN = (byte)0x43;
	/**
	 * 0x08 sits between CMD_NOLOGIN (0x07) and CMD_NODB (0x09). New codes must come from values
	 * not used elsewhere in this class.
	 */
	public static final byte CMD_QUITSERVER = (byte)0x08;
	
	public static final byte CMD_SHOWDB = (byte)0x10;
    	public static final byte CMD_SHOWTABLES=(byte)0x11;
	public static final byte CMD_EXEC=(byte)0x12;
	public static final byte CMD_EXECSHOW=(byte)0x13;
	public static final byte CMD_SHOW=(byte)0x14;
	public static final byte CMD_GREEDY=(byte)0x15;
	public static final byte CMD_HEURI=(byte)0x16;
	public static final byte CMD_LHEURI=(byte)0x17;
	//com for the JDBC driver
	
	public static final byte CMD_JDBC_QUERY  = (byte)10;
	public static final byte CMD_JDBC_UPDATE = (byte)11;
	public static final byte CMD_JDBC_RESULT = (byte)12;
	public static final byte CMD_JDBC_RS = (byte)13;

 // main types
         public static final byte TYPE_BOOLEAN = (byte)0x20;
 	 public static final byte TYPE_VARCHAR = (byte)0x21;
 	 public static final byte TYPE_INTEGER = (byte)0x22;

        public static final byte CMD_END_HEADER = (byte)0x30;
        public static final byte CMD_BEGIN_DATA = (byte)0x31;

   public static final String NULL = "null";
};
