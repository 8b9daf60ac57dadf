/*
 * Frames text messages over a Bluetooth socket. The reading loop collects bytes until a #
 * terminator, splits the frame at * into a type and an argument, and passes known types to the
 * listener. sendMessage writes frames in the same TYPE*argument# form. An I/O failure or end of
 * stream reports DISCONNECT to the listener, and cancel sets a flag that stops later sends.
 */
package com.solvodex.pusoydosai.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.solvodex.pusoydosai.MessageListener;
import com.solvodex.pusoydosai.MessageType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
public class ConnectedThread extends Thread {
    private final BluetoothSocket socket;
    private final InputStream input;
    private final OutputStream output;
    private String buffer = "";
    private MessageListener listener = null;
    /**
     * Set by cancel and checked by sendMessage, possibly from different threads.
     */
    private AtomicBoolean closed= new AtomicBoolean(false);

    public ConnectedThread(BluetoothSocket socket) {
    	
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        }

        input = tmpIn;
        output = tmpOut;
    }

    public void run() {
    	
        int red;
        String buffer = "";
        // Keep listening to the InputStream while connected
        while(true){
        	// Reading waits until a listener exists, polling every 100 ms, so no message is
        	// consumed before someone can receive it.
        	while(getListener() == null){
        		try{
        		Thread.sleep(100);
        		}catch(InterruptedException e){
        			
        		}
        		}
        	try{
        		// Reads one byte at a time, and each byte is appended as one char, so only
        		// single-byte characters arrive intact.
        		red = input.read();
        	}catch(IOException ee){
        		getListener().onMessage(MessageType.DISCONNECT, "");
        		 return;
        	}
        	// The remote device closed the connection.
        	if(red == -1){
        		getListener().onMessage(MessageType.DISCONNECT, "");
        		return;
        	}
        	
        	if(red == '#'){
        		Log.i("ConnectedThread","Received message:" + buffer);
        		String message =buffer;
        		String args = "";
        		// Only the piece between the first and second asterisk becomes the argument; a
        		// frame with no asterisk gets an empty argument.
        		if(message.split("\\*").length > 1){
        			args = message.split("\\*")[1];	
        		}
        		MessageType messageType = parseType(message);
        		// Unrecognised frames are dropped, but the buffer is still cleared below so the
        		// next frame starts fresh.
        		if(messageType != MessageType.UNKNOWN){
        			getListener().onMessage(messageType, args);
        		}
        		
        		buffer = "";
        	}else{
        		buffer += Character.toString((char)red);
        	}
           
        }
    }
    
   

	private MessageType parseType(String message) {
		String typeString = message.split("\\*")[0];
		MessageType type = 
			typeString.equals("GAME") ? 
					MessageType.GAME : 
			typeString.equals("NAME") ? 
			MessageType.NAME:
			typeString.equals("MOVE") ? 
			MessageType.MOVE:
			typeString.equals("VIBRATE") ? 
			MessageType.VIBRATE:
			typeString.equals("SOUND") ? 
			MessageType.SOUND:
			typeString.equals("PLAYERINDEX") ? 
			MessageType.PLAYERINDEX:
			typeString.equals("PASS") ? 
			MessageType.PASS:
			typeString.equals("NEWGAME") ? 
			MessageType.NEWGAME:
			typeString.equals("DONE") ? MessageType.DONE:
				typeString.equals("VERSIONRQ") ? MessageType.VERSIONRQ:
					typeString.equals("VERSIONACK") ? MessageType.VERSIONACK:
					
			MessageType.UNKNOWN
			;
		return type;
	}
	
	public void sendMessage(MessageType messageType, String argument){
		if(!closed.get()){
		Log.i("ConnectedThread","Sending message: " + messageType + "*" + argument);
		// The reader splits frames on # and arguments on *, so an argument containing either
		// character is cut short.
		argument += "#";
		write((messageType.toString() + "*" + argument).getBytes());
		}
	}

    /* Writes raw bytes to the remote device */
    private synchronized void write(byte[] bytes) {
        try {
            // write is synchronized, so whole frames from concurrent senders go out one at a time
            // rather than interleaved.
            output.write(bytes);
        } catch (IOException e) {
        	getListener().onMessage(MessageType.DISCONNECT, "");
        }
    }

    /* Closes the connection; further messages are not sent */
    public void cancel() {
    	// Set before closing so that later sendMessage calls return without writing.
    	closed.set(true);
        try {
            socket.close();
        } catch (IOException e) { }
       
    }

	public MessageListener getListener() {
		return this.listener;
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
}
