/*
 * Produces a one-row status-bar snapshot. It holds the user's locale, the product version, the
 * current server time, and the JVM heap used and maximum read from the platform memory bean. The
 * user count and the five status counters are fixed at "0". Every value passes through toString,
 * so the row is all strings.
 */
package com.quavilix.servlet.model;

import com.quavilix.common.util.NumberFormatUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.entity.Version;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RealTimeStatusBar_Act implements IFrontEndDataSet {
    /**
     * Only its locale is read.
     */
    private final User user;

    public RealTimeStatusBar_Act(User user) {
        this.user = user;
    }

    @Override
    public List<String> getColType() {
        // The heap columns are String rather than Integer because their values carry an " mb"
        // suffix.
        return Arrays.asList("String", "String", "String", "Integer", "String", "String", "Integer", "Integer", "Integer", "Integer", "Integer");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("Language", "Version", "ServerTime", "Users", "HeapUsed", "HeapTotal", "normal", "info", "warning", "critical", "down");
    }

    @Override
    public List<List<String>> getResultSet() {
        // Values follow the same order as getColName, so a new column must be added here, in the
        // names and in the types. The heap is read twice, so used and max come from separate
        // snapshots. getMax can return -1 when the JVM defines no maximum.
        return Arrays.asList(Stream.of(user.getLocale(), Version.productVer,
                        TimeUtil.getYYYYmmddHHmm(System.currentTimeMillis()),
                        "0",
                        NumberFormatUtil.btyeTomb(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed()) + " mb",
                        NumberFormatUtil.btyeTomb(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax()) + " mb",
                        "0",
                        "0",
                        "0",
                        "0",
                        "0")
                .map(Object::toString)
                .collect(Collectors.toList()));
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
