/*
 * Models one detection event raised by a policy rule for a site, service and domain. It is built
 * from an AgentDetection, from a StatDetection, or from a stored Elasticsearch document through
 * mapToEvent. While the event is open, hit calls advance lastHitTime and the counters,
 * isExpiredEvent and getExpireLeftSec measure idle time against Config.eventExpireTime, and
 * endEvent closes it. Per-detection-id records sit in a concurrent sorted map; adding or removing
 * them reports to EventManagerThread and EsDumpManager. The event is exported as an agent
 * prevention packet, as current and history grid rows, and as a field map whose keys match those
 * mapToEvent reads back.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.EsUtil;
import com.quavilix.common.util.NumberUtil;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.define.policy.AgentDetection;
import com.quavilix.seculogic.define.policy.StatDetection;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.manager.layer.EsDumpManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;
import org.elasticsearch.search.SearchHit;
import org.jetbrains.annotations.NotNull;

public class Event implements Comparable<Event> {
    static Logger logger = Logger.getLogger( Event.class );

    /**
     * Stays null until getId derives and caches it, unless mapToEvent restores it from a document.
     */
    public String id                = null;
    public String eventMasterId     = null;
    public boolean endEvent         = false;
    public boolean statusChanged    = false;
    public String siteName          = null;
    public String serviceName       = null;
    public String domainName        = null;
    public long   triggerTime;
    public String eventLevel;
    public long   lastHitTime;
    /**
     * -1 means the event has not ended; toHistoryXML and getMapData emit this -1 as is.
     */
    public long   endTime           = -1;
    public String endEventReason    = "";
    public int    detectionCount;
    public int    preventionCount;
    public boolean isDetection      = false;
    public boolean isPrevention     = false;
    public String detectionMessage;
    public String policyBase;
    public String policyGroup;
    public String policyType;
    public String policySetName     = null;
    public String policyRuleName;
    public String identificationType;
    public int    identificationTypeCode = 0;
    public boolean rejectTypeMessage;
    public String rejectMessage;
    public String rejectInfo;
    /**
     * -1 until a StatDetection or a stored document supplies it; it is written into the prevention
     * packet and passed to every StatDetectionId created or checked for expiry here.
     */
    public int preventionTime       = -1;
    public String confirmMessage    = "";
    public String confirmUserId     = "";
    public String confirmUserIp     = "";

    /**
     * Set only by the AgentDetection constructor; getSmsMsg uses it to choose the AI message
     * layout.
     */
    private AgentDetection agentDetection = null;

    /**
     * Keyed by detection id. The concurrent skip-list map keeps keys sorted, so the packet and log
     * list ids in key order, and it lets expireStatDetectionId remove entries while iterating over
     * them.
     */
    private Map<String, StatDetectionId> mStatDetectionId = new ConcurrentSkipListMap<>( );

    /**
     * Example: an open event on site "s1", service "web", domain "d1" without AI detection gives
     * "[occur] <level> [s1-web-d1] Set=<set> Rule=<rule> Msg=<message>"; the AI form drops the set
     * name and labels the rule as the policy id.
     */
    public String getSmsMsg( ) {
        StringBuilder sb = new StringBuilder( );
        if( endEvent ) {
            sb.append( "[clear] " );
        } else {
            sb.append( "[occur] " );
        }
        sb.append( eventLevel );
        sb.append( " [" ).append( siteName ).append( "-" ).append( serviceName ).append( "-" ).append( domainName ).append( "]" );

        if( agentDetection != null && agentDetection.isAiDetection( ) ) {
            sb.append( " AI Policy ID=" ).append( policyRuleName ).append( " Msg=" ).append( detectionMessage );
        } else {
            sb.append( " Set=" ).append( policySetName );
            sb.append( " Rule=" ).append( policyRuleName ).append( " Msg=" ).append( detectionMessage );
        }

        return sb.toString( );
    }

    public Event( ) {

    }

    /**
     * Starts with one detection, and with one prevention only when isPrevention is passed; that
     * argument only seeds preventionCount and does not set the isPrevention field. The last step
     * links the detection back to this event through ad.event.
     */
    public Event( long triggerTime, AgentDetection ad, boolean isPrevention ) {
        agentDetection      = ad;

        this.triggerTime    = triggerTime;
        lastHitTime         = triggerTime;
        detectionCount      = 1;
        eventMasterId       = ad.getEventMasterId( );

        if( isPrevention ) {
            preventionCount = 1;
        }

        policyBase          = ad.policyBase;
        policyGroup         = ad.policyGroup;
        policyType          = ad.policyType;
        policySetName       = ad.policySetName;
        policyRuleName      = ad.policyRuleName;

        siteName            = ad.siteName;
        serviceName         = ad.serviceName;
        domainName          = ad.domainName;

        eventLevel          = ad.eventLevel;
        detectionMessage    = ad.detectionMessage;

        ad.event            = this;
    }

    /**
     * detectionCount stays 0 here, unlike the agent constructor. identificationType and
     * preventionTime must be assigned before addDetection, because it builds the new
     * StatDetectionId records from them.
     */
    public Event( StatDetection sd ) {
        triggerTime         = sd.triggerTime;
        lastHitTime         = sd.triggerTime;
        isDetection         = sd.isDetection;
        isPrevention        = sd.isPrevention;
        eventMasterId       = sd.getEventMasterId( );

        policyBase          = sd.policyBase;
        policyGroup         = sd.policyGroup;
        policyType          = sd.policyType;
        policySetName       = sd.policySetName;
        policyRuleName      = sd.policyRuleName;

        eventLevel          = sd.eventLevel;
        detectionMessage    = sd.detectionMessage;
        preventionTime      = sd.preventionTime;

        rejectInfo          = sd.rejectInfo;
        rejectTypeMessage   = sd.rejectTypeMessage;

        siteName            = sd.siteName;
        serviceName         = sd.serviceName;
        domainName          = sd.domainName;

        identificationType  = sd.identificationType;
        identificationTypeCode  = sd.identificationTypeCode;

        addDetection( sd );
    }

    /**
     * Stores or replaces the record under its id without notifying EventManagerThread or
     * EsDumpManager.
     */
    public void addDetectionId( StatDetectionId sdi ) {
        mStatDetectionId.put( sdi.detectionId, sdi );
    }

    /**
     * Only ids not already in the map create records; a known id is left as it is. Notification
     * happens once per call, and only when at least one id was new, so repeated detections of
     * known ids cause no dump insert.
     */
    public void addDetection( StatDetection sd ) {

        List<StatDetectionId> newList = new ArrayList<>( );

        for( String detectionId : sd.sDetectionId ) {

            StatDetectionId sdi = mStatDetectionId.get( detectionId );

            if( sdi == null ) {
                // getId may compute and cache the event id at this point. The client IP comes from
                // this particular detection.
                sdi = new StatDetectionId( getEventMasterId( ), getId( ), detectionId, identificationType, sd.clientIp,
                        preventionTime );

                mStatDetectionId.put( detectionId, sdi );

                newList.add( sdi );
            }
        }

        if( newList.size( ) > 0 ) {
            EventManagerThread.setDetectionChanged( true );
            EsDumpManager.insertEventCurrentDetectionId( newList );
        }

    }

    /**
     * Reports the outcome as a string instead of throwing. An unknown id changes nothing; a known
     * one is removed, ended with reason "User", written to the dump, and the change flag is
     * raised.
     */
    public String deleteStatDetectionId( String detectionId ) {
        StatDetectionId sdi = mStatDetectionId.get( detectionId );

        if( sdi == null ) {
            return "Fail : Event Detection Id Not Found";
        }

        mStatDetectionId.remove( detectionId );

        sdi.end( "User" );

        EsDumpManager.endEventCurrentStatDetectionId( Arrays.asList( sdi ) );

        EventManagerThread.setDetectionChanged( true );

        return "Success";
    }

    /**
     * Returns null in two cases, when the agent's domain is not part of this event's site, service
     * and domain and when writing fails, so callers must treat null as nothing to send. The write
     * order below is the packet layout a reader has to follow.
     */
    public CommonByteArrayOutput getAgentPreventionSendPacket( Agent agent ) {

        if( !SiteManager.isContainsAgentDomain(
                siteName,
                serviceName,
                domainName,
                agent.sDomain ) ) {

            return null;
        }


        CommonByteArrayOutput cbao = new CommonByteArrayOutput( );

        try {
            cbao.writeDecimal( triggerTime );
            cbao.writeText( getEventMasterId( ) );
            cbao.writeText( policyBase );
            cbao.writeText( policyGroup );
            cbao.writeText( policyType );
            cbao.writeText( policySetName );
            cbao.writeText( policyRuleName );

            cbao.writeText( siteName );
            cbao.writeText( serviceName );
            cbao.writeText( domainName );

            cbao.writeBoolean( isPrevention );
            cbao.writeText( identificationType );
            cbao.writeByte( identificationTypeCode );
            cbao.writeDecimal( preventionTime );
            cbao.writeBoolean( rejectTypeMessage );
            cbao.writeText( rejectInfo );

            cbao.writeText( eventLevel );

            // The domain list is written as a count followed by each name.
            List<String> lDomainName = SiteManager.getDomainNameList( siteName, serviceName, domainName );
            cbao.writeDecimal( lDomainName.size( ) );
            for( String s : lDomainName ) {
                cbao.writeText( s );
            }

            // Detection ids are written as a count followed by (triggerTime, id) pairs, in the
            // map's sorted key order.
            cbao.writeDecimal( mStatDetectionId.size( ) );
            for( StatDetectionId sdi : mStatDetectionId.values( ) ) {
                cbao.writeDecimal( sdi.triggerTime );
                cbao.writeText( sdi.detectionId );
            }

        } catch( IOException e ) {
            logger.warn( e, e );
            return null;
        }

        // Logged only after the packet was built in full.
        logger.info( "Make Prevention agentId=" + agent.agentId +
                ", hostName=" + agent.hostName +
                ", eventId=" + getId( ) +
                ", policySetName=" + policySetName +
                ", policyRuleName=" + policyRuleName +
                ", isPrevention=" + isPrevention +
                ", IdentificationType=" + identificationType +
                ", preventionTime=" + preventionTime +
                ", mStatDetectionId=" + mStatDetectionId.keySet( ).toString( )  );

        return cbao;
    }

    /**
     * Removing entries during the for-each loop is allowed because the map is a
     * ConcurrentSkipListMap. Each expired record is ended with "expire" and dumped in one batch
     * call, which is made even when the list is empty. Unlike addDetection, this does not raise
     * EventManagerThread's detection-changed flag.
     */
    public void expireStatDetectionId( long currTime ) {

        List<StatDetectionId> expireList = new ArrayList<>( );

        for( Map.Entry<String, StatDetectionId> entry : mStatDetectionId.entrySet( ) ) {
            StatDetectionId sdi = entry.getValue( );

            if( sdi.isExpired( currTime, preventionTime ) ) {
                mStatDetectionId.remove( entry.getKey( ) );

                sdi.end( "expire" );
                expireList.add( sdi );
            }

        }

        EsDumpManager.endEventCurrentStatDetectionId( expireList );

    }

    /**
     * Returns the live map, so changes made by the caller alter this event's detection ids.
     */
    public Map<String, StatDetectionId> getDetectionItem( ) {
        return this.mStatDetectionId;
    }

    /**
     * Joins the eight policy and location fields and triggerTime with "-", passes the string to
     * StringUtil.getTextId, and caches the result; String.join turns null fields into "null".
     * Because the id is cached, later field changes do not change it. Two triggers of the same
     * rule on the same domain at different times get different ids but share the master id.
     */
    public String getId( ) {
        if( id == null ) {
                String s = String.join("-",
                    policyBase, policyGroup, policyType,
                    policySetName, policyRuleName,
                    siteName, serviceName, domainName,
                    String.valueOf( triggerTime ) );

            id = StringUtil.getTextId( s );
        }
        return id;
    }

    /**
     * Same as getId without triggerTime, so every occurrence of one rule on one site, service and
     * domain shares this value.
     */
    public String getEventMasterId( ) {
        if( eventMasterId == null ) {
            String s = String.join("-",
                    policyBase, policyGroup, policyType,
                    policySetName, policyRuleName,
                    siteName, serviceName, domainName );

            eventMasterId = StringUtil.getTextId( s );
        }
        return eventMasterId;
    }

    /**
     * Only moves lastHitTime to the wall clock; the counters and statusChanged are untouched.
     */
    public void hit( ) {
        lastHitTime = System.currentTimeMillis( );
    }

    /**
     * Uses the transaction's own time instead of the wall clock and raises statusChanged.
     */
    public void hit( Tx tx )  {
        statusChanged = true;

        lastHitTime = tx.time;
        detectionCount += 1;
        if( tx.isPrevention ) {
            preventionCount += 1;
        }
    }

    public void endEvent( String endReason ) {
        endTime = System.currentTimeMillis( );
        endEvent = true;
        endEventReason = endReason;
    }

    /**
     * Idle time is counted in whole minutes, truncated: with eventExpireTime 10, a last hit 9 min
     * 59 s ago gives 9, so the event is not expired yet.
     */
    public boolean isExpiredEvent( long currTime ) {
        return ( timeDiffMin( currTime ) >= Config.eventExpireTime );
    }

    /**
     * Integer division truncates toward zero, so a lastHitTime later than currTime yields 0 or
     * negative minutes.
     */
    private int timeDiffMin( long currTime ) {
        return ( int )( ( currTime - lastHitTime ) / ( 1000 * 60 ) );

    }

    /**
     * A lastHitTime of 0 gets the full window. Example: eventExpireTime 10 and 125 s since the
     * last hit gives 600 - 125 = 475 s; an overdue event is clamped to 0.
     */
    public int getExpireLeftSec( long currTime ) {
        int leftSec;

        if( lastHitTime == 0 ) {
            leftSec = ( int )( Config.eventExpireTime * 60 );
        } else {
            leftSec = ( int )( ( ( Config.eventExpireTime * 60 ) - (  ( currTime - lastHitTime ) / 1000 ) ) );
        }

        if( leftSec < 0 ) {
            leftSec = 0;
        }

        return leftSec;
    }

    /**
     * Prints the eventMasterId field as it stands, which can be null, while the event id goes
     * through getId and is always derived.
     */
    public String getEventMsg( ) {
        StringBuilder sb = new StringBuilder( );
        sb.append( "triggerTime=" ).append( TimeUtil.getZoneDateTime( triggerTime ).format( Constants.DATE_FORMAT_SECOND ) );
        sb.append( ", lastHitTime=" ).append( TimeUtil.getZoneDateTime( lastHitTime ).format( Constants.DATE_FORMAT_SECOND ) );
        sb.append( ", detectionCount=" ).append( detectionCount );
        sb.append( ", preventionCount=" ).append( preventionCount );
        sb.append( ", eventMasterId=" + eventMasterId );
        sb.append( ", eventId=" + getId( ) );
        return sb.toString( );
    }

    /**
     * Column order is fixed for the history grid, with the rule name before the set name. The
     * end-time cell holds the formatted time, or -1 for an open event.
     */
    public GridRowXML toHistoryXML( int rid ) {

        return new GridRowXML( )
                .setId( rid )
                .addCell( getEventMasterId( ) )
                .addCell( getId( ) )
                .addCell( policyBase )
                .addCell( policyGroup )
                .addCell( policyType )
                .addCell( policyRuleName )
                .addCell( policySetName )
                .addCell( siteName )
                .addCell( serviceName )
                .addCell( domainName )
                .addCell( eventLevel )
                .addCell( TimeUtil.getYYYYmmddHHmmss( triggerTime ) )
                .addCell( TimeUtil.getYYYYmmddHHmmss( lastHitTime ) )
                .addCell( ( ( endTime != -1 ) ? TimeUtil.getYYYYmmddHHmmss( endTime ) : -1 ) )
                .addCell( endEventReason )
                .addCell( detectionCount )
                .addCell( preventionCount )
                .addCell( confirmUserId )
                .addCell( confirmMessage )
                .addCell( detectionMessage );
    }

    /**
     * Shares the first 13 columns with toHistoryXML, then shows the remaining expiry time taken
     * from the current clock and preventionTime in place of end time and end reason.
     */
    public GridRowXML toCurrentXML( int rid ) {

        return new GridRowXML( )
                .setId( rid )
                .addCell( getEventMasterId( ) )
                .addCell( getId( ) )
                .addCell( policyBase )
                .addCell( policyGroup )
                .addCell( policyType )
                .addCell( policyRuleName )
                .addCell( policySetName )
                .addCell( siteName )
                .addCell( serviceName )
                .addCell( domainName )
                .addCell( eventLevel )
                .addCell( TimeUtil.getYYYYmmddHHmmss( triggerTime ) )
                .addCell( TimeUtil.getYYYYmmddHHmmss( lastHitTime ) )
                .addCell( StringUtil.getDurationSecStr( getExpireLeftSec( System.currentTimeMillis( ) ) ) )
                .addCell( preventionTime )
                .addCell( detectionCount )
                .addCell( preventionCount )
                .addCell( confirmUserId )
                .addCellStyle( confirmMessage, "" )
                .addCell( detectionMessage );
    }

    /**
     * Document stored in Elasticsearch. "timestamp" is a Date, while the other times stay raw
     * epoch milliseconds. Booleans are written as "true"/"false" strings to match
     * getBooleanFromString in mapToEvent, and the end reason and confirm fields are left out when
     * empty.
     */
    public Map<String, Object> getMapData( ) {

        Map<String, Object> map = new HashMap<>( );

        map.put( "timestamp",           new Date( triggerTime ) );
        map.put( "occurred_time",       triggerTime );
        map.put( "last_hit_time",       lastHitTime );
        map.put( "end_time",            endTime );
        map.put( "id",                  getId( ) );
        map.put( "event_master_id",     getEventMasterId( ) );
        map.put( "policy_base",         policyBase );
        map.put( "policy_group",        policyGroup );
        map.put( "policy_type",         policyType );
        map.put( "policy_set_name",     policySetName );
        map.put( "policy_rule_name",    policyRuleName );
        map.put( "site_name",           siteName );
        map.put( "service_name",        serviceName );
        map.put( "domain_name",         domainName );
        map.put( "event_level",         eventLevel );
        if( !StringUtil.isEmpty( endEventReason ) ) {
            map.put( "event_end_reason", endEventReason );
        }
        map.put( "prevention_time",     preventionTime );
        if( isDetection ) {
            map.put( "detection",         "true" );
        } else {
            map.put( "detection",         "false" );
        }
        if( isPrevention ) {
            map.put( "prevention",         "true" );
        } else {
            map.put( "prevention",         "false" );
        }
        map.put( "detection_count",     detectionCount );
        map.put( "prevention_count",    preventionCount );
        map.put( "detection_message",   detectionMessage );
        if( !StringUtil.isEmpty( confirmMessage ) ) {
            map.put( "confirm_message", confirmMessage );
        }
        if( !StringUtil.isEmpty( confirmUserId ) ) {
            map.put( "confirm_user_id", confirmUserId );
        }
        if( !StringUtil.isEmpty( confirmUserIp ) ) {
            map.put( "confirm_user_ip", confirmUserIp );
        }
        map.put( "identification_type",      identificationType );
        map.put( "identification_type_code", identificationTypeCode );

        if( rejectTypeMessage ) {
            map.put( "reject_type_message", "true" );
        } else {
            map.put( "reject_type_message", "false" );
        }

        map.put( "reject_message", rejectMessage );


        return map;
    }

    /**
     * Reads the hit's source document.
     */
    public static Event mapToEvent( SearchHit hit ) {
        Map<String, Object> mapEvent = hit.getSourceAsMap( );
        return mapToEvent( mapEvent );
    }

    /**
     * Rebuilds the fields saved by getMapData; the detection-id map and agentDetection are not
     * restored. end_time is read as an int when the parsed source holds an Integer, which a small
     * value such as -1 may come back as, and as a long otherwise.
     */
    public static Event mapToEvent( Map<String, Object> mapEvent ) {
        Event event = new Event( );

        event.triggerTime       = EsUtil.getLong( mapEvent, "occurred_time" );
        event.lastHitTime       = EsUtil.getLong( mapEvent, "last_hit_time" );

        Object obj = mapEvent.get( "end_time" );
        if( obj instanceof Integer ) {
            event.endTime = EsUtil.getInt( mapEvent, "end_time" );

        } else {
            event.endTime = EsUtil.getLong( mapEvent, "end_time" );
        }

        event.id                = EsUtil.getString( mapEvent, "id" );
        event.eventMasterId     = EsUtil.getString( mapEvent, "event_master_id");
        event.policyBase        = EsUtil.getString( mapEvent, "policy_base" );
        event.policyGroup       = EsUtil.getString( mapEvent, "policy_group");
        event.policyType        = EsUtil.getString( mapEvent, "policy_type");
        event.policySetName     = EsUtil.getString( mapEvent, "policy_set_name");
        event.policyRuleName    = EsUtil.getString( mapEvent, "policy_rule_name");
        event.siteName          = EsUtil.getString( mapEvent, "site_name" );
        event.serviceName       = EsUtil.getString( mapEvent, "service_name" );
        event.domainName        = EsUtil.getString( mapEvent, "domain_name" );
        event.eventLevel        = EsUtil.getString( mapEvent, "event_level");
        event.endEventReason    = EsUtil.getString( mapEvent, "event_end_reason");
        event.preventionTime    = EsUtil.getInt( mapEvent, "prevention_time" );
        event.isDetection       = EsUtil.getBooleanFromString( mapEvent, "detection");
        event.isPrevention      = EsUtil.getBooleanFromString( mapEvent, "prevention");
        event.detectionCount    = EsUtil.getInt( mapEvent, "detection_count" );
        event.preventionCount   = EsUtil.getInt( mapEvent, "prevention_count" );
        event.detectionMessage  = EsUtil.getString( mapEvent, "detection_message");
        event.confirmUserId     = EsUtil.getString( mapEvent, "confirm_user_id" );

        // The confirm message and IP are read only when a confirming user is stored; otherwise
        // confirmUserId is set to "" and the other two keep their "" defaults.
        if( !StringUtil.isEmpty( event.confirmUserId ) ) {
            event.confirmMessage    = EsUtil.getString( mapEvent, "confirm_message" );
            event.confirmUserIp     = EsUtil.getString( mapEvent, "confirm_user_ip" );

        } else {
            event.confirmUserId = "";
        }

        event.identificationType      = EsUtil.getString( mapEvent, "identification_type");
        event.identificationTypeCode  = EsUtil.getInt( mapEvent, "identification_type_code" );

        event.rejectTypeMessage = EsUtil.getBooleanFromString( mapEvent, "reject_type_message");
        event.rejectMessage     = EsUtil.getString( mapEvent, "reject_message");

        return event;
    }



    /**
     * Orders events by triggerTime alone, so two events with the same trigger time compare as
     * equal, which matters in sorted sets and maps.
     */
    @Override
    public int compareTo( @NotNull Event o ) {
        return NumberUtil.longCompare( triggerTime, o.triggerTime, false );
    }
}
