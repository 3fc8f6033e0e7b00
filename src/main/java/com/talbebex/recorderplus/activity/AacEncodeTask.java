/*
 * Exports the current project to an AAC file with ADTS framing, using an Android MediaCodec
 * encoder, and reports back through the activity's exportHandler. run prepares the output folder,
 * an audio read handle and the codec, then starts two threads that share this object.
 * EncoderInputFeeder reads audio through audioHandle into the codec's input buffers, and
 * EncoderOutputWriter drains the encoded frames, putting a header from writeAdtsHeader before each
 * one. run joins both threads before it stops and releases the codec and closes the handle,
 * because both threads use them until they end.
 */
package com.talbebex.recorderplus.activity;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Message;

import com.talbebex.recorderplus.audio.AudioConfig;

import java.io.File;
import java.io.IOException;

public class AacEncodeTask implements Runnable {

	String codecName;
	MediaCodec codec;
	int sampleRate;
	int channelCount;
	final MainActivity activity;
	
	long audioHandle;
	
	/**
	 * run reads this after the joins; when stop() has set it, the success message is not sent.
	 */
	public volatile boolean stopRequested;
	int bytesPerSample;

	EncoderInputFeeder inputFeeder;
	EncoderOutputWriter outputWriter;
	
	
	public AacEncodeTask(MainActivity activity) {
		this.activity = activity;
		codecName = findCodecName("audio/mp4a-latm");
	}

	/**
	 * This dereferences inputFeeder and outputWriter, so it only works once run has created both;
	 * the writer calls it only after that point.
	 */
	public void stop() {
		stopRequested = true;
		inputFeeder.stopRequested = true;
		outputWriter.finished = true;
	}

