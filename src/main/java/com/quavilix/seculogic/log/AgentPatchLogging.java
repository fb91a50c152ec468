package com.quavilix.seculogic.log;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Patch result record; reslove fills it from a map and toJson serializes it with Gson, including
 * the fields inherited from BaseLogging.
 */
public class AgentPatchLogging extends BaseLogging{
	
	protected String hostName;
	protected String ip;
	protected String patchPath;
	/**
	 * Defaults to "N", so isAutoPatch is false until this is set. reslove overwrites it with the
	 * map value when that value is present.
	 */
	protected String autoPatchStart = "N";
	protected String patchFileName;
	protected boolean success;
	protected String version;
	
	
	

	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPatchPath() {
		return patchPath;
	}
	public void setPatchPath(String patchPath) {
		this.patchPath = patchPath;
	}
	public String getAutoPatchStart() {
		return autoPatchStart;
	}
	public void setAutoPatchStart(String autoPatchStart) {
		this.autoPatchStart = autoPatchStart;
	}
	public String toJson(){
		return new Gson().toJson(this);
	}
	
	public boolean isAutoPatch(){
		// Case-insensitive, so "y" counts too. A null autoPatchStart throws NullPointerException
		// here.
		return autoPatchStart.equalsIgnoreCase("Y");
	}
	
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public String getPatchFileName() {
		return patchFileName;
	}
	public void setPatchFileName(String patchFileName) {
		this.patchFileName = patchFileName;
	}
	
	
	public void reslove(Map<String, Object> map) {
		this.time = (String) map.get("time");
		this.product = (String) map.get("product");
		// Unboxing means a missing or null "success" entry throws NullPointerException.
		this.success = (Boolean) map.get("success");
		this.name = (String) map.get("name");
		
		this.hostName = (String) map.get("hostName");
		Object versionObj = map.get("version");
		// version falls back to "-" and autoPatchStart keeps its "N" default. Every other absent key leaves its field null.
		this.version = versionObj != null ? (String) versionObj : "-";
		this.ip = (String) map.get("ip");
		Object autoPatchObj = map.get("autoPatchStart");
		this.autoPatchStart = autoPatchObj != null ? (String) autoPatchObj : "N";
		this.patchPath = (String) map.get("patchPath");
		this.patchFileName = (String) map.get("patchFileName");
		
		
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	
	

}
