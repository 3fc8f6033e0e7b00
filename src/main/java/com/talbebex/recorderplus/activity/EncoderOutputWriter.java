/*
 * Drains encoded AAC frames from the export codec on its own thread and writes each one to the
 * export file behind a 7-byte ADTS header. It polls dequeueOutputBuffer without waiting and
 * reloads its buffer array when the codec reports a change. It ends after writing the
 * end-of-stream frame or when AacEncodeTask.stop() sets finished.
 */
package com.talbebex.recorderplus.activity;

import android.media.MediaCodec;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class EncoderOutputWriter implements Runnable {
	final AacEncodeTask encoder;
	FileOutputStream outputStream;
	/**
	 * AacEncodeTask.stop() sets this from another thread and the loop reads it on every pass,
	 * hence volatile.
	 */
	volatile boolean finished;
	String path;
	
	EncoderOutputWriter(AacEncodeTask encoder, String outputFileName) {
		this.encoder = encoder;
		path = outputFileName;
	}

	public void run() {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}
		}
		 
		try {
			outputStream= new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// The export file can't be written: the export stops and its progress dialog goes.
			encoder.stop();
			encoder.activity.exportHandler.sendEmptyMessage(1);
			return;
		}
		
		finished = false;
		ByteBuffer[] codecOutputBuffers = encoder.codec.getOutputBuffers();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// A single reused frame buffer: the header goes in bytes 0 to 6 and the frame data starts
		// at byte 7.
		byte[] outData = new byte[2000];
		while (!finished) {
			
			// Other negative results, such as a format change, match no branch and the loop polls
			// again.
			int res = encoder.codec.dequeueOutputBuffer(info, 0);
			if (res >= 0) {
				int outputBufIndex = res;
				int outSize = info.size;
				// Codec-config buffers are released unwritten, so the file holds only ADTS frames;
				// frames with other flags, such as key frame or end-of-stream, are written.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					encoder.codec.releaseOutputBuffer(outputBufIndex, false);
					continue;
				}
				ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];
				// position and limit bound the read to this frame's valid bytes; clear() below
				// resets them before the buffer goes back to the codec.
				outBuf.position(info.offset);
				outBuf.limit(info.offset + outSize);
				
				try {
					assert outSize+7 <= 2000;
					encoder.writeAdtsHeader(outData, outSize+7, encoder.sampleRate, encoder.channelCount);
					outBuf.get(outData, 7, outSize);
					outBuf.position(info.offset);
					outputStream.write(outData, 0, outSize+7);
				} catch (IOException e) {
					Log.e(MainActivity.TAG, "failed writing bitstream data to file");
					e.printStackTrace();
				}
				outBuf.clear();
				
				encoder.codec.releaseOutputBuffer(outputBufIndex, false);
				
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					finished = true;
					break;
				}
			} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				codecOutputBuffers = encoder.codec.getOutputBuffers();
			} else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
				try {
					// give the encoder some time.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Exceptions while closing are ignored, so the thread ends after the loop whatever happens
		// here.
		try {
			outputStream.flush();
			outputStream.close();
		}catch(Exception e){
			
		}
	}
}
