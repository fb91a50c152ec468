/*
 * Keeps live transaction statistics for one domain, named by the site, service and domain fields
 * it inherits. addTx feeds each Tx into four collectors and the agent set, while the timer methods
 * snapshot, roll up and expire those same collectors; toXML renders one grid row.
 */
package com.quavilix.seculogic.monitor;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.ColorItemUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.db.dao.entity.Domain;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.define.stat.perf.tx.TxConcurrentUserPerf;
import com.quavilix.seculogic.define.stat.perf.tx.TxDomainPerf;
import com.quavilix.seculogic.define.stat.perf.tx.TxMap;
import com.quavilix.seculogic.define.stat.perf.tx.TxMapPerf;
import com.quavilix.seculogic.define.stat.perf.tx.TxRankPerf;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.RealTimeMetricManager;
import com.google.common.base.Strings;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class DomainMonitor extends Domain{
	static Logger logger = Logger.getLogger(DomainMonitor.class);

	private TxDomainPerf txDomainPerf = null;
	private TxMapPerf txMapPerf = new TxMapPerf();
	private TxRankPerf txRankPerf = new TxRankPerf();
	private TxConcurrentUserPerf txConcurrentUserPerf = new TxConcurrentUserPerf();
	/**
	 * Distinct agent ids for this domain, kept in sorted order by the skip-list set.
	 */
	private Set<String> agents = new ConcurrentSkipListSet<String>();
	/**
	 * Millis of the latest addTx; it stays -1 until the first one, which toXML shows as Stop.
	 */
	private long lastHitTime = -1;
	private String description ;
	
	public String getServiceName() {
		return serviceName;
	}
	
	public DomainMonitor(String siteName, String serviceName, String domainName) {
		this.siteName = siteName;
		this.serviceName = serviceName;
		this.domainName = domainName;
		txDomainPerf = new TxDomainPerf(this.domainName);
		this.color = ColorItemUtil.getColorItem();
	}

	public DomainMonitor(String siteName, String serviceName, String domainName, String color) {
		this.siteName = siteName;
		this.serviceName = serviceName;
		this.domainName = domainName;
		txDomainPerf = new TxDomainPerf(this.domainName);
		// A null or empty color falls back to a generated one, which is what the three-argument
		// constructor always uses.
		this.color = Strings.isNullOrEmpty(color)?ColorItemUtil.getColorItem():color;
	}

	/**
	 * Each agent id is kept once however many transactions it sends; the map collector gets a
	 * TxMap converted from the Tx.
	 */
	public void addTx(Tx tx) {
		if (!agents.contains(tx.agentId))
			agents.add(tx.agentId);
		
		txDomainPerf.addTx(tx);
		txMapPerf.addTx(TxMap.mapToTxMap(tx));
		txRankPerf.addTx(tx);
		txConcurrentUserPerf.addTx(tx);
		lastHitTime = System.currentTimeMillis();
	}
	
	/**
	 * The domain snapshot reads txRankCurrent before txRankPerf takes its own snapshot, so moving
	 * these calls changes what the domain snapshot reads.
	 */
	public TimePerf snapRealPerf(TimeInfo ti) {
		TimePerf snap = txDomainPerf.snapRealPerf(ti, txRankPerf.txRankCurrent, txConcurrentUserPerf);
		RealTimeMetricManager.getInstance().add("domain_real_metric", snap);	
		txRankPerf.snapRealPerf(ti);
		// Ids are joined in sorted order, e.g. agents {b1, a2} give "a2,b1"; with no agents the
		// result is an empty string.
		snap.agentIds = agents.stream().collect(Collectors.joining(","));
		return snap;
	}
	
	public void executeTimerHourly(TimeInfo ti) {
		txConcurrentUserPerf.executeTimerHourly(ti);		
	}
	
	public void executeTimerDaily(TimeInfo ti) {
		txConcurrentUserPerf.executeTimerDaily(ti);	
	}
	
	public void removeExpireData(TimeInfo ti) {
		txMapPerf.removeExpireData(ti);
		txRankPerf.removeExpireData(ti);
		txConcurrentUserPerf.removeExpireData(ti);
		txDomainPerf.removeExpireData(ti);
	}
	
	public TxMapPerf getTxMapPerf() {
		return txMapPerf;
	}
	
	public TxRankPerf getTxRankPerf() {
		return txRankPerf;
	}
	
	/**
	 * The domainManager layout puts a false cell before the seven shared cells: index, domain,
	 * last hit or Stop, color twice, agent count, and description with null shown as empty.
	 */
	public GridRowXML toXML(String processKind, int index) {		
		if (Objects.equals("domainManager",processKind) ) {
			return new GridRowXML().setId(index)
					.addCell(false)
					.addCell(index)
					.addCell(domainName)
					.addCell(lastHitTime==-1?"Stop":TimeUtil.getYYYYmmddHHmmss(lastHitTime))
					.addCell(color)
					.addCell(color)
					.addCell(agents.size())
					.addCell(Strings.nullToEmpty(description))
			;
		} else {
			return new GridRowXML().setId(index)
					.addCell(index)
					.addCell(domainName)
					.addCell(lastHitTime==-1?"Stop":TimeUtil.getYYYYmmddHHmmss(lastHitTime))
					.addCell(color)
					.addCell(color)
					.addCell(agents.size())
					.addCell(Strings.nullToEmpty(description))
			;
		}
	}
	
	public int getAgentCount() {
		return agents.size();
	}
	
	public long getLastHitTime() {
		return lastHitTime;
	}
	
	/**
	 * Null-safe match on site and service only; the domain name is not compared.
	 */
	public boolean isContains(String siteName, String serviceName) {
		return Objects.equals(this.siteName, siteName) && Objects.equals(this.serviceName, serviceName);
	}
	
}
