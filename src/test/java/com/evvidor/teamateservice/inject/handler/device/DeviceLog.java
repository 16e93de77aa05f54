package com.evvidor.teamateservice.inject.handler.device;

import com.evvidor.teamateservice.ServiceHost;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lines the native stand-in appends to the device log (TEAMATE_DEVICE_LOG) after this mark.
 */
public class DeviceLog {

	private final String mPath = System.getenv("TEAMATE_DEVICE_LOG");
	private final long mStart = new java.io.File(mPath).length();

	public List<String> lines() {
		try (RandomAccessFile f = new RandomAccessFile(mPath, "r")) {
			byte[] buf = new byte[(int) (f.length() - mStart)];
			f.seek(mStart);
			f.readFully(buf);
			String text = new String(buf, "UTF-8");
			return text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\n")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// "<type> <code> <value>" of each event of the device with this id since the mark
	public List<String> events(int id) {
		List<String> events = new ArrayList<String>();
		for (String line : lines()) {
			if (line.startsWith("event " + id + " ")) {
				events.add(line.substring(("event " + id + " ").length()));
			}
		}
		return events;
	}

	// the id of the first device created with this name since the mark; waits for it (the main
	// looper runs meanwhile) when it is not there yet
	public int idOf(String name) throws InterruptedException {
		int[] id = { 0 };
		ServiceHost.waitFor(() -> {
			for (String line : lines()) {
				if (id[0] == 0 && line.startsWith("create ") && line.endsWith(" name=" + name)) {
					id[0] = Integer.parseInt(line.split(" ")[1]);
				}
			}
			return id[0] > 0;
		});
		return id[0];
	}
}
