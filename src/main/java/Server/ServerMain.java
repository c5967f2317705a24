/*
 * Server core kept in static fields shared by both entry points: main always opens the console
 * window, while run, used by ServerExec, opens it only in mode 'c'. Each path starts Sistema,
 * creates a BDConnect and then calls startSocket, which binds the port and hands every accepted
 * connection to its own communicate thread. println writes to the console window when one exists,
 * otherwise to standard output.
 */
package Server;

import NorroRix.JDBMSDef;

import Utility.K;
import Utility.Sistema;

import catalog.BDConnect;

import java.awt.TextArea;
import java.io.IOException;
import java.net.ServerSocket;

public class ServerMain extends Thread      	//THREAD
{
	static ServerGUI          gui = null;
	static String             port = null;
	static ServerSocket       serverSocket = null;
	static TextArea           console = null;
	static int 			 connections = 0;
	static BDConnect bdconnect = null;
	static int trans_client=0;
	static String[] args=null;

	public ServerMain(String port)
	{
		ServerMain.port=port;
	}
	
	public static void main(String[] args) throws Exception 
	{
		K.server=true;
		Sistema.start();
		if (args.length>0)
			port=args[0];
		else
			port=JDBMSDef.default_port;
		gui = new ServerGUI();
		gui.setTitle("mini Java Relational System SERVER CONSOLE");
		gui.setSize(515, 230);
		gui.show();
		console = gui.getConsole();
		bdconnect = new BDConnect();
      		startSocket();
	}
	
	public void run()
	{
		try
		{	
			K.server=true;
			Sistema.start();
			if (ServerExec.mode=='c')
			{
				gui = new ServerGUI();
				gui.setTitle("mini Java Relational System SERVER CONSOLE");
				gui.setSize(515, 230);
				gui.show();
				console = gui.getConsole();
			}
			bdconnect = new BDConnect();
	      		startSocket();
	      	}
	      	catch (Exception e)
      		{
      			System.err.println("Server Main thread Exception: " + e.getMessage());
      			e.printStackTrace();
      			System.exit(0);
      		}
	}
	
	public static void println(String S) 
	{
		if (console != null)
		{
			console.append(S);
			console.append(JDBMSDef.lineSeparator);
		}
		else
	   	System.out.println(S);
	}

	public static void startSocket() throws Exception
	{
		try
		{
		 	// A port string that is not a number throws NumberFormatException here, which the
		 	// catch below does not handle, so it reaches the caller; only binding failures end the
		 	// process through System.exit.
		 	serverSocket = new ServerSocket(new Integer(port).intValue());
		 	println("Server started on port " + port + ", listening ... ");
		}
		catch (IOException e)
		{
			System.err.println("Server Exception2: " + e.getMessage());
			e.printStackTrace();
			System.exit(0);
		}
      		// The loop never ends: accept blocks until the next client, and the calling thread
      		// stays here for the server's whole life.
      		while (true)
      		{
			communicate com= new communicate(serverSocket.accept());
			com.start();
			
      		}
	}
	
	public static void closeAll()
	{
		try
		{
			Sistema.terminate();
			System.out.println("SERVER STOPPED, goodbye");
      			// Stays null when no window was opened, as in mode 's'.
      			if (gui != null)
      			gui.dispose();
		}
		catch (Exception e)
		{
			System.err.println("Server Exiting Exception: " + e.getMessage());
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	static boolean authenticate(String login, String password)
	{
		return true;
	}
}
