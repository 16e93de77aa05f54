package com.evvidor.teamateservice.inject.handler.device;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lines the native stand-in appends to the device log (TEAMATE_DEVICE_LOG) after this mark.
 */
public class DeviceLog {

	private final String mPath = System.getenv("TEAMATE_DEVICE_LOG");
	private final long mStart = new java.io.File(mPath).length();

	public List<String> lines() throws IOException {
		RandomAccessFile f = new RandomAccessFile(mPath, "r");
		try {
			byte[] buf = new byte[(int) (f.length() - mStart)];
			f.seek(mStart);
			f.readFully(buf);
			String text = new String(buf, "UTF-8");
			return text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\n")));
		} finally {
			f.close();
		}
	}

	// "<type> <code> <value>" of each event of the device with this id since the mark
	public List<String> events(String id) throws IOException {
		List<String> events = new ArrayList<String>();
		for (String line : lines()) {
			if (line.startsWith("event " + id + " ")) {
				events.add(line.substring(7 + id.length()));
			}
		}
		return events;
	}

	// the id of the last device created with this name since the mark
	public String idOf(String name) throws IOException {
		String id = null;
		for (String line : lines()) {
			if (line.startsWith("create ") && line.endsWith(" name=" + name)) {
				id = line.split(" ")[1];
			}
		}
		return id;
	}
}
