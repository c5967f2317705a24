/*
 * Picks a mode from the first argument and a port from the second, then runs a ServerMain thread
 * with a stdin quit loop, opens the GUI front end, or starts ServerMain alone.
 */
package Server;

import NorroRix.JDBMSDef;

import Utility.Sistema;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import windows.GUIJRS;

public class ServerExec 
{
	public static char mode;
	private static String port=null;
	static ServerMain server=null;

	
	public static void main(String[] args) throws Exception
	{
		if (args.length > 2)
			throw new Exception("syntax java ServerExec mode [port]\n" +
					"the accepted parameters are: \ns (server), c (server with console), m (miniRelational System)");
		if (args.length >1)
			port=args[1];
		else
			port=JDBMSDef.default_port;	
		
		// Only the first character counts, so "server" selects 's'; with no arguments, mode 'm'
		// and the default port are used.
		if (args.length>0)
			mode= args[0].charAt(0);
		else
			mode='m';
				
		switch (mode)
		{
		  case 's': //server only
			  System.out.println("running server thread (type 'quit' to exit)");
			  server=new ServerMain(port);
			  server.start();
			  BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
			  while(true)
			  {
				  String line= reader.readLine();
				  // Any other input line is ignored and the loop reads again.
				  if (line.equals("quit"))
				  {
					  Sistema.terminate();
					  System.out.println("SERVER STOPPED, goodbye");
					  System.exit(0);
				  }
			  }
		  case 'm': //minijrs
		  {
			  GUIJRS guijrs= GUIJRS.startGUI();
			  Sistema.start();
			  guijrs.startBrowser();
			  break;
		  }
		  // Covers 'c' and any unrecognised character; ServerMain.run opens its console window
		  // only when mode is 'c'.
		  default: //server, with console in mode 'c'
			  server=new ServerMain(port);
			  server.start();
			  break;
		}
	}
}
