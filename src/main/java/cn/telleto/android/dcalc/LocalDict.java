/*
 * Converts a gzip-compressed UTF-8 text dictionary of tab-separated key/value lines into a
 * constant hash file, then answers exact-key lookups on that file by random access. cryptDict2CDB
 * is a static build step: it writes to dest + ".tmp" and renames that file into place only at the
 * end. initDict opens the result read-only, and searchByKey probes it through the same shared file
 * pointer, so both are synchronized on the instance. Writer and reader agree on the hash function
 * and on little-endian integers through writeInt and readInt.
 */
package cn.telleto.android.dcalc;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

// cdb: 256 (pos, len) header pairs, records (klen, dlen, key, data), then 256 tables of (hash, pos) slots
public class LocalDict {

	/**
	 * Opened by initDict and shared by every lookup; each lookup is a series of seek-then-read
	 * steps that must not interleave.
	 */
	private RandomAccessFile file;

	public LocalDict(int mode) {
	}

	public static boolean cryptDict2CDB(String src, String dest) {
		File tmp = new File(dest + ".tmp");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(src)), "UTF-8"));
				FileOutputStream fos = new FileOutputStream(tmp)) {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos));
			ArrayList[] tables = new ArrayList[256];
			for (int i = 0; i < 256; i++) {
				tables[i] = new ArrayList();
			}
			// Reserves 2048 zero bytes (256 pairs of 4-byte ints) for the header, so the first
			// record starts at offset 2048; the real header is written over them once the table
			// positions are known.
			out.write(new byte[2048]);
			int pos = 2048;
			String line;
			while ((line = in.readLine()) != null) {
				int tab = line.indexOf('\t');
				// Lines without a tab are skipped without any error.
				if (tab < 0) {
					continue;
				}
				byte[] key = line.substring(0, tab).getBytes("UTF-8");
				byte[] data = line.substring(tab + 1).getBytes("UTF-8");
				int h = hash(key);
				// The low byte of the hash picks one of the 256 tables; each entry keeps the full
				// hash and the offset of its record.
				tables[h & 255].add(new int[] { h, pos });
				writeInt(out, key.length);
				writeInt(out, data.length);
				out.write(key);
				out.write(data);
				pos += 8 + key.length + data.length;
			}
			int[] header = new int[512];
			for (int i = 0; i < 256; i++) {
				// Each table gets twice as many slots as entries, so linear probing always finds a
				// free slot; a bucket with no entries gets length 0 and no slots.
				int len = tables[i].size() * 2;
				int[] slots = new int[len * 2];
				for (Object o : tables[i]) {
					int[] e = (int[]) o;
					// Example: the single-byte key "a" hashes to 177604 (0x2B5C4), so it lands in
					// table 0xC4 = 196 with start value 0x2B5 = 693; with 4 slots, probing starts
					// at 693 % 4 = 1.
					int s = (e[0] >>> 8) % len;
					// A slot counts as free when its offset word is 0, which no record can have
					// because records begin at 2048.
					while (slots[s * 2 + 1] != 0) {
						s = (s + 1) % len;
					}
					slots[s * 2] = e[0];
					slots[s * 2 + 1] = e[1];
				}
				header[i * 2] = pos;
				header[i * 2 + 1] = len;
				for (int v : slots) {
					writeInt(out, v);
				}
				pos += len * 8;
			}
			out.flush();
			// The flush just before pushes all buffered records and tables into the file, and then
			// the channel is rewound so the header overwrites the reserved zeros.
			fos.getChannel().position(0);
			for (int v : header) {
				writeInt(out, v);
			}
			out.flush();
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
		// On an IOException the temp file is deleted and false is returned; otherwise the result
		// is whether the rename succeeded.
		return tmp.renameTo(new File(dest));
	}

	/**
	 * Closes any file that is already open before opening the new path; if the open fails, file is
	 * left null.
	 */
	public synchronized boolean initDict(String path, boolean b) {
		try {
			if (file != null) {
				file.close();
			}
			file = new RandomAccessFile(path, "r");
			return true;
		} catch (IOException e) {
			file = null;
			return false;
		}
	}

	/**
	 * Reads this key's (table offset, slot count) pair from the header, then probes at most len
	 * slots, starting at (h >>> 8) % len and wrapping around. An empty slot ends the search, and a
	 * matching hash leads to reading the record. Returns the data bytes, or null when the key is
	 * absent, when the table has 0 slots, or when any exception occurs.
	 */
	public synchronized byte[] searchByKey(String key) {
		try {
			byte[] k = key.getBytes("UTF-8");
			int h = hash(k);
			file.seek((h & 255) * 8);
			long table = readInt() & 0xffffffffL;
			int len = readInt();
			for (int i = 0; i < len; i++) {
				file.seek(table + ((h >>> 8) % len + i) % len * 8L);
				int sh = readInt();
				long pos = readInt() & 0xffffffffL;
				if (pos == 0) {
					return null;
				}
				if (sh == h) {
					file.seek(pos);
					int klen = readInt();
					byte[] b = new byte[klen + readInt()];
					file.readFully(b);
					// Equal hashes can come from different keys, so the stored key bytes are
					// compared in full before the data is returned.
					if (klen == k.length && Arrays.equals(Arrays.copyOf(b, klen), k)) {
						return Arrays.copyOfRange(b, klen, b.length);
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Starts at 5381 and, for each unsigned byte, multiplies by 33 (shift plus add) and XORs in
	 * the byte; the builder and searchByKey must use this same function.
	 */
	private static int hash(byte[] b) {
		int h = 5381;
		for (byte c : b) {
			h = ((h << 5) + h) ^ (c & 0xff);
		}
		return h;
	}

	/**
	 * DataOutputStream writes big-endian, so reversing the bytes stores each int little-endian;
	 * readInt reverses them back.
	 */
	private static void writeInt(DataOutputStream out, int v) throws IOException {
		out.writeInt(Integer.reverseBytes(v));
	}

	private int readInt() throws IOException {
		return Integer.reverseBytes(file.readInt());
	}
}
