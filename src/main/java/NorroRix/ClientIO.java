/*
 * Wraps one socket as a pair of object streams: every message, even a single command byte, travels
 * as a serialized object, and replies are read back in the order sent. Clients connect by host and
 * port, servers wrap an accepted socket; init then runs the login exchange, and quit or quitS
 * close the streams and socket.
 */
package NorroRix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class ClientIO
{
  private Socket J_conn = null;
  private ObjectOutputStream J_out    = null;
  private ObjectInputStream J_in     = null;
  private int    port;
  private String host;

public ClientIO (String host, int port) throws IOException
  {
    this.port = port;
    this.host=host;
    J_conn = new Socket(host, port);
    // The output stream is built first because the ObjectInputStream constructor blocks until it
    // reads the header written by the peer's ObjectOutputStream; the socket constructor below uses
    // the reverse order, so the two sides never wait on each other.
    J_out = new ObjectOutputStream(J_conn.getOutputStream());
    J_in  = new ObjectInputStream(J_conn.getInputStream());
  }

  public ClientIO(Socket conn) throws IOException
  {
    J_conn = conn;
    J_in = new ObjectInputStream(J_conn.getInputStream());
    J_out = new ObjectOutputStream(J_conn.getOutputStream());
  }


  public byte init(String user, String password, String dbname) throws IOException, ClassNotFoundException
  {
                          sendByte (JDBMSDef.CMD_HELLO);
                          sendObject(user);
                          sendObject(password);
                          sendObject(dbname);
                          // Four objects go out before one byte is read back; the result is
                          // whatever byte the peer answers, and a reply that is not a Byte fails
                          // with ClassCastException.
                          return receiveByte();
  }

  public void quit () throws IOException, ClassNotFoundException
  {
                          sendByte (JDBMSDef.CMD_QUIT);
                          J_out.close();
                          J_in.close();
                          J_conn.close();

  }

  /**
   * Closes without sending CMD_QUIT, so the peer is not told first.
   */
  public void quitS() throws IOException{
        J_out.close();
        J_in.close();
        J_conn.close();
  }

  public void sendObject(Object obj) throws IOException, ClassNotFoundException
  {
                          J_out.writeObject(obj);
                          J_out.flush();
  }

 public void sendByte(byte b) throws IOException, ClassNotFoundException
  {
		sendObject(new Byte(b));
  }

  public Object receiveObject () throws IOException, ClassNotFoundException
  {
    return J_in.readObject();
  }

  public byte receiveByte() throws IOException, ClassNotFoundException
  {
                return ((Byte)receiveObject()).byteValue();
  }

}
