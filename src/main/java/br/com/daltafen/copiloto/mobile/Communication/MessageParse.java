/*
 * Holds batches of positions in a first-in, first-out list shared between callers of add and the
 * sender thread taking batches with getNextMessage.
 */
package br.com.daltafen.copiloto.mobile.Communication;

import br.com.daltafen.copiloto.mobile.Entities.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MessageParse {

	private List<List<Position>> messages;
	
	public MessageParse() {
		
		messages = Collections.synchronizedList(new ArrayList<List<Position>>());
	}
	
	public synchronized void add(List<Position> m) {
		
		messages.add(m);
	}
	
	public synchronized boolean remove(List<Position> m) {
		
		return messages.remove(m); 
	}
	
	public boolean isEmpty() {
		
		return messages.isEmpty();
	}
	
	/**
	 * Removes and returns the oldest batch; on an empty list the iterator's next throws
	 * NoSuchElementException, so callers check isEmpty first.
	 */
	public synchronized List<Position> getNextMessage() {
		
		Iterator<List<Position>> i = messages.iterator();
		List<Position> m = i.next();
		i.remove();
		
		return m;
	}
	
}
