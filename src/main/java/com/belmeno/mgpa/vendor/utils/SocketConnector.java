/*
 * A Runnable that opens a bridge's local socket, stores its streams on the bridge and then reads
 * incoming data for as long as the connection lasts. It writes the bridge's socket, streams and
 * connected flag directly and reports success or failure to the bridge's listener. It also calls
 * checkSuccessor so the chain moves on before reading starts.
 */
package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.InputStream;
import java.io.OutputStream;

public final class SocketConnector
  implements Runnable
{
  public final SocketBridge bridge;
  
  public SocketConnector(SocketBridge bridge)
  {
    this.bridge = bridge;
  }
  
  public void run()
  {
    bridge.socket = new LocalSocket();
    try
    {
      bridge.socket.connect(new LocalSocketAddress(bridge.getAddress()));
      if (bridge.socket.isConnected())
      {
        bridge.socket.setReceiveBufferSize(500000);
        bridge.socket.setSendBufferSize(500000);
        bridge.outputStream = bridge.socket.getOutputStream();
        bridge.inputStream = bridge.socket.getInputStream();
        byte[] buffer = new byte[1024];
        bridge.connected = true;
        bridge.listener.onConnectSuccess(bridge);
        // Called before the read loop, because that loop blocks until the peer closes the socket
        // or an error occurs.
        bridge.checkSuccessor();
        // read messages until the peer closes the socket
        int count;
        while ((count = bridge.inputStream.read(buffer)) != -1) {
          // Each read becomes its own string of up to 1024 bytes, so one message may be split
          // across calls, or several may arrive together.
          bridge.onMessage(new String(buffer, 0, count));
        }
      }
      else
      {
        bridge.connected = false;
        bridge.listener.onConnectFail(bridge);
        bridge.checkSuccessor();
      }
    }
    catch (Exception localException)
    {
      // An exception from the read loop also lands here, after onConnectSuccess and checkSuccessor
      // have already run.
      localException.printStackTrace();
      bridge.connected = false;
      bridge.listener.onConnectFail(bridge);
      bridge.checkSuccessor();
    }
    finally
    {
      OutputStream out = bridge.outputStream;
      if (out != null) {
        try
        {
          out.close();
        }
        catch (Exception localException1) {}
      }
      InputStream in = bridge.inputStream;
      if (in != null) {
        try
        {
          in.close();
        }
        catch (Exception localException2) {}
      }
      // The socket itself is closed too, so a failed connect, which leaves both streams null, does
      // not leak its descriptor.
      LocalSocket socket = bridge.socket;
      if (socket != null) {
        try
        {
          socket.close();
        }
        catch (Exception localException3) {}
      }
    }
  }
}
