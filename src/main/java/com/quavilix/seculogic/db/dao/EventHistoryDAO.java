/*
 * Reads EVENT_HISTORY rows from Derby for a time window and shapes them for display. filterquery
 * buckets trigger times under formatted keys and adds placeholders for missing buckets; selectAll
 * groups rows by day into 24 hourly counters; query returns full Event rows. BETWEEN includes both
 * bounds. Database errors are logged, not thrown, and each method goes on with whatever rows it
 * collected, which may be none.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.servlet.model.mapper.event.EventHourly;
import com.quavilix.servlet.model.mapper.event.EventOccur;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class EventHistoryDAO {
    static Logger logger = Logger.getLogger(EventHistoryDAO.class);

    /**
     * Each row's key is its trigger time formatted with the pattern timeId, followed by timeV.
     * Keys for n from 0 to timeCnt-1 (getNumberSuffix(n) plus timeV) that got no rows receive a
     * single "NORMAL" entry. A placeholder only lines up with a real bucket when
     * getNumberSuffix(n) gives the same text that timeId's format produces.
     */
    public static List<EventOccur> filterquery(long fromTm, long toTm, String timeId, int timeCnt, String timeV) {

        String sqlText = " SELECT TRIGGER_TIME,\n" +
                "       EVENT_LEVEL\n" +
                "FROM   EVENT_HISTORY\n" +
                "WHERE  TRIGGER_TIME BETWEEN ? AND ? ORDER BY TRIGGER_TIME ASC";

        List<EventOccur> al = new ArrayList<>();


        try (Connection conn = DerbyUtil.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sqlText)) {

            pstmt.setTimestamp(1, new Timestamp(fromTm));
            pstmt.setTimestamp(2, new Timestamp(toTm));

            try (ResultSet rs = pstmt.executeQuery()) {
                while(rs.next()) {
                    long trTime = rs.getTimestamp(1).getTime();
                    // TRIGGER_TIME cannot be null here, because a NULL value never satisfies
                    // BETWEEN.
                    al.add(new EventOccur(TimeUtil.getDateTime(trTime, timeId)+timeV, trTime, rs.getString(2)));
                }
            }
        } catch (Throwable e) {
            // After an error the rows read so far are kept, and the bucket filling below still
            // runs.
            logger.error(e, e);
        }

        // groupingBy keeps each key's entries in the order they were read, which is ascending
        // trigger time.
        Map<String, List<EventOccur>> r = al.stream().collect(Collectors.groupingBy(EventOccur::getId));


        IntStream.range(0, timeCnt)
                .mapToObj(n-> StringUtil.getNumberSuffix(n)+timeV)
                .filter(k-> !r.containsKey(k))
                .forEach(k->r.put(k, Arrays.asList(new EventOccur(k,0L,"NORMAL"))));


        // Each key's level is set once for every entry whose isEmpty() is false, so the last such
        // entry in time order wins. The output order follows the map's iteration order, not time.
        return r.keySet().stream().map(k-> {
            EventOccur es = new EventOccur(k);
            r.get(k).stream()
                    .filter(e -> !e.isEmpty())
                    .forEach(e-> es.setLevel(e.getLevel()));
            return es;
        }).collect(Collectors.toList());
    }


    /**
     * Groups trigger times by "yyyy/MM/dd" day. Each day gets 24 slots keyed by
     * getNumberSuffix(0..23), and a row adds one to the slot whose key equals its "HH" hour. Days
     * with no rows do not appear in the result. Only SQLException is caught here.
     */
    public static List<EventHourly> selectAll(long fromDate, long toDate){
        String sqlText = "SELECT TRIGGER_TIME FROM EVENT_HISTORY WHERE TRIGGER_TIME BETWEEN ? AND ? ORDER BY TRIGGER_TIME DESC";
        List<EventHourly> eventList = new ArrayList<EventHourly>();

        try (
                Connection conn = DerbyUtil.getConnection();
                PreparedStatement pstmt = conn.prepareStatement(sqlText)
        ) {
            pstmt.setTimestamp(1, new Timestamp(fromDate));
            pstmt.setTimestamp(2, new Timestamp(toDate));

            try(ResultSet rs = pstmt.executeQuery()) {

                while (rs.next()) {
                    long trTime = rs.getTimestamp(1).getTime();
                    eventList.add( new EventHourly(TimeUtil.getDateTime(trTime, "yyyy/MM/dd"),trTime));
                }
            }

        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }


        Map<String, List<EventHourly>> r = eventList.stream().collect(Collectors.groupingBy(EventHourly::getId));


        return r.keySet().stream().map(day-> {
            EventHourly ev = new EventHourly(day);

            ev.hourList = IntStream.range(0, 24)
                    .mapToObj(pos-> new EventHourly(StringUtil.getNumberSuffix(pos),0L))
                    .collect(Collectors.toMap(EventHourly::getId, v->v));


            // A trigger at 09:15 formats to "09" and is counted only if some slot key is exactly
            // "09". A row whose hour matches no key is dropped, not counted.
            r.get(day).stream()
                    .filter(e -> ev.hourList.containsKey(TimeUtil.getDateTime(e.getTriggerTime(), "HH")))
                    .forEach(e-> ev.hourList.get(TimeUtil.getDateTime(e.getTriggerTime(), "HH")).patternCnt += 1L);

            return ev;
        }).collect(Collectors.toList());

    }


    /**
     * Rows come back ordered by policy base, group, type, set name, rule name and then trigger
     * time. The field reads below must follow the SELECT column order exactly, because their
     * position comes from ++pos.
     */
    public static List<Event> query(long fromDate, long toDate) {
        String sqlText = "SELECT POLICY_BASE\n" +
                "      ,POLICY_GROUP\n" +
                "      ,POLICY_TYPE\n" +
                "      ,POLICY_SET_NAME\n" +
                "      ,POLICY_RULE_NAME\n" +
                "      ,SITE_NAME\n" +
                "      ,SERVICE_NAME\n" +
                "      ,DOMAIN_NAME\n" +
                "      ,TRIGGER_TIME\n" +
                "      ,EVENT_LEVEL\n" +
                "      ,LAST_HIT_TIME\n" +
                "      ,END_TIME\n" +
                "      ,DETECTION_COUNT\n" +
                "      ,PREVENTION_COUNT\n" +
                "      ,DETECTION_MESSAGE\n" +
                "      ,CONFIRM_MESSAGE\n" +
                "      ,CONFIRM_USER_ID\n" +
                "      ,CONFIRM_USER_IP\n" +
                "FROM   EVENT_HISTORY \n" +
                "WHERE  TRIGGER_TIME BETWEEN ? AND ? \n" +
                "ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME,TRIGGER_TIME";

        Event event;

        List<Event> al = new ArrayList<>();

        try (Connection conn = DerbyUtil.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sqlText)) {

            pstmt.setTimestamp(1, new Timestamp(fromDate));
            pstmt.setTimestamp(2, new Timestamp(toDate));

            try (ResultSet rs = pstmt.executeQuery()) {
                int pos = 0;

                while(rs.next()) {
                    // pos is reset for each row, so the first ++pos reads column 1.
                    pos = 0;

                    event = new Event();
                    event.policyBase = rs.getString(++pos);
                    event.policyGroup = rs.getString(++pos);
                    event.policyType = rs.getString(++pos);
                    event.policySetName = rs.getString(++pos);
                    event.policyRuleName = rs.getString(++pos);
                    event.siteName = rs.getString(++pos);
                    event.serviceName = rs.getString(++pos);
                    event.domainName = rs.getString(++pos);
                    event.triggerTime = rs.getTimestamp(++pos).getTime();
                    event.eventLevel = rs.getString(++pos);
                    // A NULL LAST_HIT_TIME or END_TIME leaves that field at its default value.
                    Timestamp lastHit = rs.getTimestamp(++pos);
                    if (lastHit != null) event.lastHitTime = lastHit.getTime();
                    Timestamp endTs = rs.getTimestamp(++pos);
                    if (endTs != null) event.endTime = endTs.getTime();
                    // getInt returns 0 for a NULL count.
                    event.detectionCount = rs.getInt(++pos);
                    event.preventionCount = rs.getInt(++pos);
                    event.detectionMessage = rs.getString(++pos);
                    event.confirmMessage = rs.getString(++pos);
                    event.confirmUserId = rs.getString(++pos);
                    event.confirmUserIp = rs.getString(++pos);

                    al.add(event);

                }
            }
        } catch (Throwable e) {
            // On failure the events read so far are still returned.
            logger.error(e, e);
        }

        return al;
    }
}
