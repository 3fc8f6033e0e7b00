/*
 * Feeds the project's audio into the AAC encoder's input buffers on its own thread and sends
 * progress to the export handler. It asks for a free input buffer without waiting and fills it
 * through the shared audioHandle. Once the expected byte total is reached it queues the last
 * buffer with the end-of-stream flag, which lets EncoderOutputWriter finish.
 */
package com.talbebex.recorderplus.activity;

import android.media.MediaCodec;
import android.os.Message;

import com.talbebex.recorderplus.audio.AudioConfig;

import java.nio.ByteBuffer;

class EncoderInputFeeder implements Runnable {
	public volatile boolean stopRequested;
	final AacEncodeTask encoder;
	
	EncoderInputFeeder(AacEncodeTask encoder) {
		this.encoder = encoder;
	}
	
	public void run() {
		ByteBuffer[] codecInputBuffers = encoder.codec.getInputBuffers();
		long projectLen = encoder.activity.app.objCore.ObjGetRealPrjLen();
		long original;
		// Scales the project length to the export rate; for example a project of 441000 samples at
		// 44100 Hz exported at 22050 Hz gives original = 220500.
		if(encoder.sampleRate != AudioConfig.sampleRate)
			original = encoder.sampleRate*projectLen/AudioConfig.sampleRate;
		else
			original = projectLen;
		// total is a byte count (frames times channels times bytes per sample), and nSampleRead,
		// the running sum of workSize, is compared against it.
		long total = original*AudioConfig.exportChannelCount*encoder.bytesPerSample;
		// 进度百分比
		int originalPercent = 0;
		long nSampleRead = 0;
		while (!stopRequested) {
			long presentationTimeUs = 0;
			int inputBufIndex = encoder.codec.dequeueInputBuffer(0);
			if (inputBufIndex >= 0) {
				int workSize = encoder.activity.app.objCore.ObjAudioRead(encoder.audioHandle, codecInputBuffers[inputBufIndex]);
				 
				nSampleRead += workSize;
				// 进度更新
				int currentPercent = total == 0 ? 100 : (int)(nSampleRead*100/total);
				if(currentPercent != originalPercent){  // 变化达到 1% 才更新
					originalPercent = currentPercent;
					Message msg = new Message();
					msg.what = 0; // 进度更新
					msg.arg1 = 0;
					msg.arg2 = currentPercent;
					
		            encoder.activity.exportHandler.sendMessage(msg);   // 给主线程发送消息
				}  
				
                // Reaching total queues this buffer with the end-of-stream flag, which the writer
                // waits for; a stop() leaves the loop without it, and the writer's finished flag
                // ends that side instead.
                if (nSampleRead >= total){
                	encoder.codec.queueInputBuffer(inputBufIndex, 0, workSize, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    stopRequested = true;
                    break;
                }
                else
                    encoder.codec.queueInputBuffer(inputBufIndex, 0, workSize, presentationTimeUs, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
				
			}
			else {
				try {
					// give the encoder some time.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
