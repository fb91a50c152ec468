/*
 * Keeps the site → service → domain hierarchy in memory, loaded from the Site, Service and Domain
 * DAOs and extended as new domains appear in traffic. load builds new maps and swaps them in
 * whole; on reload it reuses existing DomainMonitor objects so their accumulated data is kept.
 * addTx routes each Tx to its DomainMonitor and creates, stores and registers any unknown domain
 * and site. The lookup methods widen an empty or "ALL" site, service or domain name to the wider
 * scope. Timer methods, called each second, minute, hour and day, snapshot data and expire old
 * entries.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.common.util.ColorItemUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.dao.DomainDAO;
import com.quavilix.seculogic.db.dao.ServiceDAO;
import com.quavilix.seculogic.db.dao.SiteDAO;
import com.quavilix.seculogic.db.dao.entity.Domain;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.entity.UserIdCache;
import com.quavilix.seculogic.monitor.DomainMonitor;
import com.quavilix.seculogic.monitor.Service;
import com.quavilix.seculogic.monitor.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SiteManager {
	
	static Logger logger = Logger.getLogger(SiteManager.class);
	
	/**
	 * Keyed by site name; replaced as a whole by load and extended by addTx for unseen sites.
	 */
	private static Map<String, Site> mSite = new ConcurrentSkipListMap<String, Site>();
	
	/**
	 * Keyed by domain name; replaced whole by load, and new entries are added by addTx under the
	 * class lock.
	 */
	private static Map<String, DomainMonitor> mDomainMonitor = new ConcurrentSkipListMap<String, DomainMonitor>();

	/**
	 * Maps an apSid to the last known user id for it, so later transactions without a user id can
	 * be filled in.
	 */
	public static Map<String, UserIdCache> mUserIdCaching = new ConcurrentHashMap<String, UserIdCache>();
	
	public static void init() {
		SiteManager.load(false);
	}
	
	/**
	 * A reload keeps existing DomainMonitor objects; only when domain settings changed are the
	 * policy domains refreshed as well.
	 */
	public static void reload(boolean isChangedDomain) {
		SiteManager.load(true);
		if(isChangedDomain) refreshDomain();
	}
	
	/**
	 *  domain 에 대한 설정이 변경된 경우, Policy 를 재설정을 해야 한다.
	 */
	private static void refreshDomain() {
		AgentManager.policyChanged();
		PolicyDetectionManagerThread.setPolicyApplyDomains();
	}
	
	/**
	 * The new maps are assigned only after all DAO loads succeed. If anything throws, the warning
	 * is logged and the previous maps stay in use.
	 */
	public static void load(boolean reload) {
		try {
			
			Map<String, Site> mSiteNew = null;
			Map<String, DomainMonitor> mDomainMonitorNew = null;
				
			mSiteNew = SiteDAO.getSiteList();
			loadServiceList(mSiteNew);
			if(reload) {
				mDomainMonitorNew = reloadDomainList(mSiteNew);
			}
			else {
				mDomainMonitorNew = loadDomainList(mSiteNew);
			}

			mSite = mSiteNew;
			mDomainMonitor = mDomainMonitorNew;		
		}
		catch(Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Attaches each loaded service to the site with the same site name; a service whose site is
	 * not in mSiteNew is attached nowhere.
	 */
	private static void loadServiceList(Map<String, Site> mSiteNew) {
		Map<String, Service> mService = ServiceDAO.getServiceList();
		
		mService.values().forEach(service -> mSiteNew.values().stream()
		.filter(site -> service.siteName.equals(site.siteName))
		.forEach(site -> site.addService(service))
		);
	}
	
	/**
	 * Reuses the current DomainMonitor for a known domain name and updates only its site and
	 * service names, so its collected data and color carry over. Unknown names get a new monitor.
	 */
	private static Map<String, DomainMonitor> reloadDomainList(Map<String, Site> mSiteNew) {
		Map<String, DomainMonitor> mDm = new ConcurrentSkipListMap<String, DomainMonitor>();
	
		List<Domain> alDomainNew = DomainDAO.getDomainLists();
		
		alDomainNew.forEach(domain -> {
			DomainMonitor dmNew = mDomainMonitor.get(domain.domainName);
			if(dmNew==null) {
				dmNew = new DomainMonitor(domain.siteName, domain.serviceName, domain.domainName, domain.color);
			}else {
				dmNew.siteName = domain.siteName;
				dmNew.serviceName = domain.serviceName;
			}
			mDm.put(dmNew.domainName, dmNew);
			mDm.values().stream().forEach(dm -> {
				//set domain by service..
				mSiteNew.get(dm.siteName).addDomainMonitor(dm);
			});
		});

		return mDm;
	}

	/**
	 * Builds new monitors for every domain, then adds each one to its site in a second pass.
	 */
	private static Map<String, DomainMonitor> loadDomainList(Map<String, Site> mSiteNew) {
		Map<String, DomainMonitor> mDm = new ConcurrentSkipListMap<String, DomainMonitor>();
	
		List<Domain> alDomain = DomainDAO.getDomainLists();
		
		alDomain.forEach(domain -> {
			DomainMonitor dm = new DomainMonitor(domain.siteName, domain.serviceName, domain.domainName, domain.color);
			mDm.put(dm.domainName, dm);
		});
		mDm.values().stream().forEach(dm -> {
			//set domain by service..
			mSiteNew.get(dm.siteName).addDomainMonitor(dm);
		});

		return mDm;
	}

	/**
	 * Exceptions are logged as warnings and not rethrown, so a bad Tx does not reach
	 * SecuLogicMonitorManager.addTx.
	 */
	public static void addTx(Tx tx) {
		try {
			if(Config.userIdCacheEnable) {
				// Caching is skipped for a Tx marked with a new apSid.
				if(tx.isNewApSid==false) 
					setUserIdCaching(tx);
			}

			//---------------------------------------------------------------------
			// 도메인별 정보
			//---------------------------------------------------------------------
			DomainMonitor dm = mDomainMonitor.get(tx.domainName);
			// Double-checked: the first lookup has no lock, and the second, inside the class lock,
			// ensures only one thread creates, inserts and registers a given new domain.
			if(dm==null) {
				synchronized(SiteManager.class) {
					dm = mDomainMonitor.get(tx.domainName);
					if(dm==null) {
						dm = new DomainMonitor(tx.siteName, tx.serviceName, tx.domainName, ColorItemUtil.getColorItem());
				
						//2. 도메인 추가시 DB 에 등록
						DomainDAO.insertDomain(dm);
						// 3. 신규 도메인이 들어오면, policy 를 새로 세팅한다.
						// 사용자가 생성한 도메인에 대해서 이미 Policy 가 존재하는 경우, Tx 가 들어오게 되면,
						// policy 가 설정되어 있지만 적용된 도메인이 없어 감지가 되지 않을 수 있다.
						// policy 가 있는 상태에서 새로운 도메인으로 요청이 들어오는 경우, Policy 세팅
						mDomainMonitor.put(tx.domainName, dm);
				
						// site 를 생성해야 한다.
						Site site = mSite.get(tx.siteName);
						// A site seen first in traffic is created in memory and inserted through
						// SiteDAO.
						if(site==null) {
							site = new Site(tx.siteName);
							mSite.put(tx.siteName, site);
					
							SiteDAO.insert(site.siteName);
						}
						// site 에 service 를 생성해야 한다.
						site.addService(dm, tx);
				
						// 여기에서 Policy 를 refresh 한다.
						refreshDomain();
					}
				}
			}
			//4. domain info 갱신
			dm.addTx(tx);
		}
		catch(Exception e) {
			logger.warn(e, e);
		}
	}
	
	/**
	 * A real user id (not null and not "Unknown") is cached under the apSid, replacing any earlier
	 * entry. Otherwise a cached id for that apSid is copied into the Tx and recorded as a hit.
	 */
	private static void setUserIdCaching(Tx tx) {
		if(tx.apSid==null) return;
		if(tx.userId!=null && !tx.userId.equals("Unknown")) {
			UserIdCache userIdCache = new UserIdCache(tx.userId);
			mUserIdCaching.put(tx.apSid, userIdCache);
		}
		else {
			UserIdCache userIdCache = mUserIdCaching.get(tx.apSid);
			if(userIdCache != null) {
				tx.setUserId(userIdCache.getUserId());
				userIdCache.hit();
			}
		}
	}
	
	/**
	 * An unknown site gives an empty map.
	 */
	public static Map<String, Service> getServiceListBySiteName(String siteName) {
		Site site = mSite.get(siteName);
		
		if(site==null) {
			return Collections.emptyMap();
		}

		return site.getAllService();
	}
	
	public static Map<String, DomainMonitor> getAllDomainMonitor() {
		return mDomainMonitor;
	}
	
	/**
	 * Collects every site's domain monitors into a single list.
	 */
	public static List<DomainMonitor> findAllBySite() {
        return mSite.values().stream()
                .flatMap(site -> site.getAllDomainMonitor().values().stream())
                .collect(Collectors.toList());
	}

	public static Map<String, DomainMonitor> getDomainMonitor(String siteName) {
        return Optional
            .ofNullable(mSite.get(siteName))
            .map(site -> site.getAllDomainMonitor())
            .orElseGet(()-> {
            		logger.info(" site Name ("+siteName+") does not exist");
            		return Collections.emptyMap();
            	});
	}

	
	public static Optional<DomainMonitor> findByMonitor(String domainName) {
	    return Optional.ofNullable(mDomainMonitor.get(domainName));
	}
	
	
	/**
	 * Empty when either the site or the service is unknown.
	 */
	public static Map<String, DomainMonitor> getDomainMonitor(String siteName, String serviceName) {
		return Optional.ofNullable(mSite.get(siteName))
			.map(site -> site.getService(serviceName))
			.filter(Objects::nonNull)
			.map(service -> service.getAllDomainMonitor())
			.orElseGet(()-> Collections.emptyMap()) ;
		 
	}
	
	
	/**
	 * Site "ALL" is true even with no agent domains. Otherwise every domain in the resolved scope
	 * must be in sAgentDomain: with sAgentDomain {a,b} and a service holding a and c, the result
	 * is false.
	 */
	public static boolean isContainsAgentDomain(String siteName, String serviceName, String domainName, Set<String> sAgentDomain) {
		// 전체 도메인은 Agent 존재 유무와 상관 없이 리턴한다.
		if(siteName.equals("ALL")) return true;
		// Agent 가 없거나 선택된 도메인이 Agent 에 없으면 Skip
		if(sAgentDomain.isEmpty()) return false;
		if(sAgentDomain.containsAll(getDomainMonitor(siteName, serviceName, domainName).keySet())) {
			return true;			
		}
		return false;
	}
	
	/**
	 * Unlike getDomainMonitor, an empty or "ALL" site returns an empty list, not every domain. An
	 * empty or "ALL" service or domain widens to the site's or the service's domains.
	 */
	public static List<String> getDomainName(String siteName, String serviceName, String domainName) {
		List<String> al = new ArrayList<String>();

		if(StringUtil.isEmpty(siteName) || siteName.equals("ALL")) {
			return al;
		}
		if(StringUtil.isEmpty(serviceName) || serviceName.equals("ALL")) {
			for(String key : getDomainMonitor(siteName).keySet()) {
				al.add(key);
			}
			return al;
		}
		if(StringUtil.isEmpty(domainName) || domainName.equals("ALL")) {
			al.addAll(getDomainMonitor(siteName, serviceName).keySet());
			return al;
		}

		al.add(domainName);
		
		return al;
	}

	/**
	 * Narrows step by step: an empty or "ALL" site returns all domains, an empty or "ALL" service
	 * returns that site's domains, and an empty or "ALL" domain returns that service's domains.
	 * ("web", "ALL", "x") thus yields every domain of site "web".
	 */
	public static Map<String, DomainMonitor> getDomainMonitor(String siteName, String serviceName, String domainName) {
		// 입력된 Site, Service, Domain 에 해당하는 Domain 리스트
		if(StringUtil.isEmpty(siteName) || siteName.equals("ALL")) {
			return getAllDomainMonitor();
		}
		if(StringUtil.isEmpty(serviceName) || serviceName.equals("ALL")) {
			return getDomainMonitor(siteName);
		}
		if(StringUtil.isEmpty(domainName) || domainName.equals("ALL")) {
			return getDomainMonitor(siteName, serviceName);
		}
		
		// A specific domain is looked up by name alone, without checking that it belongs to the
		// given site or service.
		DomainMonitor dm = mDomainMonitor.get(domainName);
		
		Map<String, DomainMonitor> mDm = new ConcurrentSkipListMap<String, DomainMonitor>();
		if(dm!=null) mDm.put(dm.domainName, dm);
		return mDm;
	}
	

	/**
	 * Unlike getDomainName, a specific domain name that has no monitor gives an empty list, and an
	 * "ALL" site gives every domain name.
	 */
	public static List<String> getDomainNameList(String siteName, String serviceName, String domainName) {
		Map<String, DomainMonitor> mDomain = getDomainMonitor(siteName, serviceName, domainName);
		List<String> lDomainName = new ArrayList<String>();
		
		mDomain.values().forEach(domain -> {
			lDomainName.add(domain.getDomainName());
		});
		return lDomainName;
	}
	
	
	private static void removeExpireUserIdCache(TimeInfo ti) {
		long time = ti.currTime;

		
		// removeIf on the values view removes the whole map entry for each expired cache.
		mUserIdCaching.values().removeIf(userIdCache -> {
			if(userIdCache.isExpired(time)) {
				return true;
			}
			return false;
		});
	}
	
	/**
	 * Runs every second: each domain takes a real-time snapshot and then drops expired data.
	 */
	public static void executeRealTimeSecondly(TimeInfo ti) {
		mDomainMonitor.values().forEach(dm -> {
            dm.snapRealPerf(ti);
            dm.removeExpireData(ti);
        });
	}

	/**
	 * Domain statistics are built before expired data is removed; stale user-id cache entries are
	 * also expired once a minute.
	 */
	public static void executeTimerMinutely(TimeInfo ti) {
		DomainStatManager.makeDomainStat(ti);
		mDomainMonitor.values().forEach(dm-> dm.removeExpireData(ti));
		removeExpireUserIdCache(ti);
	}
	
	public static void executeTimerHourly(TimeInfo ti) {
		mDomainMonitor.values().forEach(dm-> dm.executeTimerHourly(ti));
	}
	
	public static void executeTimerDaily(TimeInfo ti) {
		mDomainMonitor.values().forEach(dm-> dm.executeTimerDaily(ti));
	}
}
