/*
 * Keeps outgoing location strings in a shared static queue capped at 5000 entries, and a worker
 * thread sends them to the configured server. Every two seconds the worker sends the oldest entry
 * over a new TCP socket and removes it only when the write succeeds. Both sendPacket and run hold
 * the one-permit semaphore while touching the list, so callers adding entries wait while a send is
 * in progress. The worker keeps looping until the service exit flag is set.
 */
package com.elbero.version5.gcecvsix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class FNSSend implements Runnable {
	InetAddress address = null;
	Socket socket  = null;
	/**
	 * One permit makes this a lock: only one thread at a time may read or change networkPushList.
	 */
	private static Semaphore sm = new Semaphore(1);
	
	/**
	 * Index 0 is the oldest entry and the next to be sent; use it only while holding sm.
	 */
	public static ArrayList<String> networkPushList = new ArrayList<String>();
	
	public static Boolean sendPacket(String location){
		Boolean acquired = false;
		// If acquire is interrupted, the interruption is swallowed and the loop tries again, so
		// the call returns only after the list has been checked.
		while(!acquired){
			try {
				sm.acquire();
				// Example: with 5000 entries queued, the 5001st call logs an error, drops its
				// location and returns false.
				if(networkPushList.size()< 5000){
				  networkPushList.add(location);
				  acquired = true;
				  sm.release();
				}
				else{  
					FNSV5Log.e(FNSV5Log.Tags.ERROR,"Buffer is full - no more packets can be saved");
					sm.release();
					return false;
				}
				
			} catch (InterruptedException e) {
			}
		}
		return true;
	} 
	
	/**
	 * Returns false when the host cannot be resolved, reached or written to, so the caller keeps
	 * the entry and tries it again.
	 */
	private Boolean SendLocation(String loc){
		InetAddress address;
		try {
			address = InetAddress.getByName(V5GlobalVariables.SERVER_HOST);
		}catch (UnknownHostException e) {
			FNSV5Log.e("WEB-3","Inside Error");
			FNSV5Log.e(FNSV5Log.Tags.ERROR,"Unable to resolve host for sending out data");
			return false;
		}
		FNSV5Log.e("WEB-1", address.toString());
		try {
			// Each entry gets its own connection, which is closed after the single write below.
			socket = new Socket(address, V5GlobalVariables.SERVER_PORT);
		}
		catch (IOException e) {
			FNSV5Log.e(FNSV5Log.Tags.ERROR,"Unable to communicate with host");
			return false;
		}
		FNSV5Log.e("WEB-2", socket.toString());
		
		
		FNSV5Log.e("WEB-1",loc);
		
		OutputStream outputStream;
		try {
			outputStream = socket.getOutputStream();
			outputStream.write(loc.getBytes());
			System.out.println("send message");
			System.out.println("send message");
			outputStream.flush();
			// Shutting down output before closing ends the stream, so the server sees the end of
			// the message.
			socket.shutdownOutput();
			outputStream.close();
			socket.close();
		}
		catch (Exception e) {
			FNSV5Log.e("WEB-3","Socket eerror");
			e.printStackTrace();
			return false;
		} 

		return true;
	}
	
	@Override
	public void run() {
		try {
			address = InetAddress.getByName(V5GlobalVariables.SERVER_HOST);
			socket = new Socket(address, V5GlobalVariables.SERVER_PORT );
		}catch (UnknownHostException e) {
			FNSV5Log.e("WEB-3","Inside Error");
			FNSV5Log.e(FNSV5Log.Tags.ERROR,"Unable to resolve host for sending out data");
		}
		catch (IOException e) {
			FNSV5Log.e(FNSV5Log.Tags.ERROR,"Unable to communicate with host");
		}
		while (!V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE){
			try {
				sm.acquire();
				// The permit is held during the network send, so sendPacket callers block until it
				// finishes. A failed send leaves the head entry in place, and it is tried again
				// every two seconds ahead of every later entry.
				if(networkPushList.size()>0){
				    String loc = networkPushList.get(0);
				    if(SendLocation(loc)){
				    	   networkPushList.remove(0);
				 	}
				}
				sm.release();
				Thread.sleep(2000);
			}
			catch (InterruptedException e) {
			}
		}
	}
}
