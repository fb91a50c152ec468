/*
 * Tracks open events in memory, keyed by event master id, in the static map tmEvent. Transactions
 * carrying agent detections are queued by other threads through addDetectionTx; the thread drains
 * them once a second and opens or hits events. Server-side detections open events directly. Events
 * are also confirmed, ended by users, ended when expired and mirrored to Elasticsearch. Whenever
 * an event ends, every agent is flagged, and sendStatDetectionToAgent later builds a fresh
 * prevention packet for each flagged agent.
 */
package com.quavilix.seculogic.manager;

import com.dallelor.format.xml.DallelorGridXML;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.ThreadUtil;
import com.quavilix.seculogic.MainServer;
import com.quavilix.seculogic.agent.AgentSendPacket;
import com.quavilix.seculogic.db.dao.EventDAO;
import com.quavilix.seculogic.define.policy.AgentDetection;
import com.quavilix.seculogic.define.policy.StatDetection;
import com.quavilix.seculogic.define.policy.StatDetectionId;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.Agent;
import com.quavilix.seculogic.entity.Event;
import com.quavilix.seculogic.entity.TimeInfo;
import com.quavilix.seculogic.manager.layer.EsDumpManager;
import com.quavilix.seculogic.thread.AgentPacketSendThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class EventManagerThread extends Thread {
    static Logger logger = Logger.getLogger(EventManagerThread.class);
    static String THREAD_NAME = "EventManagerThread";
    private volatile boolean keepGoing = true;
    private static int cnt = 0;
    /**
     * Unbounded and lock-free, so producers never block. Items added before the thread starts wait
     * here until run begins draining.
     */
    private static final Queue<Tx> txQueue = new ConcurrentLinkedQueue<>();
    /**
     * Open events only. An event leaves this map the moment endEvent removes it.
     */
    private static Map<String , Event> tmEvent = new ConcurrentHashMap<>();

    public EventManagerThread() {
        setName(THREAD_NAME);
    }

    public static void addDetectionTx(Tx tx){
        txQueue.add(tx);
    }

    public static List<Event> findAll(){
        return new ArrayList<>(tmEvent.values());
    }

    @Override
    public void run() {
        // Events already stored in the database are loaded, and any that are already expired are
        // ended, before the first transaction is processed.
        loadCurrentEvent();
        while (keepGoing) {
            ThreadUtil.sleep(1000L);
            if (txQueue.isEmpty()){
                continue;
            }
            List<Tx> lTx =new ArrayList<>();
            // Drains everything queued at this point into one batch. Items added while draining
            // join the same batch.
            while(!txQueue.isEmpty()){
                lTx.add(txQueue.poll());
            }
            processTx(lTx);
        }
    }
    public static Optional<Event> find(String eventMasterId){
        return Optional.ofNullable(tmEvent.get(eventMasterId));
    }
    private static void loadCurrentEvent() {
        List<Event> lEvent = EventDAO.getEventList();
        for(Event ev : lEvent) {
            tmEvent.put(ev.getEventMasterId(), ev);
        }
        expireEvent(System.currentTimeMillis());
    }
    public static void occurredServerEvent(StatDetection sd){
        final String eventMasterId = sd.getEventMasterId();
        Event event = tmEvent.get(eventMasterId);
        if(event == null){
            logger.info("Occurred ServerEvent eventMasterId=" + eventMasterId + ", msg=" + sd.detectionMessage);
            event = new Event(sd);
            tmEvent.put(eventMasterId, event);
            EsDumpManager.insertEventCurrent(event);
            // A new server event is sent for notification only when the detection asks for it; it
            // is always stored and indexed.
            if(sd.isNotification)
                MainServer.eventSendThread.addEvent(event);
        }else{
            event.addDetection(sd);
        }
    }

    /**
     * Empty detectionId means an event-level detection: it hits the open event or creates, indexes
     * and sends a new one. A non-empty id only counts hits on an event that is already open. With
     * no open event such a tx is dropped.
     */
    public static void processTx(List<Tx> lTx){
        final List<Event> lEvent = new ArrayList<>();
        for(Tx tx : lTx){
            if(tx.agentDetection != null){
                final AgentDetection agentDetection = tx.agentDetection ;
                final String eventMasterId = agentDetection.getEventMasterId();
                final String detectionId = agentDetection.detectionId;
                Event event = tmEvent.get(eventMasterId);
                if(StringUtil.isEmpty(detectionId)){
                    if (event != null){

                        event.hit(tx);
                    }else{
                        event = new Event(tx.time,agentDetection,tx.isPrevention);
                        tmEvent.put(eventMasterId, event);
                        EsDumpManager.insertEventCurrent(event);
                        MainServer.eventSendThread.addEvent(event);
                        lEvent.add(event);
                    }
                }else{
                    if (event != null){
                        event.hit(tx);
                        hit(eventMasterId,detectionId,tx.isPrevention);
                    }
                }
            }
        }
    }

    public void stopAll(){
        keepGoing = false;
        interrupt();
    }
    /**
     * Returns silently if the event or its detection item is gone.
     */
    public static void hit(String eventMasterId,String detectionId,boolean isPrevention){
        Event event = tmEvent.get(eventMasterId);
        if(event == null){
            return;
        }
        StatDetectionId item = event.getDetectionItem().get(detectionId);
        if(item == null){
            return;
        }
        item.hit(isPrevention);
    }
    public static void updateEvent(String eventMasterId,String confirmUserId,String confirmMessage,String confirmUserIp){
        Event ev = tmEvent.get(eventMasterId);
        if(ev == null){
            return;
        }
        ev.confirmUserId = confirmUserId;
        ev.confirmMessage = confirmMessage;
        ev.confirmUserIp = confirmUserIp;
        EsDumpManager.updateEventCurrent(Arrays.asList(ev));
    }
    public static void endEvent(String eventMasterId,String confirmUserId,String confirmMessage,String confirmUserIp,String reason){

        // Removing first means that, of several concurrent callers for the same id, only the one
        // that gets the Event back ends and reports it.
        Event ev = tmEvent.remove(eventMasterId);
        if(ev == null){
            return;
        }
        ev.confirmUserId = confirmUserId;
        ev.confirmMessage = confirmMessage;
        ev.confirmUserIp = confirmUserIp;
        logger.info ("End Event eventMasterId=" + eventMasterId + ", msg=" + ev.getEventMsg() );
        ev.endEvent(reason);
        // Flags every agent so the next sendStatDetectionToAgent sends a packet that no longer
        // includes this event.
        EventManagerThread.setDetectionChanged(true);
        MainServer.eventSendThread.addEvent(ev);
        EsDumpManager.endEventCurrent(ev,reason);
    }

    public static void endEvent(String eventMasterId,String reason){

        Event ev = tmEvent.remove(eventMasterId);
        if(ev == null){
            return;
        }

        logger.info ("End Event eventMasterId=" + eventMasterId + ", msg=" + ev.getEventMsg() );
        ev.endEvent(reason);
        EventManagerThread.setDetectionChanged(true);
        MainServer.eventSendThread.addEvent(ev);
        EsDumpManager.endEventCurrent(ev,reason);
    }

    public static void updateEvent(TimeInfo timeInfo){
        List<Event> lev = new ArrayList<>();
        // statusChanged is cleared as each event is collected, so one status change is written
        // only once.
        for(Map.Entry<String, Event> entry : tmEvent.entrySet()){
            Event ev = entry.getValue();
            if(ev.statusChanged){
                ev.statusChanged = false;
                lev.add(ev);
            }
        }
        if(lev.size() > 0){
            EsDumpManager.updateEventCurrent(lev);
        }
    }

    /**
     * Events past expiry are ended with reason "expired" after the scan. The others only drop
     * their own expired detection ids.
     */
    public static void expireEvent(long currTime){
        List<Event> expireEventList = new ArrayList<>();
        for(Event ev : tmEvent.values()) {
            if(ev.isExpiredEvent(currTime))
                expireEventList.add(ev);
            else
                ev.expireStatDetectionId(currTime);
        }
        expireEventList.stream().forEach(ev -> {
            endEvent(ev.getEventMasterId(),"expired");
        });
    }

    public static void removeEvent(String eventMasterId){

        logger.info("removeEvent Event eventMasterId=" + eventMasterId + ", tmEvent=" + tmEvent.size());
        Event event = tmEvent.get(eventMasterId);
        if(event != null){
            endEvent(eventMasterId,"user");
        }
    }
    /**
     * An unknown id returns an empty grid. Rows are numbered by the grid's current row count.
     */
    public static DallelorGridXML getStatDetectionIdToGrid(String eventMasterId) {
        DallelorGridXML grid = new DallelorGridXML();
        Event event = tmEvent.get(eventMasterId);
        if(event == null )
            return grid;
        for(Map.Entry<String, StatDetectionId> entry : event.getDetectionItem().entrySet()) {
            StatDetectionId sdi = entry.getValue();
            grid.addRow(sdi.toCurrentXML(grid.getRowCnt()) );
        }
        return grid;
    }

    public static void setDetectionChanged(boolean isDetectionIdChanged){
        AgentManager.findAllAgent().forEach(a -> a.setDetectionIdChanged(isDetectionIdChanged));
    }

    public static String deleteStatDetectionId(String eventMasterId,String detectionId){
        Event ev = tmEvent.get(eventMasterId);
        if(ev == null){
            return "Fail : Event Not Found";
        }
        return ev.deleteStatDetectionId(detectionId);
    }

    public static void sendStatDetectionToAgent(){
        // Only agents that are up, licensed and flagged as changed get a packet.
        AgentManager.findAllAgent().stream().filter(agent -> !agent.isDown() ).filter(agent->agent.isValidLicense).filter(Agent::isDetectionIdChanged).map(agent->getStatDetectionSendPacket(agent))
                .filter(Objects::nonNull).forEach(sendPacket->AgentPacketSendThread.addSendPacket(sendPacket));
    }

    private static AgentSendPacket getStatDetectionSendPacket(Agent agent){
        // The flag is cleared before the packet is built, so a change made during the build sets
        // it again for the next round.
        agent.setDetectionIdChanged(false);
        CommonByteArrayOutput cbao = new CommonByteArrayOutput();
        try{
            for(Event ev : tmEvent.values()){
                CommonByteArrayOutput evCbao = ev.getAgentPreventionSendPacket(agent);
                if(evCbao != null)
                    cbao.write(evCbao,false);
            }
        }catch(IOException ioe){
            logger.warn(ioe);
            // Partial output is discarded after an I/O error. The empty buffer then becomes a
            // "reset" packet.
            cbao = new CommonByteArrayOutput();
        }
        try{
            // With no prevention data from any event, the agent is sent "reset", so it gets an
            // explicit message rather than an empty body.
            if(cbao.size() == 0 ){
                cbao.writeText("reset" );
            }
        }catch(IOException ioe){

        }

        AgentSendPacket packet =new AgentSendPacket(agent, cbao, false, "SecuLogic", "StatDetection", 2.0F);
        return packet;
    }
}
