/*
 * Holds the query settings for reading domain metrics: site, service, domain, the time bucket code
 * (timeGubun) and a time window. The main constructor stores the raw values, then calls setTime to
 * fix the window and setNames to fix which domains are covered; setNames reads the isReal flag
 * that setTime sets, so this order matters. Callers then use isContainTimeRange and
 * isContainsPrimaryName to test samples, and getKey or getCacheKey to identify the query. Extra
 * values can ride along in a lazily created parameter map.
 */
package com.quavilix.seculogic.define.filter;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.monitor.DomainMonitor;
import com.quavilix.servlet.model.DomainItem;
import com.quavilix.storage.define.TimePyramid;
import com.quavilix.storage.define.data.IndexTimeList;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Fields left at -1 mean unset. For startTime and endTime, -1 means that end of the window is
 * open.
 */
public class MetricFilter {
    static Logger logger = Logger.getLogger(MetricFilter.class);
    public String siteName = null;
    public String serviceName = null;
    public String domainName = null;
    public long startTime = -1;
    public long endTime = -1;
    public int timeGubun = -1;
    protected int realTimeType = -1;
    protected String dataId = null;
    protected String dashboardGubun;
    protected boolean isGroup;
    protected boolean isReal;
    public long lastCollectTime = -1;
    protected List<String> lDomainName = null;
    Map<String, String> parameters;
    private Object domainColorMapper;

    /**
     * Live-window form: both times are -1, so setTime builds the window from the realTimeType and
     * lastCollectTime given here.
     */
    public MetricFilter(String siteName, String serviceName, String domainName, int timeType, int realTimeType,
                        String dashboardGubun, long lastCollectTime) {
        this(siteName, serviceName, domainName, timeType, realTimeType, -1L, -1L, lastCollectTime, dashboardGubun);
    }

    public MetricFilter(String siteName, String serviceName, String domainName, int timeGubun, int realTimeType, long sTime, long eTime) {
        this(siteName, serviceName, domainName, timeGubun, realTimeType, sTime, eTime, -1L, "");
    }

    /**
     * Any exception from setTime or setNames is only logged, so the object can end up with its
     * time fields or domain list unset.
     */
    public MetricFilter(String siteName, String serviceName, String domainName, int timeGubun, int realTimeType, long sTime, long eTime,
                        long lastCollectTime, String dashboardGubun) {
        this.siteName = siteName;
        this.serviceName = serviceName;
        this.domainName = domainName;
        this.timeGubun = timeGubun;
        this.realTimeType = realTimeType;
        this.dataId = String.valueOf(timeGubun);
        this.dashboardGubun = dashboardGubun;

        if (StringUtil.isEmpty(siteName)) {
            this.siteName = "Undefined";
        } else {
            this.siteName = siteName;
        }

        // Must be assigned before setTime, which uses a positive lastCollectTime as the start of
        // the live window.
        this.lastCollectTime = lastCollectTime;

        try {
            setTime(sTime, eTime);
            setNames();
        } catch (Exception e) {
            logger.error(e, e);
        }

    }

    /**
     * No time or bucket setup here, so the window stays -1 to -1, isContainTimeRange accepts every
     * time and isReal stays false.
     */
    public MetricFilter(String siteName, String serviceName, String domainName) {
        this.siteName = siteName;
        this.serviceName = serviceName;
        this.domainName = domainName;
        setNames();
    }


    public List<String> getDomainNameList() {
        return lDomainName;
    }

    public boolean isNow() {
        return realTimeType == 2;
    }

    /**
     * A null domain list or a null name means no restriction, so the method returns true; it
     * returns false only when the name is missing from a non-null list.
     */
    public boolean isContainsPrimaryName(String name) {
        if (lDomainName != null && name != null && !lDomainName.contains(name)) {
            return false;
        }
        return true;
    }

    /**
     * Both bounds are inclusive, and a bound of -1 is ignored. With a window of 100 to 200, times
     * 100 and 200 pass, while 99 and 201 fail.
     */
    public boolean isContainTimeRange(long time) {
        if (startTime != -1 && time < startTime) {
            return false;
        }

        if (endTime != -1 && endTime < time) {
            return false;
        }

        return true;
    }

    public void setParameter(String key, String val) {
        if (Objects.isNull(this.parameters)) {
            this.parameters = new HashMap<>();
        }
        this.parameters.put(key, val);
    }

    /**
     * Returns an empty string when no parameter has ever been set, but returns the map's own
     * result (null) for a missing key once the map exists.
     */
    public String getParameter(String key) {
        if (Objects.nonNull(this.parameters)) {
            return this.parameters.get(key);
        }
        return "";
    }

