package com.talbebex.recorderplus;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import com.talbebex.recorderplus.audio.AudioConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the device and of Android's service host that Robolectric leaves out, for the start
 * and the tests: it runs the services the app starts and stops, feeds the microphone a tone in
 * real time, registers an AAC encoder stand-in and gives the storage its size.
 */
public final class Host {

	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

	private Host() {
	}

	/** Runs the main looper, creating the services the app started and destroying those it stopped. */
	@SuppressWarnings("unchecked")
	public static void pump() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			// Stops first: a stop and a start in one turn (playback restarted elsewhere) end in a new service.
			Intent stopped;
			while ((stopped = shadow.getNextStoppedService()) != null) {
				ServiceController<? extends Service> controller = running.remove(stopped.getComponent().getClassName());
				if (controller != null) {
					controller.destroy();
					changed = true;
				}
			}
			Intent started;
			while ((started = shadow.getNextStartedService()) != null) {
				String name = started.getComponent().getClassName();
				ServiceController<? extends Service> controller = running.get(name);
				if (controller == null) {
					controller = Robolectric.buildService((Class<Service>) Class.forName(name), started).create();
					running.put(name, controller);
				}
				controller.startCommand(0, 1);
				changed = true;
			}
		}
	}

	/** Forgets the services of an earlier test: Robolectric gives every test a new application. */
	public static void reset() {
		running.clear();
	}

	public static boolean isRunning(Class<? extends Service> service) {
		return running.containsKey(new ComponentName(RuntimeEnvironment.getApplication(), service).getClassName());
	}

	/** The device's data partition reports the free and total space of this machine's disk. */
	public static void storage() {
		File disk = new File(".");
		ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
	}

	/**
	 * The microphone hears a sine tone of the given amplitude (0 is silence), delivered as fast as a
	 * device would at the recording rate.
	 */
	public static void microphone(double hertz, int amplitude) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long frame;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int frames = size / 2;
				for (int i = 0; i < frames; i++, frame++) {
					short value = (short) (amplitude * Math.sin(2 * Math.PI * hertz * frame / AudioConfig.recordSampleRate));
					data[offset + 2 * i] = (byte) value;
					data[offset + 2 * i + 1] = (byte) (value >> 8);
				}
				try {
					Thread.sleep(frames * 1000L / AudioConfig.recordSampleRate);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return frames * 2;
			}
		});
	}

	/**
	 * Registers an encoder named "OMX." for "audio/mp4a-latm". It stands in for the device's AAC
	 * encoder: an input buffer holds one AAC frame's 1024 frames of 16-bit PCM in the channel count
	 * the app encodes (AudioConfig.exportChannelCount), and becomes one output frame holding the input's
	 * first bytes.
	 */
	public static void aacEncoder() {
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
				.setName("OMX.stand-in.aac.encoder")
				.setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(format)
						.setIsEncoder(true)
						.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
						.build())
				.build());
		ShadowMediaCodec.addEncoder("OMX.stand-in.aac.encoder", new ShadowMediaCodec.CodecConfig(1024 * 2 * AudioConfig.exportChannelCount, 8192,
				(in, out) -> {
					int length = Math.min(in.remaining(), 64);
					for (int i = 0; i < length; i++) {
						out.put(in.get());
					}
					in.position(in.limit());
				}));
	}
}
