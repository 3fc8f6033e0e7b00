package com.talbebex.recorderplus.drivesync;

public class ShortRingBuffer {

	/**
	 * -1 means empty, so the first add writes slot 0.
	 */
	public volatile int writeIndex = -1;
	public volatile short[] samples;
	
	public ShortRingBuffer(int capacity) {
		samples = new short[capacity];
	}
	
	// Writes the value at the next slot, wrapping around to the start when full.
	public void add(short value) {
		// Capacity 3: writeIndex goes -1, 0, 1, 2, 0.
		int newIndex = writeIndex < samples.length - 1 ? writeIndex + 1 : 0;
		samples[newIndex] = value;
		// The index is set after the sample, so it always points at a written slot.
		writeIndex = newIndex;
	}
}
