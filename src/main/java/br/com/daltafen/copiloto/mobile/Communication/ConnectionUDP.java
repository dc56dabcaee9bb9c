/*
 * Sends queued batches of positions over UDP as checksummed text messages and waits for a
 * checksummed reply to each. addMessage records the device id and a flag value, queues a batch in
 * MessageParse and wakes the worker. The worker thread, begun by start, runs send until the queue
 * is empty and then waits. send turns each batch into one message per position through wrap,
 * resending each message until isValid accepts a reply. getInstance hands out one shared instance,
 * and messageId keeps counting across batches.
 */
package br.com.daltafen.copiloto.mobile.Communication;

import android.util.Log;

import br.com.daltafen.copiloto.mobile.Entities.Position;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConnectionUDP implements Runnable {
	
	/**
	 * Fourteen digits with no separators: day, month, four-digit year, hour, minute and second.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyyyyHHmmss");
	private static ConnectionUDP instance;
	private String laddr = "gw-mobile.telemetria.example";
	private int port = 10226;
	private String deviceID;
	/**
	 * Written into each message as four upper-case hex digits and incremented per message, so the
	 * first message carries #0001.
	 */
	private long messageId = 1;
	private MessageParse messageParse = new MessageParse();
	
	public Thread thread;
	/**
	 * Read and written under this object's monitor in run and resume; suspend is only called from
	 * inside the synchronized block in run.
	 */
	boolean suspended = false;
	
	private int isBlockingCalls = 0;
	
	public static ConnectionUDP getInstance() {
		
		if(instance == null)
			instance = new ConnectionUDP();
		return instance;
	}
	
	/**
	 * New values take effect at the next send, which resolves laddr again on every call.
	 */
	public void configureConn(String laddr, int port) {
		
		this.laddr = laddr;
		this.port  = port;
	}

	@Override
	public void run() {
		
		try {
			
			// Sends until the queue is empty, then stays suspended until addMessage queues more; an
			// interrupt during the wait ends the thread.
			while(true) {
				
				send();
				
				// Suspend
				synchronized(ConnectionUDP.this) {
					// The empty check and the wait run under the same monitor that resume takes,
					// so a batch added after the check still clears suspended and ends the wait.
					if (messageParse.isEmpty()) suspend();
					while(suspended) wait();
				}
			}
		} catch (InterruptedException e) {}
	}
		
	private void send() {
		
		InetAddress addr = null;
		try {
			
			// If the name cannot be resolved, the stack trace is printed and addr stays null.
			addr = InetAddress.getByName(laddr);
		} catch (UnknownHostException e1) {
			
			e1.printStackTrace();
		}
		DatagramPacket packet;
		DatagramSocket clientSocket = null;

		try {
			
			clientSocket = new DatagramSocket();
			// Each receive waits at most 2000 ms before throwing SocketTimeoutException.
			clientSocket.setSoTimeout(2000);
			while (!messageParse.isEmpty()) {
								
				// getNextMessage removes the batch from the queue before any of its messages is
				// sent.
				List<byte[]> messages = wrap(messageParse.getNextMessage());			
				
				System.out.println("Entrou");
				System.out.println("TAMANHO LIST: " + messages.size());				
				// Reenvia cada mensagem ate receber uma resposta com checksum valido
				for(int i=0; i < messages.size();) {
					
					int j = 0;
					do {
						
						j++;
						System.out.println("Tentativa(s) :" + j);
						byte[] message = messages.get(i);
						
						// A copy is sent, since the reply is read into the packet's buffer.
						packet = new DatagramPacket(message.clone(), message.length, addr, port);
						clientSocket.send(packet);
						
						try { Thread.sleep(100); }
						catch (InterruptedException e) {}
						
						try {
							
							// The reply overwrites the packet's buffer and sets its length; the
							// buffer is the size of the sent message, so a longer reply is cut to
							// that size.
							clientSocket.receive(packet);
						} catch (SocketTimeoutException e) {
							
							// Sent again by the next pass of the loop.
							continue;
						}
						
						// A reply that arrives but fails the checksum also leads to the same
						// message being sent again.
						if(isValid(stringFromPacket(packet).getBytes())) {
						
							System.out.println("Saiu: " + i);
							break;
						}
					} while (true);
					
					i++;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			
			if (clientSocket != null)
				clientSocket.close();
		}
	}
	
	public void start() {
		
		// Only the first call creates and starts the thread; later calls do nothing.
		if (thread == null) {
			
			thread = new Thread(this);
			thread.start();
			Log.i(ConnectionUDP.class.getSimpleName(), "Starting Thread."); 
		}
	}
	
	void suspend() {
		
		suspended = true;
	}
	
	synchronized void resume() {
		
		suspended = false;
		notify();
	}
	
	private static String stringFromPacket(DatagramPacket packet) {
		
		return new String(packet.getData(), 0, packet.getLength());
	}
	
	public void addMessage(List<Position> nMessages, String uniqueId, int blockingCalls) {

		// deviceID and isBlockingCalls are shared fields, so wrap uses the values from the latest
		// call for every batch it builds after that call.
		this.deviceID = uniqueId;
		this.isBlockingCalls = blockingCalls;
		messageParse.add(nMessages);
		resume();
	}
	
	private String unwrap(String msgAd) {
		
		StringBuilder sb = new StringBuilder();
		
		if (isValid(msgAd.getBytes())) {
			
			sb.append("Alele");
			return sb.toString();
		}
		return null;
	}
	
	private List<byte[]> wrap(List<Position> positions) {
		
		List<byte[]> messages = new ArrayList<byte[]>();
		
		// deviceID must have at least 15 characters; its characters 12 to 14 follow M in the ID
		// field.
		String id = "M" + deviceID.substring(12, 15);
		String type = "M01,";
		String t = "";
		
		for (int i = 0; i < positions.size(); i++) {
			
			StringBuilder command = new StringBuilder();
		    if (i == 0) {
		    	
		    	command.append("I,");
		    } else if (i == positions.size() - 1) {
		    	
		    	command.append("F,");
		    	t = positions.get(i).travel.name + "," + isBlockingCalls;
		    	type = "M02,";
		    } else {
		    	
		    	command.append("P,");
		    }
		    
		    command.append(type).append(this.deviceID).append(",");
		    command.append(DATE_FORMAT.format(positions.get(i).timestamp)).append(",");
		    
		    // Six decimals without the separator, in every locale, so -23.5 becomes "-23500000".
		    String latitude = String.format(Locale.US, "%.6f", positions.get(i).latitude).replace(".", "");
		    String longitude = String.format(Locale.US, "%.6f", positions.get(i).longitude).replace(".", "");
		    
		    command.append(latitude).append(",");
		    command.append(longitude).append(",");
		    command.append(Math.round(positions.get(i).speed)).append(",");
		    command.append(t);
			
			// With messageId 1 the shape is >P,M01,deviceID,time,lat,lon,speed,;ID=M plus three id
			// characters, then ;#0001;*, and the checksum and < are appended next.
			String msg = ">" + command.toString() + ";ID=" + id + ";#" + String.format("%04x", messageId).toUpperCase() + ";*";
			Log.i(getClass().getName(), "CMD: " + msg);
			// The checksum covers msg up to and including the ; before the *, the same span
			// isValid recomputes from a reply.
			msg = msg + String.format("%02x", calculateChecksum(msg.getBytes())).toUpperCase() + "<";
			
			Log.i(getClass().getName(), "CMD WITH CS: " + msg);
			messages.add(msg.getBytes());
			messageId++;
		}
	    
		return messages;
	}
	
	// XOR de todos os bytes ate a sequencia ";*"
	private static byte calculateChecksum(byte[] data) {
	    
		byte checksum = 0;
		for (int i = 0; i < data.length; i++) {
			
			// Stops at a * that follows ;, so the ; is XORed but the *, the checksum digits and
			// the < are not; without that marker every byte is XORed.
			if (i > 0 && data[i - 1] == ';' && data[i] == '*')
				break;
			checksum ^= data[i];
		}
		return checksum;
	}
	
	private boolean isValid(byte[] msg) {
		
		boolean isValid = false;
		try {
			
			Log.i(getClass().getName(), "Calcular Checksum");
			String convert = new String(msg);
			Log.i(getClass().getName(), "Dados = " + convert);
			// Reads the two hex digits after the last ;* as the sent checksum; bad hex digits or a
			// string too short throw an exception, which is logged, and the result is false.
			byte crcMsg = (byte) Integer.parseInt(convert.substring(convert.lastIndexOf(";*") + 2,
					convert.lastIndexOf(";*") + 4), 16);
			
			Log.i(getClass().getName(), "CRC Mensagem = " + String.format("%02X ", crcMsg));
			
			byte crcC = calculateChecksum(msg);
			Log.i(getClass().getName(), "Calculado = " + String.format("%02X ", crcC));
			
			if(crcMsg == crcC) { 
			
				isValid = true;
			}
		} catch (Exception e) {
			
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		
		if(isValid) {
			
			Log.i(getClass().getName(), "Mensagem Valida!");
		}
		else {
			
			Log.i(getClass().getName(), "Mensagem Invalida!");
		}
		
		return isValid;
	}	
}
