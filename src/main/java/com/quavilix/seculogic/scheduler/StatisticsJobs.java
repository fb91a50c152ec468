package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.PolicyDetectionManagerThread;
import com.quavilix.seculogic.manager.SecuLogicMonitorManager;
import com.quavilix.seculogic.manager.SiteManager;
import com.quavilix.seculogic.manager.layer.EsDeleteManager;

import org.apache.log4j.Logger;

/**
 * Single holder of the periodic handlers. Each timer job passes in its own TimeInfo.
 */
public class StatisticsJobs {
    
    private static Logger logger = Logger.getLogger(StatisticsJobs.class);
    
    private static StatisticsJobs instance = null;
    /**
     * Lazily creates one shared instance on the first call.
     */
    public static StatisticsJobs getInstance() {
        if( instance==null ) instance = new StatisticsJobs();
        
        return instance;
    }
    
    private StatisticsJobs() {
    }
    
    /**
     * 1초 마다 호출 실시간 데이터 생성
     */
    public void executeOneSecondly( TimeInfo timeInfo ) {
        SecuLogicMonitorManager.executeOneSecondly( timeInfo );
    }
    
    /**
     * 5 초 마다 호출 - Server Event 갱신, 만료된 Server Event 처리, 만료된 탐지 프로세스 정리
     */
    public void executeFiveSecondly( TimeInfo timeInfo ) {
        // Throwable is caught so a failure is logged instead of escaping the firing. A throw in
        // updateEvent also skips the two cleanup calls.
        try {
            EventManagerThread.updateEvent( timeInfo );
            EventManagerThread.expireEvent( timeInfo.currTime );
            
            PolicyDetectionManagerThread.removeExpireDetectionProcess( timeInfo );
        } catch( Throwable e ) {
            logger.error(e, e);
        }
    }
    
    /**
     * timeInfo 1분 마다 호출 - SiteManager 분 단위 처리
     */
    public void executeTimerMinutely( TimeInfo timeInfo ) {
        try {
            SiteManager.executeTimerMinutely(timeInfo);
        } catch( Throwable e ) {
            logger.error(e, e);
        }
    }
    
    /**
     * timeInfo 5분 마다 호출 - 현재 처리 없음
     */
    public void executeTimerFiveMinutely( TimeInfo timeInfo ) {
    }
    
    /**
     * timeInfo 1시간 마다 호출 - SiteManager 시간 단위 처리
     */
    public void executeTimerHourly( TimeInfo timeInfo ) {
        // Not wrapped, so an exception propagates to the calling job.
        SiteManager.executeTimerHourly(timeInfo);
    }
    
    /**
     * timeInfo 매시 1분에 호출 - 현재 처리 없음
     */
    public void executeTimerHourMinly( TimeInfo timeInfo ) {
    }
    
    /**
     * timeInfo 하루 1번 호출 - SiteManager 일 단위 처리, 만료 데이터 삭제
     */
    public void executeTimerDaily( TimeInfo timeInfo ) {
        // If this throws, deleteExpireData() does not run that day.
        SiteManager.executeTimerDaily(timeInfo);
        EsDeleteManager.deleteExpireData();
    }
      
}
