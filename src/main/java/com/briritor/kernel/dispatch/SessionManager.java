/*
 * Singleton that holds the one current Connection and broadcasts session state to
 * SessionListeners. open and close set or clear the connection and post start or remove events,
 * and sendState maps a numeric state to closed, error or ready events. Every event reaches
 * listeners through a Handler, so callbacks run on its Looper thread after the caller has
 * returned. Send and cancel calls forward a BusEvent to the connection when one exists; otherwise
 * they do nothing.
 */
package com.briritor.kernel.dispatch;

import android.os.Handler;
import android.os.Message;

import com.briritor.kernel.connect.BleDevice;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.connect.Connection;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.connect.transport.BleTransport;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager
{

    /**
     * Handler what codes, one per event kind posted below.
     */
    private final int                            MSG_START_SESSION  = 0x00;
    private final int                            MSG_REMOVE_SESSION = 0x01;

    private final int                            MSG_CONNECTED      = 0x03;
    private final int                            MSG_DISCONNECTED   = 0x04;
    private final int                            MSG_ERROR          = 0x05;

    private Connection                           connection;
    public  boolean                              ready              = false;

    private CopyOnWriteArrayList<SessionListener> sessionListeners   = new CopyOnWriteArrayList<SessionListener>();
    /**
     * Created eagerly at class load, which also builds the Handler. The constructor is public, so
     * other instances with their own listener lists and connection can still be made.
     */
    private static SessionManager INSTANCE = new SessionManager();

    /**
     * Has no Looper argument, so it binds to the Looper of the thread that loads this class;
     * calling warmUp on a thread makes it that thread, and that thread needs a Looper.
     */
    private Handler handler = new Handler()
                            {

                                @Override
                                public void handleMessage(Message msg)
                                {
                                    switch (msg.what)
                                    {
                                        case MSG_START_SESSION:
                                            String connType = (String) msg.obj;
                                            // When open is given a null connType, listeners
                                            // receive "startSession" instead.
                                            if (connType == null)
                                            {
                                                connType = "startSession";
                                            }


                                            for (SessionListener l : sessionListeners)
                                            {
                                                l.onSessionStart(connType);
                                            }
                                            break;

                                        case MSG_DISCONNECTED:
                                            for (SessionListener l : sessionListeners)
                                            {
                                                l.onSessionClosed();
                                            }
                                            break;

                                        case MSG_ERROR:
                                            for (SessionListener l : sessionListeners)
                                            {
                                                // Errors always carry an empty message, so listeners
                                                // get no detail about the state code.
                                                l.onSessionError("");
                                            }
                                            break;
                                        case MSG_CONNECTED:
                                            for (SessionListener l : sessionListeners)
                                            {
                                                l.onSessionReady();
                                            }
                                            break;

                                        case MSG_REMOVE_SESSION:
                                            for (SessionListener l : sessionListeners)
                                            {
                                                // Removal passes the fixed string "removeSession",
                                                // not a connection type.
                                                l.onSessionRemove("removeSession");
                                            }

                                            break;


                                        default:
                                            break;
                                    }
                                }
                            };

    public static void warmUp()
    {
        SessionManager.getInstance();
    }

    public void addSessionListener(SessionListener l)
    {
        sessionListeners.add(l);
    }

    /**
     * Matches by reference identity. The iterator walks a snapshot, so a dispatch loop running at
     * the same time is not disturbed. A null or unregistered argument removes nothing.
     */
    public void removeSessionListener(SessionListener l)
    {

        SessionListener sessionListener = null;
        Iterator<SessionListener>sessionListenerIterator=this.sessionListeners.iterator();

        while (sessionListenerIterator.hasNext())
        {
            sessionListener= sessionListenerIterator.next();

            if (sessionListener!= null && sessionListener == l)
            {
                break;
            }
            else
            {
                sessionListener = null;
                continue;
            }

        }

        if (sessionListener != null)
        {
            this.sessionListeners.remove(sessionListener);
        }
    }

    public static SessionManager getInstance()
    {
        return INSTANCE;
    }

    public SessionManager()
    {

    }

    /**
     * Replaces any previous connection without disconnecting it. The start event is queued, so
     * listeners see it only after open returns.
     */
    public synchronized void open(Connection connection, String connType)
    {

        this.connection = connection;
        handler.obtainMessage(MSG_START_SESSION,connType).sendToTarget();
    }

    /**
     * Only forgets the connection and announces removal; unlike stopConnection, it does not call
     * disconnect.
     */
    public synchronized void close()
    {
        this.connection = null;
        handler.sendEmptyMessage(MSG_REMOVE_SESSION);
    }

    public synchronized Connection getConnection()
    {
        return connection;
    }

    /**
     * Does nothing when no session is open and discards any exception from send, so callers get no
     * failure signal.
     */
    public void sendPacket(BusEvent packet)
    {
        try
        {
            if (connection != null)
            {
                connection.send(packet);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * send, sendCommand and addPacketHandler all make the same call to sendPacket.
     */
    public void send(BusEvent packet)
    {
        sendPacket(packet);
    }

    public void sendCommand(BusEvent packet)
    {
        sendPacket(packet);
    }

    public void addPacketHandler(BusEvent packet)
    {
        sendPacket(packet);
    }

    /**
     * Resolves to cancelPacket(BusEvent), the more specific overload, not the listener-removing
     * cancelPacket(Object).
     */
    public void removePacketHandler(BusEvent packet)
    {
        cancelPacket(packet);
    }

    /**
     * Screens pass themselves here when they close: the session listener they added is removed.
     */
    public void cancelPacket(Object owner)
    {
        // Only SessionListeners are handled; any other owner, including a BusEvent passed with
        // static type Object, is ignored.
        if (owner instanceof SessionListener)
        {
            removeSessionListener((SessionListener) owner);
        }
    }

    /**
     * The Bluetooth device of the current session, or null when the link is not Bluetooth.
     */
    public synchronized BleDevice getDevice()
    {
        return connection instanceof BleTransport ? ((BleTransport) connection).getDevice() : null;
    }

    /**
     * Alias of getDevice, including its null result for links that are not Bluetooth.
     */
    public BleDevice getDeviceInfo()
    {
        return getDevice();
    }

    /**
     * Asks the connection to disconnect but leaves the field set; listeners learn of the change
     * only when something calls sendState.
     */
    public void disconnect()
    {
        stopConnection();
    }

    /**
     * Forwards to the connection's cancel; it does nothing without a session, and any exception is
     * discarded.
     */
    public void cancelPacket(BusEvent packet)
    {
    	 try
         {
             if (connection != null)
             {
                 connection.cancel(packet);
             }
         }
         catch (Exception e)
         {
        	 
         }
    }

    /**
     * True as soon as open stores a connection, before any ready state is reported, and until
     * close clears it.
     */
    public synchronized boolean isConnected()
    {
        return connection != null;
    }

    public void stopConnection()
    {
        // Reads the connection once under the lock, so a concurrent close cannot turn it null
        // between the check and the disconnect call, which runs outside the lock.
        Connection current = getConnection();
        if (current != null)
            current.disconnect();
    }

    /**
     * Maps 0 to closed and 2 to error; every other value, including 1 and negatives, counts as
     * ready. For example, sendState(3) calls onSessionReady.
     */
    public synchronized void sendState(int state)
    {
        if (state == 0)
        {
            handler.sendEmptyMessage(MSG_DISCONNECTED);
        }
        else if (state == 2)
        {
            handler.sendEmptyMessage(MSG_ERROR);
        }
        else
        {
            handler.sendEmptyMessage(MSG_CONNECTED);
        }
    }

    public void drainSessionListeners()
    {
        for (SessionListener l : sessionListeners)
        {
        }
    }
}
