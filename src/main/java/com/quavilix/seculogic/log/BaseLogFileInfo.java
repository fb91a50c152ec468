package com.quavilix.seculogic.log;

/**
 * Plain data holder with public fields. Nothing is validated on assignment.
 */
public class BaseLogFileInfo {
	public String time;
	public String fileName;
	public String fileType;
	public long fileSize;
	public int fileCnt;
}