    /**
     * An empty domain name or "ALL" makes this a group query whose names come from SiteManager;
     * any other name yields a one-element list.
     */
    protected void setNames() {
        if (StringUtil.isEmpty(domainName) || domainName.equals("ALL")) {
            isGroup = true;
            lDomainName = SiteManager.getDomainNameList(siteName, serviceName, domainName);
        } else {
            isGroup = false;
            lDomainName = new ArrayList<String>();
            if (isReal) {
                lDomainName.add(domainName);
            } else {
                lDomainName.add(domainName);
            }
        }
    }

    /**
     * A startTime of -1 selects a live window ending now. Otherwise the given ends are aligned by
     * the TimeUtil helpers chosen from timeGubun, and any unlisted code keeps them unchanged.
     */
    public void setTime(long startTime, long endTime) {
        if (startTime == -1L) {
            isReal = true;
            this.endTime = System.currentTimeMillis();

            // Real-time window: now, 5 min, 15 min, 30 min or 1 min back
            switch (realTimeType) {
                case 2:
                    this.startTime = this.endTime;
                    break;
                case 3:
                    // A positive lastCollectTime makes the window resume just after the previous
                    // collection. For example, with a last collection at 1000, the window starts
                    // at 1001, so the sample at 1000 is not read again.
                    if (lastCollectTime > 0L) {
                        this.startTime = lastCollectTime + 1L;
                    } else {
                        this.startTime = this.endTime - 300000L;
                    }
                    break;
                case 4:
                    if (lastCollectTime > 0L) {
                        this.startTime = lastCollectTime + 1L;
                    } else {
                        this.startTime = this.endTime - 900000L;
                    }
                    break;
                case 5:
                    if (lastCollectTime > 0L) {
                        this.startTime = lastCollectTime + 1L;
                    } else {
                        this.startTime = this.endTime - 1800000L;
                    }
                    break;
                case 6:
                    if (lastCollectTime > 0L) {
                        this.startTime = lastCollectTime + 1L;
                    } else {
                        this.startTime = this.endTime - 60000L;
                    }
                    break;
            }


        } else {
            if (this.timeGubun == 1) {
                this.startTime = TimeUtil.getSecStartTime(startTime);
                this.endTime = TimeUtil.getSecEndTime(endTime);
            } else if (this.timeGubun == 3) {
                this.startTime = TimeUtil.getMinStartTime(startTime);
                this.endTime = TimeUtil.getMinEndTime(endTime);
            } else if (this.timeGubun == 4 || this.timeGubun == 6 || this.timeGubun == 5) {

                this.startTime = TimeUtil.getHourStartTime(startTime);
                this.endTime = TimeUtil.getHourEndTime(endTime);
            } else {
                this.startTime = startTime;
                this.endTime = endTime;
            }
        }
    }

    /**
     * For live windows, both ends pass through the second-level helpers, so filters built at
     * slightly different moments can produce the same key.
     */
    public String getKey() {
        String cacheKey = siteName + serviceName + domainName + (isReal ? TimeUtil.getSecStartTime(startTime) + "_" + TimeUtil.getSecEndTime(endTime) : startTime + "_" + endTime);
        return cacheKey;
    }

    public static String[] getDomainIndexList(long startTime, long endTime) {
        String[] indexList = new IndexTimeList("_", Config.getDomainMetricIndexNamePrefix(), TimePyramid.Minute.getName(), TimePyramid.Month.getValue(), startTime, endTime, "yyyyMM").toList();
        return indexList;
    }

    @Override
    public String toString() {
        return "TimePerfFilter2{" +
                "siteName='" + siteName + '\'' +
                ",\n serviceName='" + serviceName + '\'' +
                ",\n domainName='" + domainName + '\'' +
                ",\n timeGubun=" + timeGubun +
                ",\n realTimeType=" + realTimeType +
                ",\n dataId='" + dataId + '\'' +
                ",\n lastCollectTime=" + lastCollectTime +
                ",\n startTime=" + TimeUtil.getYYYYmmddHHmmss(startTime) +
                ",\n endTime=" + TimeUtil.getYYYYmmddHHmmss(endTime) +
                '}';
    }

    /**
     * If StringUtil.getTextId throws or returns null, the result is an empty string rather than
     * null.
     */
    public String getCacheKey() {
        String result = null;
        try {
            result = StringUtil.getTextId(getKey());
        } catch (Exception ignored) {
        }
        return Strings.nullToEmpty(result);
    }

    /**
     * Depends on setNames having filled lDomainName. Names with no monitor found by SiteManager
     * are dropped, and each remaining DomainMonitor supplies a color and a name.
     */
    public List<DomainItem> getDomainColorMapper() {
        return lDomainName.stream()
                .map(SiteManager::findByMonitor)
                .filter(Optional::isPresent)
                .map(op -> {
                    DomainItem domainItem = new DomainItem();
                    domainItem.setColor(((DomainMonitor) op.get()).color);
                    domainItem.setDomainName(((DomainMonitor) op.get()).domainName);
                    return domainItem;
                })
                .collect(Collectors.toList());
    }
}
