/*
 * Tracks tick boundaries for a periodic loop. preUpdate takes the current time and its day, hour
 * and minute strings, and the changed methods compare them with the previous tick. Before taking
 * new values, preUpdate moves the last tick's current values into the previous ones through
 * postUpdate, except on the first call, so the two sets describe consecutive ticks.
 */
package com.quavilix.seculogic.entity;

import com.quavilix.common.util.TimeUtil;

import java.time.ZonedDateTime;
import java.util.Date;

import org.apache.log4j.Logger;

public class TimeInfo {
    static Logger logger = Logger.getLogger( TimeInfo.class );

    public boolean isFirst      = true;

    public String  prevDay      = null;

    public String  currDay      = null;

    public String  prevHour     = null;

    public String  currHour     = null;

    public String  prevMinute   = null;

    public String  currMinute   = null;

    public long    prevTime     = System.currentTimeMillis( );

    public long    currTime     = System.currentTimeMillis( );

    public Date    date         = null;

    public TimeInfo( ) {
    }

    /**
     * Returns true only on the very first call and false after that. On that first call the
     * previous values are set equal to the current ones, so every changed method returns false for
     * the first tick.
     */
    public boolean preUpdate( ) {

        if( prevDay != null ) {
            postUpdate( );
        }

        currTime    = System.currentTimeMillis( );
        date        = new Date( currTime );
        ZonedDateTime currentZone = TimeUtil.getZoneDateTime( currTime );
        currDay     = Constants.DATE_FORMAT_DATE0.format( currentZone );
        currHour    = Constants.DATE_FORMAT_HH.format( currentZone );
        currMinute  = Constants.DATE_FORMAT_MM.format( currentZone );

        if( prevDay == null ) {
            prevDay = currDay;
            prevHour= currHour;
            prevMinute = currMinute;
            prevTime = currTime;
        }

        if( isFirst ) {
            isFirst = false;
            return true;

        } else {
            return isFirst;
        }
    }

    public void postUpdate( ) {
        prevDay     = currDay;
        prevHour    = currHour;
        prevMinute  = currMinute;
        prevTime    = currTime;
    }

    public String getTimeString( ) {
        return TimeUtil.getYYYYmmddHHmmss( prevTime ) + " ~ " + TimeUtil.getYYYYmmddHHmmss( currTime );
    }

    /**
     * Unlike the other changed methods, this one does not advance prevTime, so it keeps returning
     * true until the next preUpdate.
     */
    public boolean changedFiveSecondly( ) {
        if( ( currTime - prevTime ) >= Constants.SNAP_REALTIME_INTERVAL5 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates prevMinute on a change, so a second call within the same tick returns false. The
     * same holds for changedHourly and changedDaily.
     */
    public boolean changedMinutely( ) {
        if( !currMinute.equals( prevMinute ) ) {
            prevMinute = currMinute;
            return true;
        }
        return false;
    }

    public boolean changedHourly( ) {
        if( !currHour.equals( prevHour ) ) {
            prevHour = currHour;
            return true;
        }
        return false;
    }

    public boolean changedDaily( ) {
        if( !currDay.equals( prevDay ) ) {
            prevDay = currDay;
            return true;
        }
        return false;
    }

    /**
     * 3600000 ms is one hour before the current tick.
     */
    public long getOnePreviousHour( ) {
        return currTime - 3600000;
    }

    /**
     * isFirst is not copied, so the copy starts with it true and its first preUpdate returns true.
     * The Date object is shared with the original rather than duplicated.
     */
    @Override
    public TimeInfo clone( ) {
        TimeInfo ti = new TimeInfo( );

        ti.prevDay = prevDay;
        ti.currDay = currDay;
        ti.prevHour = prevHour;
        ti.currHour = currHour;
        ti.prevMinute = prevMinute;
        ti.currMinute = currMinute;
        ti.prevTime = prevTime;
        ti.currTime = currTime;
        ti.date = date;

        return ti;
    }
}
