/*
 * Replays transaction records parsed from trace log files to a TCP endpoint at a throttled rate,
 * in endless rounds. main loads every file under the Log resources directory into the shared
 * static txList. A background thread then loops forever: it connects a fresh client, sends 30000
 * records at 300 per second, closes the client and sleeps a random 1–30 seconds. txList and
 * j2eeClient are static state shared by the send methods, so txLoad must run before any send, and
 * connect must run before loadRunnerSlow or close. Each record goes out as a header, the record
 * bytes and a delimiter.
 */
package com.quavilix.test.loadrunner;

import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.StopWatch;
import com.quavilix.common.util.ThreadUtil;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.Constants;
import com.quavilix.test.loadrunner.j2ee.TraceFilleRead;
import com.quavilix.test.loadrunner.netty.J2eeClient;
import com.google.common.collect.Lists;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxLoadRunner {
    static final Logger logger = LoggerFactory.getLogger("TxLoadRunner");
    public static final DecimalFormat DECIMAL_FORMAT = new java.text.DecimalFormat("###,###,###");
    public static final DateTimeFormatter DATE_FORMAT_MILI_SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd/HH:mm:ss:SSS");	//DateTimeFormatter용
    /**
     * Running total of records written across all rounds; the end-of-round summary prints this
     * total, not the count for that round alone.
     */
    public static AtomicLong sendTotalCount = new AtomicLong();
    public static String userDir = System.getProperty("user.dir");
    /**
     * Filled once by txLoad and then only read by the send methods.
     */
    static List<Tx> txList = null;
    /**
     * Replaced by each connect(); close() shuts down whichever client was created last.
     */
    static J2eeClient j2eeClient = null;

    public static void main(String[] args) {
        init();

        txLoad();

        // The loop has no exit, so this non-daemon thread keeps the JVM alive after main returns.
        Thread _t = new Thread(() -> {
            while (true) {
                connect();
                // Picks a pause between 1000 ms inclusive and 30000 ms exclusive before the next
                // round.
                long waitTime = ThreadLocalRandom.current().nextLong(TimeUnit.SECONDS.toMillis(1L), TimeUnit.SECONDS.toMillis(30L));
                System.out.println("=> Next Wait Time... [ " + waitTime + " ]" + " /ms");
                loadRunnerSlow(true, 30000, 300);
                close();
                ThreadUtil.sleep(waitTime);
            }
        });
        _t.setName("Virtual Traffic Thread");
        _t.start();
    }

    private static void init() {
        System.setProperty("storage.home", userDir);
        System.out.println(">>> Tx Log Path Info :" + userDir);
    }

    private static void txLoad() {
        // Files are read in parallel; a file whose open() fails is dropped by the filter, and a
        // logical line is kept only when parseTraceObjectsBaseData accepts it.
        txList = new DriectoryFileFilter().read(new File(String.join(File.separator, userDir, "seculogic_web/src/main/resources/Log")))
                .parallelStream()
                .map(d -> new TraceFilleRead(d.getAbsolutePath()))
                .filter(d -> d.open())
                .flatMap(d -> {
                    String p = null;
                    List<Tx> r = new ArrayList();
                    while((p = d.readLine()) != null) {
                        Tx to = new Tx();
                        if(to.parseTraceObjectsBaseData(p)) {
                            r.add(to);
                        }
                    }
                    return r.stream();
                })
                .collect(Collectors.toList());
        logger.info("Read Tx Total Count=" + txList.size());
    }

    private static void connect() {
        NioEventLoopGroup groupT = new NioEventLoopGroup();
        j2eeClient = new J2eeClient();
        j2eeClient.create(new Bootstrap(), groupT);
        j2eeClient.tryConnect();
    }

    private static void close() {
        j2eeClient.shutdown();
    }

    /**
     * Throttles by checkpoint: after every tps sends it measures the time since the last
     * checkpoint and sleeps for the rest of one second. Example with tps=300: if 300 sends took
     * 400 ms, gap is 600 and it sleeps 600 ms; if they took 1200 ms, gap is -200 and it does not
     * sleep. With total=30000 and tps=300 a round takes at least about 100 s.
     */
    private static void loadRunnerSlow(boolean isCompress, int total, int tps) {
        StopWatch watchSend = new StopWatch().start();
        StopWatch watchTotal = new StopWatch().start();
        int pos = 0, alSize = txList.size(), sendCnt = 0;
        Tx tx = null;
        System.out.println("\n------ loadRunnerSlow Start...TxTotal=" + total + ", tps=" + tps);

        while (true) {
            // Wraps to the start, so total may exceed the list size; an empty txList makes get(0)
            // throw IndexOutOfBoundsException.
            if (pos >= alSize) {
                pos = 0;
            }
            tx = txList.get(pos++);

            int elapsed = 0;
            long gap = 0;
            // sendCnt rises only after a successful write, so passes made while the channel is
            // inactive do not count toward tps or total.
            if (sendCnt % tps == 0 && sendCnt > 0) {
                elapsed = watchSend.getElapsedMs();
                gap = 1000 - elapsed;
                // Restarts the window here; it is restarted again after the sleep so that the
                // sleep is not counted in the next window.
                watchSend.start();

                if (sendCnt == tps) {
                    System.out.println();
                }

                System.out.print("--> LoadRunner Processing..." + DATE_FORMAT_MILI_SECOND.format(getZoneDateTime(System.currentTimeMillis())) + " SendCnt=" + DECIMAL_FORMAT.format(sendCnt)
                        + " TPS=" + DECIMAL_FORMAT.format(tps) + ", gap=" + DECIMAL_FORMAT.format(gap) + "ms, elapsed=" + DECIMAL_FORMAT.format(elapsed) + "ms");
                if (gap > 0) {
                    System.out.print(", sleep=" + DECIMAL_FORMAT.format(gap) + "ms");
                }
                System.out.println("");
            }

            // Checked after the checkpoint block, so the last checkpoint line (sendCnt == total)
            // prints before the summary and the round ends without sleeping.
            if (sendCnt >= total) {
                System.out.println("\n>>>>>>> Insert End"
                        + " Insert rows=" + DECIMAL_FORMAT.format(sendTotalCount.intValue())
                        + ", elapsed(ms)=" + DECIMAL_FORMAT.format(watchTotal.stop()));
                return;
            }

            if (gap > 0) {
                try {
                    Thread.sleep(gap);
                } catch (InterruptedException e) {

                }
                watchSend.start();
            }

            if (j2eeClient.getChannel().isActive()) {
                try {
                    // sync() blocks until the write completes, so at most one record is in flight
                    // at a time.
                    CommonByteArrayOutput cbao = Tx.getTxHeaderCommonByteArrayOutput(isCompress);
                    byte[] x = tx.getTxBytes(isCompress);
                    cbao.write(x, true);
                    cbao.write(Constants.NETTY_RECORD_DELIMITER_BYTES);
                    j2eeClient.getChannel().writeAndFlush(cbao.toByteArray()).sync();
                    sendTotalCount.incrementAndGet();
                    sendCnt++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every 5 s, after a 1 s delay, sends the whole txList in order; partitioning into blocks of
     * 10000 and flattening them again keeps the original order. The Timer is never cancelled here.
     */
    private static void loadRunner(boolean isCompress, int txGroupCnt) {
        Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Lists.partition(txList, 10000).stream()
                        .flatMap(txL -> txL.stream())
                        .forEach(tx -> {
                            if (j2eeClient.getChannel().isActive()) {
                                try {
                                    CommonByteArrayOutput cbao = Tx.getTxHeaderCommonByteArrayOutput(isCompress);
                                    cbao.write(tx.getTxBytes(isCompress));
                                    cbao.write(Constants.NETTY_RECORD_DELIMITER_BYTES);
                                    j2eeClient.getChannel().writeAndFlush(cbao.toByteArray()).sync();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }, 1000, 5000);
    }

    //System.currentTimeMillis()를 ZonedDateTime으로 반환
    public static ZonedDateTime getZoneDateTime(long inTime) {
        // A default-constructed GregorianCalendar uses the JVM default time zone, so the result is
        // in that zone.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(inTime);
        return calendar.toZonedDateTime();
    }
}
