/*
 * Works out which Elasticsearch index names cover a time range, where each name joins a base name
 * and a formatted date with a separator. toList steps from fromTime to toTime by one period of the
 * configured pyramid level and formats each step time into a name. It then adds the name for
 * toTime itself and keeps only the names for which ElasticSearchClient reports an existing index.
 * getIdxTotalSec supplies the step length in seconds.
 */
package com.quavilix.storage.define.data;

import com.quavilix.common.util.TimeBucketUtils;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.storage.define.TimePyramid;
import com.quavilix.storage.elasticsearch.ElasticSearchClient;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexTimeList {

    private final Logger logger = LoggerFactory.getLogger(IndexTimeList.class);

    private final String indexName;
    private final int timePyramid;
    private final long fromTime;
    private final long toTime;
    private final String split;
    private final String formatter;
    private final String timePyramidName;

    /**
     * The pyramid level is an int compared against TimePyramid values. formatter is the date
     * pattern handed to TimeUtil.getDateTime for each name.
     */
    public IndexTimeList(String split, String indexName, String timePyramidName, int TimePyramid, long fromTime, long toTime, String formatter) {
        this.split = split;
        this.indexName = indexName;
        this.timePyramidName = timePyramidName;
        this.timePyramid = TimePyramid;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.formatter = formatter;
    }

    public String[] toList(){

        long thisTime = this.fromTime;

        long firstTime = 0;
        long lastTime = 0;
        long idxTotalSec = this.getIdxTotalSec();

        // A zero bound, or the inverted range checked next, yields an empty array without
        // contacting Elasticsearch.
        if( this.fromTime == 0 || this.toTime == 0){
            return new String[] {};
        }

        if( this.fromTime > this.toTime ) {
            return new String[] {};
        }

        // The set drops duplicate names when several steps format to the same date, but it leaves
        // the order of the returned array unspecified.
        Set<String> array = new HashSet<>();

        while ( thisTime <= this.toTime ) {

            if( this.timePyramid == TimePyramid.Month.getValue() )
                firstTime = TimeBucketUtils.INSTANCE.getMinuteTimeBucket(thisTime);

            if( this.timePyramid == TimePyramid.Day.getValue() )
                firstTime = TimeBucketUtils.INSTANCE.getDayTimeBucket(thisTime);

            if( this.timePyramid == TimePyramid.Hour.getValue() )
                firstTime = TimeBucketUtils.INSTANCE.getHourTimeBucket(thisTime);

            if( this.timePyramid == TimePyramid.Minute.getValue() )
                firstTime = TimeBucketUtils.INSTANCE.getMinuteTimeBucket(thisTime);

            // The bucket end is the bucket start plus the step length minus one millisecond; for
            // Day that is 86,399,999 ms after the start.
            lastTime = firstTime + (idxTotalSec * 1000) - 1;  //60000 : 1minute

            if( firstTime < this.fromTime ) firstTime = this.fromTime;
            if( lastTime > this.toTime) lastTime = this.toTime;

            // The name uses the raw step time, not the bucket start. With split "-", base "log"
            // and a daily formatter, any step on a given day gives "log-" followed by that day's
            // date.
            String indexPattern =  String.join( split
                            , indexName
                            , TimeUtil.getDateTime(thisTime, formatter)
                    );

            if(!array.contains(indexPattern)) array.add(indexPattern);

            // Month steps advance by calendar month in the default time zone. A fixed 31 days
            // would drift, since 31 days after January 31 lands in March and skips February.
            if( this.timePyramid == TimePyramid.Month.getValue() ) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(thisTime);
                calendar.add(Calendar.MONTH, 1);
                thisTime = calendar.getTimeInMillis();
            } else {
                thisTime = thisTime + ( idxTotalSec * 1000);
            }
        }

        // Needed because steps start at an unaligned fromTime. For Hour with a range of 10:30 to
        // 12:10, steps land at 10:30 and 11:30, and 12:30 exceeds toTime, so the 12 o'clock index
        // would be missed without this name.
        String finalIndexPattern =  String.join( split
                , indexName
                , TimeUtil.getDateTime(this.toTime, formatter)
        );

        if(!array.contains(finalIndexPattern)) array.add(finalIndexPattern);

        // Checks each candidate with ElasticSearchClient.existsIndex so that callers receive only
        // the names of existing indexes.
        return array.stream()
                .filter(index -> ElasticSearchClient.existsIndex(index))
                .distinct()
                .toArray(String[]::new);
    }

    /**
     * Step length in seconds for each pyramid level: 2,678,400 for Month (31 days), 86,400 for
     * Day, 3,600 for Hour, 60 for Minute and -1 for any other value.
     */
    public long getIdxTotalSec(){

        if( this.timePyramid == TimePyramid.Month.getValue() ) return 60 * 60 * 24 * 31;
        if( this.timePyramid == TimePyramid.Day.getValue() ) return 60 * 60 * 24;
        if( this.timePyramid == TimePyramid.Hour.getValue() ) return 60 * 60;
        if( this.timePyramid == TimePyramid.Minute.getValue() ) return 60;
        return -1;

    }

}
