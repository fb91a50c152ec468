/*
 * Turns per-domain lists of TimePerf2 samples into time-ordered rows, with gaps filled by
 * MetricFiller over the filter's start and end time. With timeGubun 3 the raw samples feed a
 * minute-step filler. Any other value first merges the samples into hour buckets, averages each
 * bucket, then feeds an hour-step filler. Each domain list is handled on its own, and the
 * resulting rows are concatenated.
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

public class StatMetricRowMapper {
    private final Logger logger = LoggerFactory.getLogger(StatMetricRowMapper.class);

    private final String[] itemSelect;
    private final Map<String, ColumnInfo> itemMapper;
    private final TxFilter itemfilter;

    public StatMetricRowMapper(String[] itemSelect, Map<String, ColumnInfo> itemMapper, TxFilter itemfilter) {
        this.itemSelect = itemSelect;
        this.itemMapper = itemMapper;
        this.itemfilter = itemfilter;
    }

    public List<List<String>> mapRow(Map<String, List<TimePerf2>> result) {
        switch (itemfilter.timeGubun) {
            case 3:
                return result.values().stream()
                        .flatMap(dataSet -> {
                            // The first sample seeds the filler; for an empty list this is null.
                            TimePerf2 first = Iterables.getFirst(dataSet, null);

                            // 1분 단위로 채움
                            MetricFiller timeMetricFiller = new MetricFiller(first, 60000L,
                                    itemfilter.startTime, itemfilter.endTime);

                            dataSet.stream().forEach(timeMetricFiller::add);
                            timeMetricFiller.fill();
                            return
                                    Arrays.stream(timeMetricFiller.getMetrics()).sorted(this::timeSort);
                        })
                        .map(this::create).collect(Collectors.toList());
            default:
                return result.values().stream()
                        .flatMap(dataSet -> {

                            // A ConcurrentSkipListMap keeps the hour keys sorted, so buckets reach
                            // the filler in ascending key order.
                            Map<Long, TimePerf2> src = new ConcurrentSkipListMap<>();
                            dataSet.stream().forEach(timeData -> {
                                merge(timeData, src);
                            });


                            TimePerf2 first = Iterables.getFirst(dataSet, null);

                            // 1시간 단위로 채움
                            MetricFiller timeMetricFiller = new MetricFiller(first, 3600000L,
                                    itemfilter.startTime, itemfilter.endTime);


                            src.values().stream().map(timePerf -> {
                                // Called once per merged bucket, after all of its samples have
                                // been added and before filling.
                                timePerf.calcAvg();
                                return timePerf;
                            }).forEach(timeMetricFiller::add);

                            timeMetricFiller.fill();
                            return
                                    Arrays.stream(timeMetricFiller.getMetrics()).sorted(this::timeSort);


                        })
                        .map(this::create).collect(Collectors.toList());
        }

    }


    /**
     * Accumulates one sample into the bucket keyed by TimeBucketUtils.getHourTimeBucket of its
     * collect time.
     */
    private void merge(TimePerf2 timeData, Map<Long, TimePerf2> src) {
        long hour = TimeBucketUtils.INSTANCE.getHourTimeBucket(timeData.getCollectTime());
        // Read before the put below, so a sample that opens a bucket is only copied in and is not
        // also added a second time.
        Optional<TimePerf2> dataMap = Optional.ofNullable(src.get(hour));

        if (!dataMap.isPresent()) {
            // A new bucket takes the hour key as its time and copies only the
            // STAT_COLUMN_INFO_ARRAY2 columns of the sample.
            TimePerf2 data = new TimePerf2(timeData.getName(), DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, "DomainHourMetric",
                    hour);
            DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2.stream().forEach(columnInfo -> {
                data.values[columnInfo.columnIndex] = timeData.values[columnInfo.columnIndex];
            });
            src.put(hour, data);
        }

        dataMap.ifPresent(input -> {
            // A later sample in the same bucket is copied into a scratch TimePerf2 and added onto
            // the existing bucket through add with -1L and false.
            TimePerf2 add = new TimePerf2(timeData.getName(), DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2, "DomainHourMetric");
            DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2.stream().forEach(columnInfo -> {
                add.values[columnInfo.columnIndex] = timeData.values[columnInfo.columnIndex];
            });
            input.add(add.values, -1L, false);
        });


    }

    /**
     * Orders by collect time through NumberUtil.longCompare, passing the flag false.
     */
    private int timeSort(TimePerf2 d1, TimePerf2 d2) {
        return NumberUtil.longCompare(d1.getCollectTime(), d2.getCollectTime(), false);
    }


    private List<String> create(TimePerf2 metric) {
        String domainName = metric.name;
        try {
            // Columns are three blanks, the domain name twice, the collect time, then one value
            // per selected column.
            List<String> row = new ArrayList<>(Arrays.asList("", "", "", domainName, domainName, String.valueOf(metric.getCollectTime())));

            for (String colName : itemSelect) {
                float val = metric.values[itemMapper.get(colName).columnIndex];
                row.add(String.valueOf(val));
            }
            return row;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return null;
        }

    }
}
