package andromeda.galaxy.top.hindi.radio;

import java.util.NoSuchElementException;

// A simple ring buffer which only allows chars to be added and removed.
public final class CharRingBuffer {
	
	// Circular buffer storage. Its length is always a power of two.
	final char[] buffer;
	// Bit mask used to wrap indices around the buffer range
	int mask;
	// Number of elements currently in the buffer
	int count;
	// Index in the buffer of the first stored element
	int head;

	/**
	 * Below 4 the capacity becomes 4. Otherwise it is rounded up to a power of two: 5 becomes 8, 8
	 * stays 8 because of the initial decrement, and 9 becomes 16. Above 2^30 the rounding
	 * overflows to a negative size and allocation throws.
	 */
	public CharRingBuffer(int capacity){
		// Allocate enough space for the requested capacity
		if(capacity<4)
			capacity=4;
		else{
			// Round up to the next power of two
			capacity--;
			capacity |= capacity >>> 1;
			capacity |= capacity >>> 2;
			capacity |= capacity >>> 4;
			capacity |= capacity >>> 8;
			capacity |= capacity >>> 16;
			capacity+=1;
		}
		this.buffer = new char[capacity];
		// Precompute mask
		this.mask = this.buffer.length-1;
	}

	/** Returns number of free places in the buffer.
	 * 
	 * @return The remaining capacity
	 */
	public final int remaining(){
		return this.buffer.length-this.count;}

	/**
	 * Inserts the specified element at the beginning of this buffer.
	 * When the buffer is full, the last element is overwritten.
	 */
	public final void addFirst(char c){
		// The subtraction binds before the mask, so head wraps: head 0 with mask 7 becomes 7. When
		// the buffer is full, this slot holds the last element, which is overwritten.
		this.buffer[this.head = this.head-1 & this.mask] = c;
		if(this.count!=this.buffer.length) ++this.count;
	}

	/**
	 * Compares the last arg.length() chars in order. An empty sequence always matches.
	 */
	public final boolean endsWithSequence(CharSequence arg){
		if(this.count<arg.length())
			return false;
		final int len = arg.length();
		int idx = this.head+(this.count-arg.length());
		for(int i=0; i<len; i++)
			if(this.buffer[idx+i & mask]!=arg.charAt(i)) return false;
		return true;
	}

	public final boolean endsWithChars(char[] arg){
		// Check if trying to determine if ring ends with a longer array
		if(this.count<arg.length)
			return false;
		final int len = arg.length;
		// Set the initial index for the loop
		int idx = this.head+(this.count-arg.length);
		// Check that all last elements match
		for(int i=0; i<len; i++)
			if(this.buffer[idx+i & mask]!=arg[i]) return false;
		return true;
	}

	/**
	 * Retrieves and removes the first element of this buffer.
	 *
	 * @return the head of this buffer
	 * @throws NoSuchElementException if this buffer is empty
	 */
	public final char removeFirst(){
		if(this.count==0) throw new NoSuchElementException();
		char result = this.buffer[this.head];
		this.head = this.head+1 & this.mask;
		--this.count;
		return result;
	}

	/**
	 * Inserts the specified element at the end of this buffer.
	 * When the buffer is full, the first element is overwritten.
	 */
	public final boolean addLast(char e){
		// When full, the oldest element is overwritten and head advances, so count stays at
		// capacity.
		final int index = this.head+this.count & this.mask;
		this.buffer[index] = e;
		if(this.count==this.buffer.length)
			this.head = this.head+1 & this.mask;
		else ++this.count;
		return true;
	}

	/**
	 * Returns the first element of this buffer, or 0 if this buffer is empty.
	 *
	 * @return the head of this buffer, or 0 if this buffer is empty
	 */
	public final char peekFirst(){
		// A stored '\0' cannot be told apart from an empty buffer here. Check count instead.
		char result = count==0 ? 0 : buffer[head];
		return result;
	}

	/**
	 * Retrieves, but does not remove, the last element of this buffer,
	 * or 0 if this buffer is empty.
	 *
	 * @return the tail of this buffer, or 0 if this buffer is empty
	 */
	public final char peekLast(){
		char result = count==0 ? 0 : buffer[head+count-1 & this.mask];
		return result;
	}
	
	@Override
	public final String toString(){
		char[] cloned = new char[count];
		if(count>0){
			// When full, end equals head. With head 0 that is a straight copy, otherwise a wrapped
			// copy. For example, length 8, head 6 and count 4 give end 2: two chars are copied
			// from index 6, then two from index 0.
			int end = head+count & mask;
			if(head<end)
				System.arraycopy(buffer, head, cloned, 0, count);
			else{
				if(head==0)
					System.arraycopy(buffer, 0, cloned, 0, count);
				else if(head>=end){
					int first = buffer.length-head;
					System.arraycopy(buffer, head, cloned, 0, first);
					System.arraycopy(buffer,    0, cloned, first, end);
				}
			}
		}
		return new String(cloned);
	}
}
