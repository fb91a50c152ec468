/*
 * Brings a properties-style configuration file up to date on disk: it reads every line, inserts
 * each predefined block whose key is missing, drops lines holding retired keys, and rewrites the
 * file only when something changed. The constructor fills the lists of blocks to add and keys to
 * remove; updateConfig then reads the file into alConfigLine, updateConfigItem edits that list in
 * place, and saveConfigFile writes it back with a backup. A line
 * "_server.auto.config.update.enable=false" anywhere in the file turns off all changes.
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

public class UpdateConfig {
    static Logger logger = Logger.getLogger(UpdateConfig.class);
	private String confFileName = null;
	/**
	 * Blocks to insert, checked in list order by updateConfigItem.
	 */
	private ArrayList<UpdateConfigItem> alUpdateConfigItem = new ArrayList<UpdateConfigItem>();
	/**
	 * Lines of the file as read, edited in place and then written out as they stand.
	 */
	private ArrayList<String> alConfigLine = new ArrayList<String>();
	/**
	 * Substrings; any line containing one is removed.
	 */
	private ArrayList<String> alRemoveConfigItem = new ArrayList<String>();

	public UpdateConfig(String confFileName) {
		this.confFileName = confFileName;

		initUpdateConfigItem();
		initUpdateConfigHiddenItem();
        initRemoveConfigItem();
    }

	public void updateConfig() {
		FileReader fr = null;
		BufferedReader br = null;
		boolean isAutoConfigUpdate = true;

		try {
			fr = new FileReader(confFileName);
			br = new BufferedReader(fr);

			String strRecord;

			while ((strRecord = br.readLine()) != null) {
				alConfigLine.add(strRecord);

				// Lower-casing and trimming let "  _Server.Auto.Config.Update.Enable=FALSE" also
				// switch the update off; the remaining lines are still read.
				if (strRecord.toLowerCase().trim().equals("_server.auto.config.update.enable=false"))
					isAutoConfigUpdate = false;
			}

			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}

			// The file is written only when at least one block was inserted or one line removed.
			if (isAutoConfigUpdate) {
				if (updateConfigItem()) {
					saveConfigFile();
				}
			}
		} catch (Exception e) {
            // A failure while reading ends the run with only the message logged and the file
            // untouched.
            logger.error(e.getMessage());
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private boolean updateConfigItem() {
		UpdateConfigItem uci = null;
		String configLine = null;
		String afterKey = null;
		boolean find = false;
		boolean isChanged = false;

		try {
			// Blocks are handled in list order, so a block inserted earlier in this loop can serve
			// as the anchor of a later one, e.g. "j2ee.tcp.nodelay.enable" goes after a
			// "j2ee.tcp.ports" line that may have just been added.
			for (int i = 0; i < alUpdateConfigItem.size(); i++) {
				uci = (UpdateConfigItem) alUpdateConfigItem.get(i);
				find = false;

				for (int j = 0; j < alConfigLine.size(); j++) {
					configLine = (String) alConfigLine.get(j);

					// Matching is by substring anywhere in a line, so a commented line such as
					// "#applet.tag.enable=true" also counts as present and stops the insert.
					if (configLine.indexOf(uci.findKey) > -1) {
						find = true;
						break;
					}
				}

				if (!find) {
					isChanged = true;
					int afterPos;
					// afterPos is the index just past the first line containing afterKey; if no
					// line has it, or afterKey is null, -1 is passed to addConfig instead.
					if (uci.afterKey != null) {
						afterPos = -1;
						for (int j = 0; j < alConfigLine.size(); j++) {
							configLine = (String) alConfigLine.get(j);

							if (configLine.indexOf(uci.afterKey) > -1) {
								afterPos = j + 1;
								break;
							}
						}

						uci.addConfig(alConfigLine, afterPos);
					} else {
						uci.addConfig(alConfigLine, -1);
					}
				}
			}

			String removeConfigLine = null;
			// Removal runs after insertion, so it also checks the lines just added.
			for (int i = 0; i < alRemoveConfigItem.size(); i++) {
				removeConfigLine = (String) alRemoveConfigItem.get(i);

				for (int j = 0; j < alConfigLine.size(); j++) {
					configLine = (String) alConfigLine.get(j);

					if (configLine.indexOf(removeConfigLine) > -1) {
						// Decrementing j after remove makes the next pass look at the line that
						// moved into slot j.
						alConfigLine.remove(j);
						isChanged = true;
						j--;
					}
				}
			}

			return isChanged;
		} catch (Exception e) {
			logger.error("updateConfigItem Exception", e);
			// On any exception false is returned, so updateConfig writes nothing even if the list
			// was already partly edited.
			return false;
		}
	}

	/**
	 * Order: back up the original, write a temp file, delete the original, then rename the temp
	 * file over it. The result of delete is not checked; a failed rename restores the backup.
	 */
	private boolean saveConfigFile() {
		// The backup copy gets a suffix with the date and time to the second and is kept after a
		// successful save; the temp name uses milliseconds.
		String backupConfigFileName = confFileName + "_before_auto_update_" + TimeUtil.getDateTime("yyyyMMdd_HHmmss");
		String tmpFileName = confFileName + "_tmp_" + System.currentTimeMillis();
		BufferedWriter bw = null;
		String lineStr = null;

		try {
			Util.copyFile(confFileName, backupConfigFileName);
			bw = new BufferedWriter(new FileWriter(tmpFileName));

			for (int i = 0; i < alConfigLine.size(); i++) {
				lineStr = (String) alConfigLine.get(i);
				// Every line is written followed by "\n", whatever line ending the original used.
				bw.write(lineStr + "\n");
			}

			// The writer is closed before the delete and rename so all buffered lines are on disk
			// first.
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
				}
			}
			new File(confFileName).delete();
			if (!new File(tmpFileName).renameTo(new File(confFileName))) {
				// The original was already deleted, so the backup is copied back under the
				// original name.
				Util.copyFile(backupConfigFileName, confFileName);
				logger.error("saveConfigFile error : rename failed " + tmpFileName);
				return false;
			}

		} catch (Exception e) {
			logger.error("saveConfigFile error : " + e.getMessage(), e);
			return false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}


	/**
	 * Each braced block builds one UpdateConfigItem: findKey decides whether it is already
	 * present, afterKey picks the line it goes after, and desc and the added lines are handed to
	 * it as its content.
	 */
	private void initUpdateConfigItem() {
		UpdateConfigItem uci = null;
		String findKey = null;
		String afterKey = null;
		String desc = null;

		{
			findKey = "event.coolsms.send.enable";
			afterKey = "event.sme.send.enable";
			desc = "#-- COOL SMS Send";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("event.coolsms.send.enable=false");
			uci.addConfigItemLine("event.coolsms.userid=id");
			uci.addConfigItemLine("event.coolsms.password=passwd");
			uci.addConfigItemLine("\n\n");
			alUpdateConfigItem.add(uci);
		}
		{
			findKey = "applet.tag.enable";
			afterKey = null;
			desc = "#-- Applet Mode ";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("applet.tag.enable=false");
			uci.addConfigItemLine("\n");
			alUpdateConfigItem.add(uci);
		}
		{
			findKey = "j2ee.agent.hiddentab.enable";
			afterKey = "applet.tag.enable";
			desc = "#-- J2ee Instance Manager Hidden Tab";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("j2ee.agent.hiddentab.enable=false");
			uci.addConfigItemLine("\n");
			alUpdateConfigItem.add(uci);
		}
		{
			findKey = "oracle.awr.ash.gathering";
			afterKey = "event.sms.callback.no";
			desc = "#-- Oracle AWR ASH";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("oracle.awr.ash.gathering=true");
			uci.addConfigItemLine("oracle.awr.ash.retention.days=7");
			alUpdateConfigItem.add(uci);
		}
		{
			findKey = "j2ee.tcp.ports";
			afterKey = null;
			desc = "#-- J2EE TCP Listen V2.7.6";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("j2ee.tcp.ports=7701,7702");

			alUpdateConfigItem.add(uci);
		}
		{
			findKey = "sysmon.tcp.ports";
			afterKey = null;
			desc = "#-- SYSMON TCP Listen V2.7.6";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("sysmon.tcp.ports=7711,7712");

			alUpdateConfigItem.add(uci);
		}
		{
			findKey = "uri.event.filter";
			afterKey = "uri.ranking.event.difference.previous.days";
			desc = "#-- URL Call Count Event V2.8.4";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("uri.event.filter=");
			uci.addConfigItemLine("uri.call.event.id=1");
			uci.addConfigItemLine("uri.call.event.build.interval=1");
			uci.addConfigItemLine("uri.call.query.logging=false");

			alUpdateConfigItem.add(uci);
		}
		{
			// The accept count is twice the processor count, or 10 when that is under 5: 2
			// processors give 4, so 10 is written; 8 processors give 16.
			int maxAcceptCnt = (Runtime.getRuntime().availableProcessors() * 2);
			int minAcceptCnt = 5;
			int defaultAcceptCnt = 10;

			findKey = "sysmon.tcp.nodelay.enable";
			afterKey = "sysmon.tcp.ports";
			desc = "#-- Sysmon TCP Option";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("sysmon.tcp.nodelay.enable=false");
			uci.addConfigItemLine("sysmon.tcp.timeout=30");
			uci.addConfigItemLine("sysmon.tcp.backlog=-1");
			uci.addConfigItemLine("sysmon.tcp.manage.accept.count=" + ((maxAcceptCnt < minAcceptCnt) ? defaultAcceptCnt : maxAcceptCnt));
			uci.addConfigItemLine("sysmon.tcp.manage.client.count=100");

			alUpdateConfigItem.add(uci);
		}
		{
			// Same accept-count rule as the sysmon block above.
			int maxAcceptCnt = (Runtime.getRuntime().availableProcessors() * 2);
			int minAcceptCnt = 5;
			int defaultAcceptCnt = 10;

			findKey = "j2ee.tcp.nodelay.enable";
			afterKey = "j2ee.tcp.ports";
			desc = "#-- J2ee TCP Option";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("j2ee.tcp.nodelay.enable=false");
			uci.addConfigItemLine("j2ee.tcp.timeout=30");
			uci.addConfigItemLine("j2ee.tcp.backlog=-1");
			uci.addConfigItemLine("j2ee.tcp.manage.accept.count=" + ((maxAcceptCnt < minAcceptCnt) ? defaultAcceptCnt : maxAcceptCnt));
			uci.addConfigItemLine("j2ee.tcp.manage.client.count=100");

			alUpdateConfigItem.add(uci);
		}

		{
			findKey = "server.config.udp.tab.enable";
			afterKey = "j2ee.agent.hiddentab.enable";
			desc = "#-- Server Config Hidden Tab";
			uci = new UpdateConfigItem(findKey, afterKey, desc);

			uci.addConfigItemLine("server.config.udp.tab.enable=false");
			uci.addConfigItemLine("\n");
			alUpdateConfigItem.add(uci);
		}

        {
            findKey = "log4j.debug.keys";
            afterKey = "log4j.level";
            desc = null;
            uci = new UpdateConfigItem(findKey, afterKey, desc);

            uci.addConfigItemLine("log4j.debug.keys=");
            alUpdateConfigItem.add(uci);
        }

		{
			findKey = "repository.data.dir";
			afterKey = "repository.db.maxWait";
			desc = null;
			uci = new UpdateConfigItem(findKey, afterKey, desc);
			uci.addConfigItemLine("repository.data.dir=");
			alUpdateConfigItem.add(uci);
		}

        {
            findKey = "j2ee.active.elapsed.peak.txXpos";
            afterKey = "j2ee.agent.hiddentab.enable";
            desc = "\n#-- J2EE Active Service Elapsed Peak Time : default 300sec ";
            uci = new UpdateConfigItem(findKey, afterKey, desc);

            uci.addConfigItemLine("j2ee.active.elapsed.peak.txXpos=300");
            alUpdateConfigItem.add(uci);
        }

        {
            findKey = "server.engine.mysql.enable";
            afterKey = "server.engine.sysmon.enable";
            desc = null;
            uci = new UpdateConfigItem(findKey, afterKey, desc);
            uci.addConfigItemLine("server.engine.mysql.enable=false");
            alUpdateConfigItem.add(uci);
        }
        {
            findKey = "server.engine.sqlserver.enable";
            afterKey = "server.engine.mysql.enable";
            desc = null;
            uci = new UpdateConfigItem(findKey, afterKey, desc);
            uci.addConfigItemLine("server.engine.sqlserver.enable=false");
            alUpdateConfigItem.add(uci);
        }


        {
            // This block anchors on "sysmon.tcp.manage.client.count", a line the sysmon option
            // block earlier in the list may insert; the bar chart block below anchors on this
            // block's last line.
            findKey = "group.userdefine.chart.legend.name.1";
            afterKey = "sysmon.tcp.manage.client.count";
            desc = "#-- UD Chart Legend Item Properties V2.8.5.7 R894\n" +"# GroupKey:group.userdefine.chart.legend.name  [ do not delete this line ]";
            uci = new UpdateConfigItem(findKey, afterKey, desc);

            uci.addConfigItemLine("group.userdefine.chart.legend.name.1=");
            uci.addConfigItemLine("group.userdefine.chart.legend.name.2=");
            uci.addConfigItemLine("group.userdefine.chart.legend.name.3=");
            uci.addConfigItemLine("group.userdefine.chart.legend.name.4=");
            uci.addConfigItemLine("group.userdefine.chart.legend.name.5=");

            alUpdateConfigItem.add(uci);
        }

        {
            findKey = "group.userdefine.barchart.title.name.1";
            afterKey = "group.userdefine.chart.legend.name.5";
            desc = "# GroupKey:group.userdefine.barchart.title.name" + "  [ do not delete this line ]";
            uci = new UpdateConfigItem(findKey, afterKey, desc);

            uci.addConfigItemLine("group.userdefine.barchart.title.name.1=");
            uci.addConfigItemLine("group.userdefine.barchart.title.name.2=");
            uci.addConfigItemLine("group.userdefine.barchart.title.name.3=");

            alUpdateConfigItem.add(uci);
        }

        {
            findKey = "agent.heartbeat.interval.sec";
            afterKey = "j2ee.trace.removeDomainName.sec";
            desc = "#-- To agent Heartbeart Packet Interval " ;
            uci = new UpdateConfigItem(findKey, afterKey, desc);
            uci.addConfigItemLine("agent.heartbeat.interval.sec=-1");
            alUpdateConfigItem.add(uci);
        }

	}

	private void initUpdateConfigHiddenItem(){
		UpdateConfigItem uci = null ;
		String afterKey = null ;
		String desc = null ;
	}

	private void initRemoveConfigItem() {
        // These strings contain "nodely", which is not a substring of the "nodelay" keys inserted
        // above, so those inserted lines are not removed.
        alRemoveConfigItem.add("sysmon.tcp.nodely.enable");
        alRemoveConfigItem.add("j2ee.tcp.nodely.enable");
	}
}
