/*
 * Keeps what one agent reports about itself (identity, host, OS, JRE, license, domains) along with
 * the channel used to push packets to it. Calls to hit update lastHitTime, and getStatus derives
 * the displayed state from it. When a new report arrives, isChanged merges it into the stored
 * instance and raises the policy and detection flags. sendPacket lowers a flag once the matching
 * packet has been written.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.ConvUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.agent.AgentSendPacket;

import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.log4j.Logger;

public class Agent {
    static Logger logger = Logger.getLogger(Agent.class);

    private ChannelHandlerContext channel;

    public String agentType = "J2EE", agentId;
    public String agentIp="Unknown",hostName = "Unknown",homeDir = "Unknown";
    /**
     * -1 means never set; getStatus and toXML show Stop for it.
     */
    public long statusTriggerTime=-1, lastHitTime=-1;
    public String agentVersion;
    public boolean isValidLicense = false;
    public String licenseKey = "",licenseMessage="";

    /**
     * Both flags start true, so the first packets of each kind are sent. They are raised again on
     * reconnection, on a domain change or when the license becomes valid, and sendPacket clears
     * them.
     */
    private boolean isPolicyChanged = true;
    private boolean isDetectionIdChanged = true;

    public int tcpInfoPort ,tcpTxPort ;
    public Set<String> sDomain = new ConcurrentSkipListSet<>();

    public String osName="Unknown", osVersion="Unknown",osArch="Unknown",osUserName="Unknown",osUserDir="Unknown";
    public int osCpuCount;
    public String jreVersion="Unknown",jreHome="Unknown";

    public Agent(ChannelHandlerContext channelHandler) {
        this.channel = channelHandler;
    }

    public String getDomainNames() {return StringUtil.replaceFromMapKeys(sDomain.toString());}

    public void hit() {
        lastHitTime = System.currentTimeMillis();
    }
    /**
     * While lastHitTime is still -1, the difference is huge, so an agent that was never hit also
     * counts as down; getStatus checks for -1 first so it can report Stop instead.
     */
    public boolean isDown()
    {
        // down when no hit within the last 30 seconds
        if (System.currentTimeMillis() - lastHitTime   > 30000L)
            return true;
        else
            return false;
    }

    /**
     * Builds a new set and assigns it at the end, replacing the old set rather than extending it.
     * Items are not trimmed, e.g. "[a, b]" gives "a" and " b".
     */
    public void setDomains(String domains) {
        Set<String> sDomain = new ConcurrentSkipListSet<>();
        if (!StringUtil.isEmpty(domains)) {
            // JSON format [ 1, 3,4 ]
            domains = domains.replace("[", "").replace("]", "");
            String[] arr = domains.split(",");
            Arrays.stream(arr).forEach(item ->
            {
                sDomain.add((String) item);
            });
        }
        this.sDomain = sDomain;
    }
    public void setPolicyChanged(boolean isPolicyChanged) {
        this.isPolicyChanged = isPolicyChanged;
    }
    public void setPolicyChanged() {
        this.isPolicyChanged = true;
    }
    public boolean isPolicyChanged() {
        return this.isPolicyChanged;
    }
    public void setDetectionIdChanged(boolean isDetectionIdChanged) {
        this.isDetectionIdChanged = isDetectionIdChanged;
    }
    public boolean isDetectionIdChanged() {
        return this.isDetectionIdChanged;
    }

    /**
     * Checks run in order, so an agent that is down shows Down even when its license is also
     * invalid.
     */
    public String getStatus()
    {
        String ret;
        if (lastHitTime == -1)
            ret = "Stop";
        else if (isDown())
            ret = "Down";
        else if(!isValidLicense)
            ret = "Invalid";
        else
            ret = "Running";
        return ret;

    }

    /**
     * Frames each packet as its length followed by its body on the same channel; only the second
     * write flushes, so both parts go out together.
     */
    public void sendPacket( AgentSendPacket packet) {
        int len = 0;
        // When the channel is missing or inactive, nothing is written and both flags keep their
        // values.
        if( channel != null && channel.channel().isActive())
        {
            try {
                byte[]  bodyArr = packet.getSendStream().toByteArray();
                len = bodyArr.length;
                // length prefix, then body
                channel.write(ConvUtil.intToBytes(len));
                channel.writeAndFlush(bodyArr);
                // Matches on type name: Policy clears isPolicyChanged, StatDetection clears
                // isDetectionIdChanged, and any other type leaves both flags as they are.
                if(packet.getTypeName().equals("Policy"))
                {
                    this.setPolicyChanged(false);
                }
                else if(packet.getTypeName().equals("StatDetection"))
                    this.setDetectionIdChanged(false);
            }
            catch (IOException ioe)
            {
                logger.warn("sendPacket fail, agentId="+agentId+", hostName="+hostName+", msg="+ioe.getMessage(),ioe);
            }
            logger.info("sendPacket success, type="+packet.getTypeName()+", agentId="+agentId+", hostName="+hostName+", size="+len);
        }
        else
        {
            logger.warn("sendPacket skip[agent down], agentId="+agentId+", hostName="+hostName);
        }
    }

    /**
     * A statusTriggerTime that differs from the new report's is treated as a reconnection: the
     * time is adopted and both flags are raised. Equal times change nothing.
     */
    public void setReconnected(Agent agent)
    {
        if(agent.statusTriggerTime != this.statusTriggerTime)
        {
            this.statusTriggerTime = agent.statusTriggerTime;
            logger.info("Agent Reconnected : agentType="+agent.agentType+", agentId="+agent.agentId+", msg="+agent);

            // need enforce to send agent
            this.isPolicyChanged = true;
            this.isDetectionIdChanged = true;
        }
    }

    /**
     * Merges a new report of the same agent into this one and returns true only when the base info
     * differed. setReconnected runs first and copies statusTriggerTime, so a new trigger time
     * alone no longer counts as a change below. The channel is always replaced, and a domain
     * change or a license that turns valid raises both flags even when the method returns false.
     */
    public boolean isChanged(Agent agent)
    {
        setReconnected(agent);
        this.channel = agent.channel;
        // need to send
        if(!Objects.equals(this.getDomainNames(), agent.getDomainNames())) {
            this.isPolicyChanged = true;
            this.isDetectionIdChanged = true;
        }
        if( !this.isValidLicense && agent.isValidLicense)
        {
            this.isPolicyChanged = true;
            this.isDetectionIdChanged = true;
        }

        // check base info changed
        if(!Objects.equals( makeVarString(),agent.makeVarString()))
        {
            logger.info("Agent Changed(Before) : agentType="+agentType+", agentId="+agentId+", msg="+this);

            this.statusTriggerTime = agent.statusTriggerTime;
            this.agentId = agent.agentId;
            this.agentIp = agent.agentIp;
            this.hostName = agent.hostName;
            this.homeDir = agent.homeDir;

            this.agentVersion = agent.agentVersion;
            this.isValidLicense = agent.isValidLicense;
            this.licenseKey = agent.licenseKey;
            this.licenseMessage = agent.licenseMessage;

            this.tcpInfoPort = agent.tcpInfoPort;
            this.tcpTxPort = agent.tcpTxPort;

            this.sDomain = agent.sDomain;

            this.osName = agent.osName;
            this.osVersion = agent.osVersion;
            this.osArch = agent.osArch;
            this.osUserName = agent.osUserName;
            this.osUserDir = agent.osUserDir;

            this.osCpuCount = agent.osCpuCount;

            this.jreVersion = agent.jreVersion;
            this.jreHome = agent.jreHome;


            logger.info("Agent Changed(After) : agentType="+agentType+", agentId="+agentId+", msg="+this);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Joins the fields compared by isChanged with "-", so one string equality check covers them
     * all; String.join writes any null field as "null".
     */
    private String makeVarString()
    {
        return String.join("-",  agentIp,hostName,homeDir
                ,agentVersion,String.valueOf(isValidLicense),String.valueOf(licenseKey),String.valueOf(tcpInfoPort),String.valueOf(tcpTxPort)
                ,String.valueOf(statusTriggerTime),sDomain.toString()
                , osName, osVersion, osArch, osUserName, osUserDir,String.valueOf(osCpuCount)
                , jreHome, jreVersion);
    }

    /**
     * Builds one grid row in a fixed column order, so adding or moving a cell shifts every later
     * column; times of -1 show as Stop.
     */
    public GridRowXML toXML(int rowCnt)
    {
        GridRowXML row = new GridRowXML()
                .setId(rowCnt)
                .addCell(agentType).addCell(agentId).addCell(agentIp).addCell(hostName).addCell(getStatus())
                .addCell((statusTriggerTime == -1) ? "Stop" :TimeUtil.getYYYYmmddHHmm(statusTriggerTime))
                .addCell((statusTriggerTime == -1) ? "Stop" :TimeUtil.getDurationFormat(statusTriggerTime))
                .addCell((lastHitTime == -1) ? "Stop" :TimeUtil.getYYYYmmddHHmm(lastHitTime))
                .addCell(agentVersion)
                .addCell(Integer.valueOf(tcpInfoPort)).addCell(Integer.valueOf(tcpTxPort)).addCell(licenseKey).addCell(licenseMessage).addCell(osName).addCell(osVersion)
                .addCell(osUserName).addCell(osUserDir)
                .addCell(Integer.valueOf(osCpuCount)).addCell(jreHome).addCell(jreVersion)
                .addCell(getDomainNames());
        return row;
    }


    @Override
    public String toString() {
        return "Agent{" +
                "agentType='" + agentType + '\'' +
                ", agentId='" + agentId + '\'' +
                ", agentIp='" + agentIp + '\'' +
                ", hostName='" + hostName + '\'' +
                ", homeDir='" + homeDir + '\'' +
                ", statusTriggerTime=" + statusTriggerTime +
                ", agentVersion='" + agentVersion + '\'' +
                ", isValidLicense='" + isValidLicense + '\'' +
                ", licenseKey='" + licenseKey + '\'' +
                ", licenseMessage='" + licenseMessage + '\'' +
                ", tcpInfoPort=" + tcpInfoPort +
                ", tcpTxPort=" + tcpTxPort +
                ", domains='" + getDomainNames() + '\'' +
                ", osName='" + osName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", osArch='" + osArch + '\'' +
                ", osUserName='" + osUserName + '\'' +
                ", userDir=" + osUserDir +
                ", osCpuCount=" + osCpuCount +
                ", jreHome='" + jreHome + '\'' +
                ", jreVersion='" + jreVersion + '\'' +
                '}';
    }

    /**
     * Exact match against the parsed entries, so " b" stored by setDomains does not match "b".
     */
    public boolean isContain(String domainName){
        return sDomain.contains(domainName);
    }

}