	public void run() {
		activity.app.audioState = 3;
		activity.exportPath = activity.app.externalFolder+ File.separator + activity.app.getProjectAacFileName(activity.app.currentProjectId);
		// The parent folder is the path up to its last separator (for example "a/b/c.aac" gives
		// "a/b"), and mkdirs creates it when it is missing.
		File file1 = new File(activity.exportPath.substring(0, activity.exportPath.lastIndexOf(File.separator)));
		if (!file1.exists()) {
			file1.mkdirs();	
		}
		channelCount = AudioConfig.exportChannelCount;
		sampleRate = AudioConfig.exportSampleRate;
		
		// The feeder reads from this handle; it is closed both on the early-return path and after
		// the joins.
		audioHandle = activity.app.objCore.ObjAudioInitHandle(0, sampleRate, channelCount);
		bytesPerSample = AudioConfig.getBytesPerSample(AudioConfig.audioFormat);
		stopRequested = false;
		
		try {
			codec = MediaCodec.createByCodecName(codecName);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			// No encoder: nothing is exported, the handle is closed and the progress dialog goes.
			activity.app.objCore.ObjAudioUninitHandle(audioHandle);
			activity.exportHandler.sendEmptyMessage(1);
			activity.app.audioState = 0;
			return;
		}
		// MediaCodec requires configure to come before start.
		configureFormat(sampleRate, channelCount, codec);
		codec.start();
		
		// Create and start the threads.
		inputFeeder = new EncoderInputFeeder(this);
		
		// Both runnables are assigned before either thread can call stop(), which dereferences
		// them.
		Thread inputThread = new Thread(inputFeeder);
		inputThread.start();
		
		outputWriter = new EncoderOutputWriter(this, activity.exportPath);
		
		Thread outputThread = new Thread(outputWriter);
		outputThread.start();

		// Wait for both threads to complete.
		try {
			inputThread.join();
			outputThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Clean up
		codec.stop();
		codec.release();
		codec = null;
		activity.app.objCore.ObjAudioUninitHandle(audioHandle);
		// Message 2 makes ExportResultHandler join this thread and share the file; a cancelled
		// export sends nothing here because the cancel listener dismisses the dialog itself.
		if (!stopRequested) {
			Message msg = new Message();
            msg.what = 2;
            activity.exportHandler.sendMessage(msg);
		}
		activity.app.audioState = 0;
	}

	

	private void configureFormat(int sampleRate, int channelCount,
			MediaCodec codec) {
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
		// Only 1 and 2 channels get a bit rate (64 kbit/s and 128 kbit/s); any other count leaves
		// KEY_BIT_RATE unset.
		switch (channelCount) {
		case 1:
			format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
			break;

		case 2:
			format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
			break;
		}
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

		codec.configure(format, null /* surface */, null /* crypto */, MediaCodec.CONFIGURE_FLAG_ENCODE);
	}

	/**
	 * Returns the first encoder in MediaCodecList order whose name starts with "OMX." and whose
	 * supported types include the MIME type (ignoring case), or null when none matches; the
	 * constructor calls it once.
	 */
	private String findCodecName(String mime) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; ++i) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}

			if (!info.getName().startsWith("OMX.")) {
				continue;
			}

			String[] types = info.getSupportedTypes();
			for (int j = 0; j < types.length; ++j) {
				if (types[j].equalsIgnoreCase(mime)) {
					return info.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Fills dst[0..6] with the 7-byte ADTS header. packetLen is the whole frame length including
	 * these 7 bytes and must fit the 13-bit field, so it stays below 8192. Sample rates outside
	 * the standard table fall back to index 4 (44100 Hz), and channel counts other than 1 or 2 are
	 * written as 1.
	 */
	final void writeAdtsHeader(byte[] dst, int packetLen, int sampleRateInHz, int channelCount) {

		int sri;
		switch (sampleRateInHz) {
		case 96000: sri = 0; break;
		case 88200: sri = 1; break;
		case 64000: sri = 2; break;
		case 48000: sri = 3; break;
		case 44100: sri = 4; break;
		case 32000: sri = 5; break;
		case 24000: sri = 6; break;
		case 22050: sri = 7; break;
		case 16000: sri = 8; break;
		case 12000: sri = 9; break;
		case 11025: sri = 10; break;
		case 8000: sri = 11; break;
		case 7350: sri = 12; break;
		default:
			sri = 4;
			break;   
		}

		int channelConfig;
		switch (channelCount) {
		case 1: channelConfig = 1; break;
		case 2: channelConfig = 2; break;
		default:
			channelConfig = 1;
			break;
		}

		// ADTS header, 7 bytes (no CRC)
		// syncword 12
		// ID 1 1 (mpeg2)
		// layer 2 0
		// protection absent 1 1
		// profile 2 2-1 (aac lc)
		// sample rate index 4 sri
		// private bit 1 0
		// channel configuration 3 channelConfig
		// original 1 0
		// home 1 0
		// -- adts variable header --
		// copyright id bit 1 0
		// copyright id start 1 0
		// frame length 13
		// adts buffer fullness 11 0x7ff
		// number of raw data blocks 2 0
		// -- end header --

		dst[0] = (byte)0xff;
		dst[1] = (byte)0xf9;
		// AACObjectLC is 2, so the profile field holds 1; for example 44100 Hz stereo gives 0x40 +
		// (4<<2) + (2>>2) = 0x50.
		dst[2] = (byte)((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6);
		dst[2] += (byte)(sri << 2);
		dst[2] += (byte)(channelConfig >> 2);
		// The 13-bit frame length is split 2/8/3 bits over dst[3..5]; for example packetLen 371 in
		// stereo gives dst[3] = 0x80, dst[4] = 371>>3 = 46 and dst[5] = (3<<5)+0x1f = 0x7f.
		dst[3] = (byte)(((channelConfig&3)<<6) + (packetLen>>11));
		dst[4] = (byte)((packetLen&0x7ff) >> 3);
		dst[5] = (byte)(((packetLen&7)<<5) + 0x1f);
		// The low 5 bits of dst[5] and the high 6 bits of dst[6] carry buffer fullness 0x7ff; the
		// low 2 bits of dst[6] are the zero raw-block count.
		dst[6] = (byte)0xfc;
	}

	
}
