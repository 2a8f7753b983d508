/*
 * Holds one chat row: its text, display time, sender label, and whether it is drawn on the left.
 */
package com.elbero.version5.gcecvsix;

public class ChatMessage {
	
	public boolean left;
	public String message;
	public String timestamp;
	public String user;
	
	public ChatMessage(boolean left, String message, String timestamp, String user) {
		super();
		this.left = left;
		this.message = message;
		this.timestamp = timestamp;
		this.user = user;
		
	}	

}
