/*
 * Reads a configuration file into memory line by line, checks whether each registered item's key
 * already appears in some line, and inserts the text of any missing item. A missing item goes
 * after the first line holding its anchor key, or at the end of the file. No insertion happens
 * when a trimmed, lowercased line equals the auto-update disable switch. When something was
 * inserted, the original is copied to a timestamped backup, the lines are written to a temporary
 * file, and that file replaces the original. Items are registered in the constructor, and
 * alConfigLine carries the lines from reading through insertion to saving.
 */
package com.quavilix.seculogic.config.update;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.common.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UriEventUpdateConfig {
	static Logger logger = Logger.getLogger(UriEventUpdateConfig.class);
	
	private String confFileName 	= 	null;
	/**
	 * Items to check, in the order they are tested and inserted.
	 */
	private ArrayList<UpdateConfigItem> alUpdateConfigItem 	= 	new ArrayList();
	/**
	 * The file's lines as read, changed in place by insertions and written out by saveConfigFile.
	 */
	private ArrayList<String> alConfigLine 					= 	new ArrayList();
	
	public UriEventUpdateConfig( String confFileName ){
		this.confFileName = confFileName;
		initUpdateConfigItem();
		initUpdateConfigHiddenItem();
	}
	
	public void updateConfig() {
		FileReader fr = null;
		BufferedReader br = null;
		boolean isAutoConfigUpdate = true;
		
		try {
			 fr = new FileReader(confFileName);	
			 br = new BufferedReader(fr);	
			 String strRecord=null;
			 
			 while ( (strRecord = br.readLine()) != null) {	
				 alConfigLine.add(strRecord);
				 
				 // Matching ignores case and surrounding spaces, so "
				 // _SERVER.AUTO.CONFIG.UPDATE.ENABLE=False " also turns updating off; the rest of
				 // the file is still read.
				 if( strRecord.toLowerCase().trim().equals("_server.auto.config.update.enable=false") )
					 isAutoConfigUpdate = false;
			 }//end while
			 
			 if( fr!=null )	{ try{ fr.close(); }catch(Exception e){} fr=null;	}
			 if( br!=null ) { try{ br.close(); }catch(Exception e){} br=null; }
			
			 // updateConfigItem()
				if( isAutoConfigUpdate ) {
					// Saving happens only when at least one item was missing, so a file that
					// already has every key is left untouched and gets no backup.
					boolean updateConf = updateConfigItem();
					if( updateConf )
						saveConfigFile();
				}
				//////////////////////////////////////////////////////////////////////////////////////////////////////////
		        
		} catch (Exception e) {
			// Read failures are only logged, and the file on disk stays as it was.
			logger.error( e.getMessage() );
		} finally{
			if( fr!=null ) {	try{ fr.close(); }catch(Exception e){} fr=null;	}
			if( br!=null ){	try{ br.close(); }catch(Exception e){} br=null;	}
		}		
		
	}
	
	/**
	 * 설정 파일의 기본 설정 항목을 추가한다. //ini 설정 항목 추가
	 */
	private boolean updateConfigItem(){
		UpdateConfigItem uci = null;
		String configLine = null;
		String afterKey = null;
		boolean find = false;
		boolean isChanged = false;
		
		int i=0, j=0;
		int afterPos = -1;
		
		try{
			for( i=0; i<alUpdateConfigItem.size(); i++ ){
				uci = (UpdateConfigItem)alUpdateConfigItem.get(i);
				find = false;
			
				for( j=0; j<alConfigLine.size(); j++ ){
					configLine = (String)alConfigLine.get(j);
					
					// A substring match anywhere in a line counts, including inside comment lines.
					if( configLine.indexOf(uci.findKey)>-1 ){
						find = true;
							break;
					}
				}
				
				if( !find ){
					isChanged = true;
					// afterPos stays -1 when no line contains the anchor key, and addConfig then
					// appends at the end.
					if( uci.afterKey!=null ){
						afterPos = -1;
						
						for( j=0; j<alConfigLine.size(); j++ ){
							configLine = (String)alConfigLine.get(j);
							
							if( configLine.indexOf(uci.afterKey)>-1 ){
								afterPos = j+1;
								break;
							}
						}
						
						uci.addConfig(alConfigLine, afterPos);

					}else{ // 마지막에 추가...
						uci.addConfig(alConfigLine, -1);
					}
				}
			}
		}catch( Exception e ){
			logger.error("updateConfigItem Exception", e);
			// An exception returns false even if some items were already inserted into
			// alConfigLine, so nothing is saved.
			return false; 
		}
		
		return isChanged;
	}
	
	/**
	 * 변경된 설정 정보를 저장
	 */
	private boolean saveConfigFile(){
		String configFileName = confFileName;
		String backupConfigFileName = confFileName + "_before_auto_update_" + TimeUtil.getDateTime("yyyyMMdd_HHmmss");
		String tmpFileName = confFileName + "_tmp_" + System.currentTimeMillis();
		BufferedWriter bw = null;
		String lineStr = null;
		
		try{
			
			// The backup is taken before writing so that a failed rename below can be undone from
			// it.
			Util.copyFile(configFileName, backupConfigFileName);
			
			bw = new BufferedWriter(new FileWriter(tmpFileName));
			
			for( int i=0; i<alConfigLine.size(); i++ ){
				lineStr = (String)alConfigLine.get(i);
				
				// Each line ends with "\n" whatever the platform, and newlines embedded in a
				// description become extra lines in the file.
				bw.write( lineStr + "\n" );
			}
			
			if( bw!=null ) {	try{ bw.close(); }catch( Exception e ){} bw=null; }
			
			// The original is deleted before the rename; if the rename still fails, the backup is
			// copied back over the configuration file name.
			new File(confFileName).delete();
			if (!new File(tmpFileName).renameTo(new File(confFileName))) {
				Util.copyFile(backupConfigFileName, confFileName);
				logger.error("saveConfigFile error : rename failed " + tmpFileName);
				return false;
			}
		}catch(Exception e){
			logger.error("saveConfigFile error : " + e.getMessage(), e);
			return false;
		}finally{
			if( bw!=null ) {	try{ bw.close(); }catch( Exception e ){} bw=null;	}
		}
		return true;
	}
	
	/**
	 * UpdateConfigItem Object 초기화
	 */
	private void initUpdateConfigItem(){
		
		UpdateConfigItem uci = null;
		String afterKey = null;
		String desc = null;
		String findKey = null;

		// The description's GroupKey line contains this same key, so once the block is inserted,
		// later runs find the key and do not add it again.
		findKey = "uri.call.event.pattern";
		// No anchor key, so the block is appended at the end of the file.
		afterKey = null;
		desc = "#-- URL Call Event Setting V2.8.4\n"
				+ "# Usage : URI Pattern,callCount,whether additional query String,whether uri pattern matching\n"
				+ "# Column 1: url , 2:callcout,3: uri pattern used, 4:query pattern used\n"
				+ "# GroupKey:uri.call.event.pattern  [ do not delete this line ]\n\n\n\n"
				;
	
		uci = new UpdateConfigItem( findKey, afterKey, desc);
	
		alUpdateConfigItem.add( uci );
		
	}
	
	private void initUpdateConfigHiddenItem(){ 
		
	}
}
