/*
 * Builds a route as a list of station and port pairs and connects through it hop by hop. The pairs
 * are read either from a local file or from the text an HTTP request returns. doInBackground then
 * connects to each hop in order, and finally to Mux.calledStationNum over one command session,
 * reporting progress as it goes. Each failure path sets ExceptionMessage.endlessDone, publishes a
 * message and returns false. A count of zero entries makes the whole route invalid.
 */
package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class MakeRoute extends NeedProgress
{
  /**
   * Parallel arrays: entry i of stations pairs with entry i of ports, and there is room for 100
   * entries.
   */
  int stations[] = new int[100];
  int ports[] = new int[100];
  /**
   * Number of parsed entries; 0 means there is nothing to route.
   */
  int conlenght;
  /**
   * Holds the value returned by the most recent remote command sequence.
   */
  int selfStationNumber;

  /**
   * Reads one pair per line, for example "12 3" gives station 12 and port 3. Empty lines and lines
   * with only one token are skipped.
   */
  public MakeRoute(File fl)
  {
    // read the file here
      try (BufferedReader in = new BufferedReader(new FileReader(fl)))
      {
          String s=null;
          conlenght = 0;
          while ( (s = in.readLine())!= null )
          {
              if (s.length()>0)
              {
                  // Limit 2 keeps everything after the first whitespace in parts[1]. So "12 3 x"
                  // gives "3 x", which fails parseInt.
                  String[] parts  = s.split("\\s", 2);
                  if (parts.length>1 && parts[0].trim().length()>0 && parts[1].trim().length()>0) {
                      stations[conlenght] = Integer.parseInt(parts[0].trim());
                      ports[conlenght++] = Integer.parseInt(parts[1].trim());
                  }
              }
          }
          in.close();
      }
      catch (FileNotFoundException ex)
      {
          System.out.println(ex);
      }
      catch (IOException ex)
      {
          System.out.println(ex);
      }
      catch (NumberFormatException e)
      {
        System.out.println(e);
        // One bad number discards the whole route, including lines that parsed before it, so
        // doInBackground rejects it.
        conlenght = 0;
      }
  }

  /**
   * Fetches the route text over HTTP instead of from disk, using the same line format. With
   * socketDstPort 8080 the URL becomes hostName:8080/httpDir/SendRou. The file name travels in the
   * Transfer-File-Name header.
   */
  public MakeRoute(String flName)
  {
    // read the file here
    String u = HttpIF.hostName;

    if (HttpIF.socketDstPort!=0)
      u+=":"+Integer.toString(HttpIF.socketDstPort);
    try
    {
        // ask for the url here!
        URL url = new URL(u+"/"+Mux.httpDir+"/SendRou");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setDoInput(true);

        conn.setRequestProperty("Content-Type","application/octet-stream");
        conn.setRequestProperty("Transfer-File-Name",flName);

        // receive the response from the script
        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                conn.getInputStream()));
        
        String s=null;
        conlenght = 0;
        while ( (s = in.readLine())!= null )
        {
            System.out.println(s);
            if (s.length()>0)
            {
                String[] parts = s.split("\\s", 2);
                if (parts.length > 1 && parts[0].trim().length() > 0 && parts[1].trim().length() > 0) {
                    stations[conlenght] = Integer.parseInt(parts[0].trim());
                    ports[conlenght++] = Integer.parseInt(parts[1].trim());
                }
            }
        }
        in.close();
    }
    catch (IOException e)
    {
        // An I/O failure keeps whatever entries were parsed before it.
        e.printStackTrace();
    }
    catch (NumberFormatException e)
    {
        System.out.println(e);
        conlenght = 0;
    }
  }

  @Override
  public int progressLenght()
  {
    // One step per hop plus one for the final connection to the called station.
    return conlenght+1;
  }

  @Override
  public String titleName()
  {
      return "Setting up route";
  }

  @Override
  protected Boolean doInBackground() throws Exception
  {
    CommonDeviceCommands cmd;
    int i;

    if (conlenght==0)
    {
        ExceptionMessage.endlessDone = true;
        publish("Invalid rou file");
        return false;
    }

    try
    {
        // A local session is opened first; every hop is then reached through this same cmd.
        LocalSession lcl = new LocalSession();
        cmd = new CommonDeviceCommands(lcl);
        cmd.startLocalCommandSequence(false);
        i = 0;
    }
    catch (CommunicationError ex)
    {
        ExceptionMessage.endlessDone = true;
        publish(ex.toString());
        System.out.println(ex);
        return false;
    }

    // connect through each hop of the route in turn
    try
    {
        for(; i<conlenght;i++)
        {
            ExceptionMessage.clear=false;
            // Station 0 marks a local hop. It restarts the local sequence and selects the HDLC
            // port. Mux.txrxHDLC keeps the 1-based port, while setHDLCPort gets it 0-based.
            if (stations[i] == 0)
            {
                cmd.startLocalCommandSequence(false);
                Mux.txrxHDLC = ports[i];
                cmd.setHDLCPort(ports[i]-1,ports[i]-1,10);
            }
            else
            {
                publish("Connecting to " + stations[i]);
                Mux.rb.delay(800);
                // Every remote hop is addressed through ports[0] - 1, the first entry's port,
                // whatever ports[i] holds.
                selfStationNumber = cmd.startRemoteCommandSequence(stations[i], ports[0] - 1, false);

                if (CommonDeviceCommands.localProtocol >= 0xD0)
                {
                  // For protocol 0xD0 and above, timeslots 32..47 are crossed onto 16..31.
                  for (int j = 32; j < 48; j++)
                    cmd.setTS0Cross(j, j - 16, 5);
                }

                // Pairs the connection port with ports[i] - 1 in both directions, adding 32 to the
                // first argument. For example, connectionPort 2 and ports[i] 4 give (34, 3) and
                // (35, 2).
                int connectionPort = cmd.returnConnectionPort(5);
                cmd.setTS0Cross(connectionPort + 32, ports[i] - 1, 5);
                cmd.setTS0Cross(ports[i] + 31, connectionPort, 5);
              }
              int tmp = ++ProgressBar.current;
              long curTime=System.currentTimeMillis();
              // Progress is pushed at most every 500 ms, except that the last step is always
              // pushed.
              if (curTime>ProgressBar.lastTime+500 || tmp>=progressLenght())
              {
                setProgress(tmp);
                ProgressBar.lastTime=curTime;
              }
        }
    }
    catch (CommunicationError ex)
    {
        ExceptionMessage.endlessDone = true;
        publish(ex.toString());
        System.out.println(ex);
        return false;
    }

    try
    {
        publish("Connecting to " + Mux.calledStationNum);
        Mux.rb.delay(800);
        // The final connection passes true; the hops passed false.
        cmd.startRemoteCommandSequence(Mux.calledStationNum, ports[0] - 1, true);
        int tmp = ++ProgressBar.current;
        long curTime=System.currentTimeMillis();
        if (curTime>ProgressBar.lastTime+500 || tmp>=progressLenght())
        {
            setProgress(tmp);
            ProgressBar.lastTime=curTime;
        }
    }
    catch (CommunicationError ex)
    {
        ExceptionMessage.endlessDone = true;
        publish(ex.toString());
        System.out.println(ex);
        return false;
    }

    return true;
  }
}
