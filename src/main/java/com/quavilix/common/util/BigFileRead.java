/*
 * Tails a growing text file by saving a byte offset between calls, so each poll reads only the
 * bytes appended since the last one. setLogFileName must run first: it sets the offset to the
 * start of the last tailPos lines and sets the running line number. getLastLine appends new lines
 * to a buffer that is never cleared and returns the whole buffer. buildJsonLastLine parses each
 * new line as a JSON array and overwrites its first element with the running line number. Both
 * readers advance the same _filePointer, so using both on one instance splits the new lines
 * between them.
 */
package com.quavilix.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 定期的多次读文件, 如果文件大小过大的话, 开销太大, 增加代码量尽量减少开销.
 * 
 */
public class BigFileRead {

	private String FileName = null;
	private File _file = null;
	/**
	 * Accumulates every line read by getLastLine across calls, so each result repeats all earlier
	 * ones.
	 */
	StringBuffer sbBuffer = new StringBuffer();

	/*
	 * save last parse file pointer.
	 */
	private long _filePointer = 0;
	/**
	 * Number given to the next line buildJsonLastLine reads; unparsable lines still consume a
	 * number.
	 */
	private int nextLine = 0;

	/**
	 * 
	 * @param inFileName
	 *            log File name
	 * @param tailPos
	 *            tailPos are last tail line desired.
	 * @return true: success, false:fail
	 */
	public boolean setLogFileName(String inFileName, int tailPos) {
		
		FileName = inFileName;
		_file = new File(FileName);
		if (!_file.exists()) {
			return false;
		}
		if (!_file.canRead()) {
			return false;
		}
		try {
			
			// Byte offset where the last tailPos lines start; 0 when that start is not found, so
			// reading begins at the top of the file.
			this._filePointer = countLines(FileName, tailPos);
			// Newline count minus tailPos, floored at 0; for example, 10 lines with tailPos 3
			// makes the first stamped number 7.
			nextLine = Math.max(0, countLines(FileName) -  tailPos);
			
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 获取日志文件内容 <br>
	 * 
	 * @return
	 */
	public String getLastLine() {

		long len = _file.length();

		// Reads only if the file grew past the saved offset; otherwise the existing buffer is
		// returned unchanged.
		if (len > this._filePointer) {

			RandomAccessFile raf = null;
			try {

				raf = new RandomAccessFile(this._file, "r");

				raf.seek(this._filePointer);
				String line = null;

				while ((line = raf.readLine()) != null) {

					// RandomAccessFile.readLine turns each byte into one char and drops the
					// terminator, so "\n\r" is added after each transformed line.
					sbBuffer.append(StringUtil.enToko(line)).append("\n\r");
				}
				// Saving the position lets the next call resume right after the last line
				// consumed.
				this._filePointer = raf.getFilePointer();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
				}
			}
		}

		return sbBuffer.toString();
	}

	public ArrayList<ArrayList<Object>>  buildJsonLastLine() {

		long len = _file.length();
		ArrayList<ArrayList<Object>> result = new ArrayList<ArrayList<Object>>();
	
		
		
		// 仅仅读取新增的, 重复读取的话会导致数据被描画.
		if (len > this._filePointer) {

			RandomAccessFile raf = null;
			try {

				raf = new RandomAccessFile(this._file, "r");

				raf.seek(this._filePointer);
				String line = null;
				Gson  jsonBuilder = new GsonBuilder().create();
				// Gson fills a Collection<Object> target with an ArrayList, and JSON numbers
				// arrive as Double by default.
				Type collectionType = new TypeToken<Collection<Object>>(){}.getType();
				
				// Records where the current line began, so an unparsable last line can be rewound.
				long lineStart = raf.getFilePointer();
				while ((line = raf.readLine()) != null) {

					String JapLine = StringUtil.enToko(line);
					ArrayList<Object> JsonLine = null;
					try {
						JsonLine = jsonBuilder.fromJson(JapLine, collectionType);
					} catch (JsonParseException e) {
						JsonLine = null;
					}
					// An empty or unparsable line at end of file is rewound and retried on the
					// next call; one in the middle is skipped, but it still counts toward the line
					// number.
					if (JsonLine == null || JsonLine.isEmpty()) {
						// The last line may still be being written; retry it on the next call.
						if (raf.getFilePointer() >= raf.length()) {
							raf.seek(lineStart);
							break;
						}
						nextLine++;
						lineStart = raf.getFilePointer();
						continue;
					}
					// The first element is replaced by the line's position in the file; the
					// emptiness check above guarantees that index 0 exists.
					JsonLine.set(0, nextLine);

					result.add(JsonLine);
					
					nextLine++;
					lineStart = raf.getFilePointer();
				}
				
				// After a rewind this equals lineStart, so the incomplete line stays unread.
				this._filePointer = raf.getFilePointer();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
				}
			}
		}

		return result;
	}
	



	/**
	 * count lines of the file <br>
	 * 
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	private int countLines(String filename) throws IOException {
		// Counts '\n' bytes in 1024-byte chunks; an empty file gives 0, and a non-empty file with
		// no newline gives 1.
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			return (count == 0 && !empty) ? 1 : count;
		} finally {
			is.close();
		}
	}
	
	/*
	 * 读文件的时候需要降序读取, 获取指定行号之前的位置
	 */
	private int countLines(String filename, int insearchLine) throws IOException {
		
		int prePos = 0;
		File file = new File(filename);
		try {
			RandomAccessFile rand = new RandomAccessFile(file, "r");
			// Length is cast to int, so offsets beyond int range are not represented.
			int i = (int) rand.length();
			
			int reverseLine = 0;
			// walk backwards from the end of file.
			for (int ct = i - 1; ct > 0; ct--) {
				rand.seek(ct);
				byte b = rand.readByte();
				// The check runs one byte after the counting newline is seen; for "a\nb\nc\n" with
				// insearchLine 1, the second newline from the end is counted at byte 3, and at
				// byte 2 the method returns 4, the start of "c". Byte 0 is never visited.
				if ( insearchLine == (reverseLine - 1)){
					rand.close();
					return prePos + 1;
				}
				if (b == 0x0a) {
					reverseLine++;
					prePos = ct;
				}
			}
			rand.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
