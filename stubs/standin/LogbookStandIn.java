/*
 * Stand-in for a Logbook data logger: a device, not attached here. It reads the logger's side of
 * the serial line on stdin and answers on stdout, so socat can put it behind a virtual port:
 *
 *   socat pty,raw,echo=0,link=/dev/ttyUSB0 EXEC:"java -cp target/classes standin.LogbookStandIn type=1 sensor1=2/1 sensor2=3/16 ch1=32736/40000"
 *
 * Arguments, each name=value and each optional (no commas or colons, which socat would parse):
 *   type=1            the type character READ_FIRMWARE answers ('1' a Logbook, '8' a LogbookML)
 *   sensor1=2/1       sensor id/range of channel 1, likewise sensor2 to sensor4; a channel not
 *                     given is empty (id 255)
 *   ch1=v/v/...       raw readings (0 to 65472) of channel 1, likewise ch2 to ch4; each reading
 *                     of the values takes the next, and the last one repeats
 *   battery=254       the battery byte (254 good, 180 low)
 *   mute=48/112       commands (with no argument bytes) it leaves unanswered, as a logger that
 *                     has stopped answering them
 *   recording=t/n     one stored recording: its type t (1 auto, else snapshot) and interval
 *                     exponent n (2^n / 16384 s); its points are the raw readings rec1=v/v/...
 *                     to rec4 of channels 1 to 4, as many as the longest list, a shorter list
 *                     repeating its last. A snapshot point is stored with its time, its index
 *                     times the interval, in 4 s units. The recording fills blocks 1 to 4, one
 *                     channel a block, and the catalogue names block 4; with no rec lists it
 *                     holds no points.
 * Every command is answered with the command byte less one, then its data bytes; zero bytes
 * (wake-up and reset) get no answer. Nothing but answers is written to stdout; stderr says when it
 * is ready.
 */
package standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class LogbookStandIn {
	private final InputStream in = System.in;
	private final OutputStream out = new FileOutputStream(FileDescriptor.out);

	private int type = '1';
	private final int[][] sensors = {{255, 0}, {255, 0}, {255, 0}, {255, 0}};
	private final int[][] readings = {{0}, {0}, {0}, {0}};
	private int readingsTaken;
	private int battery = 254;
	private int[] mute = {};
	private boolean locked;

	/** Time of day in 4 s units, high and low, then days since 1 January 2000, high and low. */
	private final int[] date = new int[4];
	private final int[] recordingDate;
	private int recordingType;
	private int recordingExponent;
	private int[][] recordingPoints;
	private byte[] stored = new byte[0];
	private int storedRead;
	private boolean catalogueDone;

	private volatile boolean scanning;
	private Thread scan;

	LogbookStandIn(String[] args) {
		LocalDateTime now = LocalDateTime.now();
		int days = (int) ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), now.toLocalDate());
		int time = now.toLocalTime().toSecondOfDay() / 4;
		int[] start = {time >> 8, time & 0xFF, days >> 8, days & 0xFF};
		System.arraycopy(start, 0, date, 0, 4);
		recordingDate = start;
		int[][] recorded = {{0}, {0}, {0}, {0}};
		int points = 0;
		boolean hasRecording = false;
		for (String arg : args) {
			String name = arg.substring(0, arg.indexOf('='));
			String value = arg.substring(arg.indexOf('=') + 1);
			int[] values = name.equals("type") ? null : numbers(value);
			if (name.equals("type")) {
				type = value.charAt(0);
			} else if (name.startsWith("sensor")) {
				sensors[Integer.parseInt(name.substring(6)) - 1] = values;
			} else if (name.startsWith("ch")) {
				readings[Integer.parseInt(name.substring(2)) - 1] = values;
			} else if (name.equals("battery")) {
				battery = values[0];
			} else if (name.equals("mute")) {
				mute = values;
			} else if (name.equals("recording")) {
				recordingType = values[0];
				recordingExponent = values[1];
				hasRecording = true;
			} else if (name.startsWith("rec")) {
				recorded[Integer.parseInt(name.substring(3)) - 1] = values;
				points = Math.max(points, values.length);
			} else {
				throw new IllegalArgumentException("Unknown argument " + arg);
			}
		}
		if (!hasRecording) return;
		recordingPoints = new int[points][4];
		for (int i = 0; i < points; i++) {
			for (int j = 0; j < 4; j++) {
				recordingPoints[i][j] = recorded[j][Math.min(i, recorded[j].length - 1)];
			}
		}
		store();
	}

	private static int[] numbers(String list) {
		String[] texts = list.split("/");
		int[] numbers = new int[texts.length];
		for (int i = 0; i < texts.length; i++) {
			numbers[i] = Integer.parseInt(texts[i]);
		}
		return numbers;
	}

	/** Four raw readings as the logger sends them: four high bytes, then each channel's two low bits. */
	private static byte[] values(int[] raw) {
		byte[] bytes = new byte[5];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (raw[i] >> 8);
			bytes[4] |= ((raw[i] >> 6) & 3) << (6 - 2 * i);
		}
		return bytes;
	}

	private void store() {
		int size = recordingType == 1 ? 5 : 10;
		stored = new byte[recordingPoints.length * size];
		for (int i = 0; i < recordingPoints.length; i++) {
			System.arraycopy(values(recordingPoints[i]), 0, stored, i * size, 5);
			if (size == 10) {
				long time = ((long) i << recordingExponent) / (16384 * 4);
				stored[i * size + 5] = (byte) (time >> 8);
				stored[i * size + 6] = (byte) time;
			}
		}
	}

	private int[] nextReadings() {
		int[] raw = new int[4];
		for (int i = 0; i < 4; i++) {
			raw[i] = readings[i][Math.min(readingsTaken, readings[i].length - 1)];
		}
		readingsTaken++;
		return raw;
	}

	private int[] header(int block) {
		if (recordingPoints == null || block < 1 || block > 4) {
			return new int[11];
		}
		int points = recordingPoints.length;
		return new int[] {recordingDate[0], recordingDate[1], recordingDate[2], recordingDate[3],
			sensors[block - 1][0], sensors[block - 1][1], recordingType, recordingExponent,
			points >> 8, points & 0xFF, block < 4 ? block + 1 : 0};
	}

	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("Serial line closed");
		}
		return b;
	}

	private void answer(int command, int... data) throws IOException {
		byte[] bytes = new byte[data.length + 1];
		bytes[0] = (byte) (command - 1);
		for (int i = 0; i < data.length; i++) {
			bytes[i + 1] = (byte) data[i];
		}
		send(bytes);
	}

	private void send(byte[] bytes) throws IOException {
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}

	private void startScan(final int interval) {
		scanning = true;
		scan = new Thread() {
			public void run() {
				try {
					for (int sequence = 0; scanning; sequence++) {
						Thread.sleep(interval);
						byte[] frame = new byte[6];
						System.arraycopy(values(nextReadings()), 0, frame, 0, 5);
						frame[5] = (byte) sequence;
						if (scanning) send(frame);
					}
				} catch (InterruptedException e) {
					// stopped
				} catch (IOException e) {
					System.err.println("LogbookStandIn: perpetual scan failed: " + e);
				}
			}
		};
		scan.start();
	}

	private void stopScan() throws InterruptedException {
		if (scan != null) {
			scanning = false;
			scan.interrupt();
			scan.join();
			scan = null;
		}
	}

	void serve() throws IOException, InterruptedException {
		System.err.println("LogbookStandIn: ready");
		while (true) {
			int command = in.read();
			for (int muted : mute) {
				if (command == muted) command = 0;
			}
			switch (command) {
			case -1:
				stopScan();
				return;
			case 0:
				break;
			case 0x30:
				answer(command, type, 1);
				break;
			case 0x3C:
				answer(command, 0, 0);
				break;
			case 0x36: case 'R': case 0x70:
				answer(command);
				break;
			case 0x74:
				stopScan();
				answer(command);
				break;
			case 0x54:
				answer(command, sensors[0][0], sensors[1][0], sensors[2][0], sensors[3][0]);
				break;
			case 0x8A:
				answer(command, sensors[0][1], sensors[1][1], sensors[2][1], sensors[3][1]);
				break;
			case 0x40:
				byte[] bytes = values(nextReadings());
				answer(command, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4]);
				break;
			case 0x72:
				answer(command, battery);
				break;
			case 0x84:
				answer(command, date);
				break;
			case 0x82:
				for (int i = 0; i < 4; i++) date[i] = read();
				answer(command);
				break;
			case 0xEE:
				read();
				int code = read();
				if (code == 0xA5) locked = true;
				if (code == 0x5A) locked = false;
				answer(command, locked ? 0x02 : 0);
				break;
			case 0x88:
				storedRead = 0;
				answer(command, header(read()));
				break;
			case 0xC0:
				int[] next = new int[5];
				for (int i = 0; i < 5 && storedRead < stored.length; i++) next[i] = stored[storedRead++] & 0xFF;
				answer(command, next);
				break;
			case 0x86:
				int block = recordingPoints != null && !catalogueDone ? 4 : 0;
				catalogueDone = block != 0;
				answer(command, block, 0, 0, 0, 0, 0, 0, 0, 0);
				break;
			case 0xE2:
				read();
				read();
				int interval = read() << 8;
				interval += read();
				answer(command);
				startScan(interval);
				break;
			default:
				System.err.println("LogbookStandIn: no answer to command " + command);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		new LogbookStandIn(args).serve();
	}
}
