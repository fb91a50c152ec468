/*
 * Turns per-name lists of TimePerf2 samples into string rows for a grid or chart. mapRow takes the
 * bucket size from the filter's timeGubun and gives each list its own MetricFiller, bounded by the
 * filter's start and end time. It calls fill, sorts the filler's metrics by collect time and
 * passes each one to create. On the hourly path, merge first folds samples from the same hour into
 * one TimePerf2, held in a sorted map. The three constructor values are read on every call and
 * never changed.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.quavilix.common.util.NumberUtil;
import com.quavilix.common.util.TimeBucketUtils;
import com.quavilix.seculogic.define.filter.TxFilter;
import com.quavilix.seculogic.define.metric.MetricFiller;
import com.quavilix.seculogic.define.stat.perf.stat.TimePerf2;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxStatMetricRowMapper {


    private final Logger logger =  LoggerFactory.getLogger(TxStatMetricRowMapper.class);

    /**
     * Column names to output, in order; each is looked up in itemMapper for its value index.
     */
    private final String[] itemSelect;
    private final Map<String, ColumnInfo> itemMapper;
    private final TxFilter itemfilter;

    public TxStatMetricRowMapper(String[] itemSelect, Map<String, ColumnInfo> itemMapper, TxFilter itemfilter){
        this.itemSelect = itemSelect;
        this.itemMapper = itemMapper;
        this.itemfilter = itemfilter;
    }


    /**
     * Each map entry is handled on its own and the results are concatenated in map iteration
     * order, so the rows of one name stay together, sorted by time.
     */
    public List<List<String>> mapRow(Map<String, List<TimePerf2>> result) {
        List<List<String>> valueSet = null;
        // The default label comes first but covers every timeGubun other than 3; only 3 selects
        // the minute path.
        switch (itemfilter.timeGubun) {
            default:
                // hourly buckets: merge the raw data per hour before filling
                valueSet = result.values().stream().flatMap(dataSet -> {
                    // Guava returns null for an empty list, so the filler then receives null as
                    // its first sample.
                    TimePerf2 first = Iterables.getFirst(dataSet,null);
                    // 3600000 ms is one hour, the step given to the filler.
                    MetricFiller timeMetricFiller = new MetricFiller(first, 3600000L, itemfilter.startTime, itemfilter.endTime);
                    // A skip list map keeps the hour keys in ascending order, so the buckets reach
                    // the filler oldest first.
                    Map<Long, TimePerf2> src = new ConcurrentSkipListMap<>();
                    dataSet.stream().forEach(timeData -> merge(timeData, src));
                    src.values().stream().map(timePerf2 -> {
                        // calcAvg runs once per hour bucket, after all of its samples have been
                        // merged.
                        timePerf2.calcAvg();
                        return timePerf2;
                    }).forEach(timeMetricFiller::add);
                    timeMetricFiller.fill();
                    return Arrays.stream(timeMetricFiller.getMetrics()).sorted(this::timeSort);
                }).map(this::create).collect(Collectors.toList());

                break;
            case 3:
                // minute buckets: the raw data is filled as is
                valueSet = result.values().stream().flatMap(dataSet -> {
                    TimePerf2 first = Iterables.getFirst(dataSet,null);
                    // 60000 ms is one minute; here the samples go to the filler without merging or
                    // calcAvg.
                    MetricFiller timeMetricFiller = new MetricFiller(first, 60000L, itemfilter.startTime, itemfilter.endTime);
                    dataSet.stream().forEach(timeMetricFiller::add);
                    timeMetricFiller.fill();
                    return Arrays.stream(timeMetricFiller.getMetrics()).sorted(this::timeSort);
                }).map(this::create).collect(Collectors.toList());
                break;
        }

        return valueSet;
    }

    /**
     * The first sample of an hour creates a TimePerf2 keyed by that hour bucket, and later samples
     * of the same hour are added into it. Only columns in STAT_COLUMN_INFO_ARRAY2 are copied.
     * Example: three samples in one hour bucket leave one map entry, built from the first sample
     * and given the other two through add.
     */
    private void merge(TimePerf2 timeData, Map<Long, TimePerf2> src) {
        long hour = TimeBucketUtils.INSTANCE.getHourTimeBucket(timeData.getCollectTime());
        // The lookup is taken before the put below, so a newly created bucket does not also reach
        // ifPresent; taken after the put, it would add the first sample twice.
        Optional<TimePerf2> dataMap = Optional.ofNullable(src.get(hour));
        if (!dataMap.isPresent()) {
            TimePerf2 data = new TimePerf2(timeData.getName(),DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, "DomainHourMetric",hour);
            DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2.stream().forEach(
                    (ColumnInfo columnInfo)-> data.values[columnInfo.columnIndex]= timeData.values[columnInfo.columnIndex]
            );;
            src.put(hour, data);
        }

        dataMap.ifPresent(
                input-> {
                    TimePerf2 add = new TimePerf2(timeData.getName(), DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, "DomainHourMetric");
                    DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2.stream().forEach(
                            (ColumnInfo columnInfo)-> add.values[columnInfo.columnIndex]= timeData.values[columnInfo.columnIndex]
                    );
                    input.add(add.values, -1L,false);
                }
        );
    }

    private int timeSort(TimePerf2 d1, TimePerf2 d2) {
        return NumberUtil.longCompare(d1.getCollectTime(), d2.getCollectTime(), false);
    }

    // row: three empty columns, name, tooltip, collectTime, then the selected values
    private List<String> create(TimePerf2 metric) {
        String domainName = metric.name;

        try {
            List<String> row = new ArrayList<>(Arrays.asList("","","", domainName, domainName , String.valueOf(metric.getCollectTime())));

            // One cell per selected column, in itemSelect order, so two selected names give an
            // eight-cell row; a value of 12.5f is written as "12.5".
            for(String colName :itemSelect) {
                float val =  metric.values[itemMapper.get(colName).columnIndex];
                row.add(String.valueOf(val));
            }

            return row;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }
}
