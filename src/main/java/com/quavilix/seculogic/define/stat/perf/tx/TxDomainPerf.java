/*
 * Aggregates the transactions of one domain into time windows. addTx feeds a temporary TimePerf.
 * snapRealPerf swaps in a fresh TimePerf, averages the old one and fills its derived columns from
 * a TxConcurrentUserPerf and a TxRankDomain supplied by the caller. mTimePerf5Sec holds time-keyed
 * TimePerf entries, and removeExpireData trims them from the oldest end.
 */
package com.quavilix.seculogic.define.stat.perf.tx;

import com.quavilix.seculogic.define.stat.perf.stat.TimePerf;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.define.stat.perf.tx.rank.TxRankDomain;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;

import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class TxDomainPerf {

    static Logger logger = Logger.getLogger(TxDomainPerf.class);

    private String domainName = null;
    private TimePerf timePerfRealTemp = null;
    private TimePerf timePerfRealCurrent = null;
    /**
     * removeExpireData compares these keys with TimeInfo.currTime, so they must share its unit;
     * the skip list keeps them in ascending order.
     */
    public ConcurrentNavigableMap<Long,TimePerf> mTimePerf5Sec = new ConcurrentSkipListMap<>();

    public TxDomainPerf(String domainName) {
        this.domainName = domainName;
        this.timePerfRealTemp = getTimePerfVo();
        this.timePerfRealCurrent = getTimePerfVo();
    }

    private TimePerf getTimePerfVo() {
        return new TimePerf(this.domainName, DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2,DomainStatColumnEnum.STAT_COLUMN_NAMES);
    }

    private TimePerf2 getTimePerfVo2() {
        return new TimePerf2(this.domainName, DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2,DomainStatColumnEnum.STAT_COLUMN_NAMES);
    }

    public void addTx(Tx tx) {
        timePerfRealTemp.addTx(tx);
    }

    /**
     * The temporary perf is swapped out before averaging, so transactions added from then on land
     * in the new window rather than in the one being reported.
     */
    public TimePerf snapRealPerf(TimeInfo ti, TxRankDomain txRankCurrent, TxConcurrentUserPerf txConcurrentUserPerf) {

        TimePerf timePerf5Sec = timePerfRealTemp;  //move temp perf to current
        timePerfRealTemp = getTimePerfVo();
        timePerfRealCurrent = timePerf5Sec.calcAvg(ti.currTime);

        setValues(ti, timePerfRealCurrent, txRankCurrent, txConcurrentUserPerf);
        // Set after setValues, so the returned perf carries the real-time column layout instead of
        // the one it was built with.
        timePerfRealCurrent.lColumnInfo = DomainStatColumnEnum.REAL_COLUMN_INFO_ARRAY2;

        return timePerfRealCurrent;
    }

    private void setValues(TimeInfo ti, TimePerf tp, TxRankDomain txRankCurrent, TxConcurrentUserPerf txConcurrentUserPerf) {
        int callCount = (int)tp.values[DomainStatColumnEnum.CALL_COUNT.getColumnIndex()];
        if (callCount > 0) {
            // TPS is the call count divided by 3: 12 calls give 4.0, and zero calls give 0.
            tp.values[DomainStatColumnEnum.TPS.getColumnIndex()] = (float)callCount/(float)3;
        } else {
            tp.values[DomainStatColumnEnum.TPS.getColumnIndex()] = (float)0;
        }

        // These columns are the current map sizes, so they reflect tracked state at snapshot time
        // rather than only this window's calls.
        tp.values[DomainStatColumnEnum.CONCURRENT_USER_ID.getColumnIndex()] = txConcurrentUserPerf.mUserId.size();
        tp.values[DomainStatColumnEnum.CONCURRENT_CLIENT_IP.getColumnIndex()] = txConcurrentUserPerf.mRemoteIp.size();
        tp.values[DomainStatColumnEnum.CONCURRENT_AP_SESSION.getColumnIndex()] = txConcurrentUserPerf.mApSession.size();
        tp.values[DomainStatColumnEnum.CONCURRENT_USER_SESSION.getColumnIndex()] = txConcurrentUserPerf.mUserSession.size();
        tp.values[DomainStatColumnEnum.VISIT_USER_HOURLY.getColumnIndex()] = txConcurrentUserPerf.mVisitUserHourly.size();
        tp.values[DomainStatColumnEnum.VISIT_USER_DAILY.getColumnIndex()] = txConcurrentUserPerf.mVisitUserDaily.size();

        // Each unique-value column takes the size of the rank collection selected by the byte code
        // passed.
        tp.values[DomainStatColumnEnum.UNIQUE_CLIENT_IP.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 3);
        tp.values[DomainStatColumnEnum.UNIQUE_URI.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 2);
        tp.values[DomainStatColumnEnum.UNIQUE_METHOD.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 4);
        tp.values[DomainStatColumnEnum.UNIQUE_AGENT.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 1);
        tp.values[DomainStatColumnEnum.UNIQUE_USER_AGENT.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 9);
        tp.values[DomainStatColumnEnum.UNIQUE_BROWSER_NAME.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 8);
        tp.values[DomainStatColumnEnum.UNIQUE_AP_SESSION.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 5);
        tp.values[DomainStatColumnEnum.UNIQUE_USER_SESSION.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 6);
        tp.values[DomainStatColumnEnum.UNIQUE_USER_ID.getColumnIndex()] = txRankCurrent.getTxRankCollectionSize((byte) 7);

    }

    //최대 30분 데이터
    public void removeExpireData(TimeInfo ti) {
        // Walks from the smallest key and stops at the first key within 1800000 of currTime. With
        // currTime 2,000,000 the cutoff is 200,000: key 150,000 is removed and key 200,000 is
        // kept.
        Long key = null;
        while (mTimePerf5Sec.size() != 0) {
            key = mTimePerf5Sec.firstKey();
            if (ti.currTime - 1800000 <= key) {
                break;
            } else {
                mTimePerf5Sec.remove(key);
            }
        }
    }
}
