/*
 * Quartz job, run every 10 seconds by StatisticsScheduler, that first stops policies whose AI
 * agent workers no longer run, then turns recent AI detection hits into server events. Each run
 * updates the shared static TimeInfo and skips everything when preUpdate() returns true. For each
 * qualifying policy, an Elasticsearch aggregation over the timeInfo window yields detection ids,
 * and a non-empty set becomes one StatDetection passed to EventManagerThread.
 */
package com.quavilix.seculogic.scheduler;

import com.quavilix.seculogic.db.dao.AiAgentEsDAO;
import com.quavilix.seculogic.db.dao.AiPolicyEsDAO;
import com.quavilix.seculogic.define.filter.TxAiDetectionFilter;
import com.quavilix.seculogic.define.policy.StatDetection;
import com.quavilix.seculogic.entity.AiAgentWorker;
import com.quavilix.seculogic.entity.AiPolicy;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.layer.EsSearchManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AiCheckJobs implements Job {

    static Logger logger = Logger.getLogger(AiCheckJobs.class);
    /**
     * Static because Quartz builds a new job instance for each firing, so this shared object is
     * what keeps the time window between runs.
     */
    static TimeInfo timeInfo = new TimeInfo();

    public AiCheckJobs() {
    }

 
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        if( timeInfo.preUpdate() ) return;
        
        // ai working
        checkAiAgent();
        
        // ai detection check
        checkAiDetection();       
    }

    private void checkAiDetection() {
        List<AiPolicy> lAiPolicy = AiPolicyEsDAO.getAiPolicyList();
        for( AiPolicy ap : lAiPolicy ) {
            // A policy is checked only if detectionEnable is set, status is "running", job is
            // "evaluate" and detectionEnable is "enable"; the null test comes first so the later
            // equals call cannot throw.
            if( ap.detectionEnable == null ) continue;
            if( ap.status.equals("running")==false ) continue;
            if( ap.job.equals("evaluate")==false ) continue;
            if( ap.detectionEnable.equals("enable") ==false) continue;
            checkAiDetection(ap);
        }
    }
    
    private void checkAiDetection( AiPolicy ap ) {
        // The query window is bounded by timeInfo.prevTime and timeInfo.currTime.
        TxAiDetectionFilter filter = new TxAiDetectionFilter( ap, timeInfo.prevTime, timeInfo.currTime );
        Aggregations agg = EsSearchManager.getAiDetectionIds( filter );
        if (agg == null) return;        
        
        // The aggregation is named after the policy's prevention type; without a name there is
        // nothing to read, so the policy is skipped.
        String preventionType = ap.getPreventTypeAggName();
        if(preventionType==null) return;
        
        ParsedStringTerms trems = agg.get(preventionType);
        // A set, so a bucket key that appears twice is counted once.
        Set<String> sDetectionId = new HashSet<String>();
        for (Terms.Bucket bucket : trems.getBuckets()) {
            String id = bucket.getKeyAsString();
            sDetectionId.add(id);
        }
        
        if( sDetectionId.size() > 0 ) {
            StatDetection sd = new StatDetection( sDetectionId ); 
            sd.policyGroup = "TextCNN";
            sd.policyBase = "AI";
            sd.policySetName = "-";
            sd.policyType = ap.preventionType;
            sd.policyRuleName = ap.policyId;
            sd.siteName = ap.site;
            sd.serviceName = ap.service;
            sd.domainName = ap.domainName;
            sd.eventLevel = ap.eventLevel;
            // Each flag is true only when its string is exactly "enable"; any other value, such as
            // "disable", gives false.
            sd.isPrevention = ap.preventionEnable.equals("enable")? true: false;
            sd.isDetection = ap.detectionEnable.equals("enable")? true: false;
            sd.isNotification = ap.notificationEnable.equals("enable")? true: false;
            sd.identificationType = ap.preventionType;
            sd.identificationTypeCode = ap.getIdentificationType();
            sd.rejectTypeMessage = ap.isRejectTypeMessage();
            sd.rejectUri = ap.rejectUri;
            sd.preventionTime = ap.preventionTime;
            // A score of 0.9, for example, gives "ai_score=0.9, prevent_type=" followed by the
            // policy's prevention type.
            sd.detectionMessage = "ai_score="+ap.aiDetectionScore + ", prevent_type=" + ap.preventionType;
            sd.rejectInfo = ap.getRejectInfo();
            sd.clientIp = "Unknown";
            
            EventManagerThread.occurredServerEvent(sd);
        }
        
    }
    
    private void checkAiAgent() {
        List<AiAgentWorker> lAiAgentWorker = AiAgentEsDAO.getAiAgentWorkerList( null, "running" );
        for( AiAgentWorker w : lAiAgentWorker ) {
            // Workers are fetched with the "running" argument, and only those whose isRunning() is
            // false are stopped.
            if( !w.isRunning() ) {
                stopAiAgentWorker(w);
            }
        }
    }
    
    private void stopAiAgentWorker(AiAgentWorker w) {
        // The worker is stopped first; its policy is then loaded using the worker's taskName as
        // the document id, marked "stop" and saved back with its esMap.
        AiAgentEsDAO.aiAgentWorkerControl( "stop", w.docId );

        AiPolicy aiPolicy = AiPolicyEsDAO.getAiPolicyByDocId( w.taskName );
        aiPolicy.setField( "status", "stop" );
        logger.info("AiPolicyControl policyId=" + w.docId + ", status=" + "stop");
        AiPolicyEsDAO.editAiPolicyBase( aiPolicy.policyId, aiPolicy.esMap );        
    }
    
    
}
