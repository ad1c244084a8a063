// Plain stand-in for the microphone (the Easemob IM SDK's voice recorder): writes silent AMR frames, posts made-up levels.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class VoiceRecorder {

	/** One 20 ms AMR-NB 12.2 kbit/s frame: its header byte and 31 zero bytes. */
	private static final byte[] FRAME = new byte[32];

	static {
		FRAME[0] = 0x3C;
	}

	private final Handler handler;
	private File file;
	private long startTime;
	private volatile boolean recording;
	private Thread thread;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/** Starts "recording" into dir (the app's files folder when null); returns the file's path, or null. */
	public String startRecording(String dir, String user, Context context) {
		stop();
		File folder = dir != null ? new File(dir) : context.getFilesDir();
		folder.mkdirs();
		file = new File(folder, "voice_" + System.currentTimeMillis() + ".amr");
		final FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			out.write("#!AMR\n".getBytes("US-ASCII"));
		} catch (IOException e) {
			file = null;
			return null;
		}
		startTime = System.currentTimeMillis();
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Random random = new Random();
				try {
					while (recording) {
						for (int i = 0; i < 5; i++) {
							out.write(FRAME);
						}
						handler.sendEmptyMessage(random.nextInt(14));
						Thread.sleep(100);
					}
				} catch (IOException e) {
				} catch (InterruptedException e) {
				} finally {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}, "voice-recorder");
		thread.setDaemon(true);
		thread.start();
		return file.getAbsolutePath();
	}

	private void stop() {
		recording = false;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	/** Stops and returns the length in seconds (at least 1), or 0 when nothing was being recorded. */
	public int stopRecoding() {
		if (!recording) {
			return 0;
		}
		stop();
		return (int) Math.max(1, (System.currentTimeMillis() - startTime + 500) / 1000);
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public void discardRecording() {
		stop();
		if (file != null) {
			file.delete();
			file = null;
		}
	}
}
