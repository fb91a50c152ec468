/*
 * Prints Java enum-constant declarations to standard output, one line per generated column, ready
 * to paste into source. Each public _gen overload normalizes the column name and, for aggregated
 * columns, turns an array of aggregation names into an EnumSet for the private _gen, which writes
 * one line per aggregation present. The static idx counter is shared by every call and numbers
 * lines consecutively across calls until clean() resets it, so calls must run one at a time in
 * output order.
 */
package com.quavilix.common.util;

import com.quavilix.common.util.ElasticSearchColumnDefine.Type;
import com.quavilix.seculogic.metric.ColumnAggrType;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Objects;

public class PerfCreateUtil {

    /**
     * Next ordinal to print; some lines also print references to neighbouring ordinals computed
     * from it, so it must only advance through the printing calls.
     */
    static int idx = 0;

    public static void clean() {
        idx = 0;
    }

    /**
     * Each entry must match a ColumnAggrType constant name, because the overloads resolve them
     * with valueOf.
     */
    public static final String[] MIN_MAX_AVG = { "MIN", "MAX", "AVG" };
    public static final String[] MIN_MAX_AVG_GP = { "MIN2", "MAX2", "AVG2" };
    public static final String[] AVG = { "AVG" };
    public static final String[] AVG_GP = { "AVG2" };
    public static final String[] UTIL = {  "TOTAL", "MIN", "MAX", "AVG", "FREE", "UTIL" };
    public static final String[] UTIL_GP = {  "TOTAL", "MIN2", "MAX2", "AVG2", "FREE", "UTIL" };
    public static final String[] TOTAL = {  "TOTAL" };
    public static final String[] SUM = {  "SUM" };

    /**
     * The name is trimmed, upper-cased and has spaces turned into underscores, e.g. " cpu load "
     * becomes CPU_LOAD. The line carries the given type's name and no aggregation.
     */
    public static void _gen(String colName, String color, Type type) {

        colName = colName.trim();

        colName = colName.toUpperCase();
        colName = colName.replaceAll(" ", "_");
        System.out.printf("%-30s(%4d, %-30s, \"%s\", \"%s\"),\n",
                colName, idx++, StringUtil.toFirstUpperCase2(colName, "_"), color, type.name());
    }


    public static void _gen(String colName, String color, String[] aggrType, Type type) {
        colName = colName.trim();
        // The HashSet drops duplicate names; an unknown name makes valueOf throw
        // IllegalArgumentException.
        HashSet<ColumnAggrType> agr = new HashSet<>();
        for (String agt : aggrType) {
            agr.add(ColumnAggrType.valueOf(agt));
        }
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection, so an empty
        // aggrType array fails here.
        EnumSet<ColumnAggrType> columnAggrTypes = EnumSet.copyOf(agr);
        // Identity comparison: only the UTIL array object itself, not UTIL_GP or an equal copy,
        // turns on the _USED_ naming.
        _gen(colName, color, columnAggrTypes,
                aggrType == UTIL,
                type
        );
    }

    public static void _gen(String colName, String color, String anAggrType, Type type) {
        colName = colName.trim();
        _gen(colName, color,
                EnumSet.noneOf(ColumnAggrType.class),
                false,
                type
        );
    }


    public static void _gen(String colName, String[] aggrType, Type type) {
        colName = colName.trim();
        HashSet<ColumnAggrType> agr = new HashSet<>();
        for (String agt : aggrType) {
            agr.add(ColumnAggrType.valueOf(agt));
        }
        EnumSet<ColumnAggrType> columnAggrTypes = EnumSet.copyOf(agr);
        // "$DEFAULT" makes each label the plain aggregation name instead of a color-prefixed one.
        _gen(colName, "$DEFAULT", columnAggrTypes,
                aggrType == UTIL,
                type
        );
        // A blank line separates this column's group of constants.
        System.out.println();
    }

    /**
     * Lines come out in the fixed order of the checks below, not in the input array's order, and
     * the referenced ordinals depend on that order.
     */
    private static void _gen(String colName, String color,
                             EnumSet<ColumnAggrType> aggrType,
                             boolean isUtil, Type type
                             ) {
        colName = colName.toUpperCase();
        colName = colName.replaceAll(" ", "_");
        String baseColEnumName = colName;
        if (aggrType.contains(ColumnAggrType.MIN)) {
            String agColName = colName + (isUtil ? "_USED_MIN" : "_MIN");
            // idx++ is evaluated before idx + 1. With idx at 0 this prints ordinal 0 and reference
            // 2, which is where AVG lands when MAX follows at 1.
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.MIN, new int[]{%d}, \"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "MIN" : color+"_MIN"),
                    idx + 1,
                    Type.Float.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.MIN2)) {
            String agColName = colName + (isUtil ? "_USED_MIN2" : "_MIN2");
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.MIN2, new int[]{%d}, \"%s\" ),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "MIN2" : color+"_MIN2"),
                    idx + 1,
                    Type.Float.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.MAX)) {
            String agColName = colName + (isUtil ? "_USED_MAX" : "_MAX");
            // The reference is idx after the increment, so MAX at 1 points to 2, the same AVG line
            // that MIN points to.
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.MAX, new int[]{%d}, \"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "MAX" : color + "_MAX"),
                    idx, Type.Float.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.MAX2)) {
            String agColName = colName + (isUtil ? "_USED_MAX2" : "_MAX2");
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.MAX2, new int[]{%d} , \"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "MAX2" : color + "_MAX2"),
                    idx, Type.Float.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.AVG)) {
            String agColName = colName + (isUtil ? "_USED_AVG" : "_AVG");
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.AVG , \"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "AVG" : color + "_AVG"),
                    type.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.AVG2)) {
            String agColName = colName + (isUtil ? "_USED_AVG2" : "_AVG2");
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.AVG2, \"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "AVG2" : color + "_AVG2"),
                    type.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.SUM)) {
            String agColName = colName;
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.SUM,\"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "SUM" : color),
                    type.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.TOTAL)) {
            // TOTAL keeps the bare column name unless isUtil is set.
            String agColName = colName + (isUtil ? "_TOTAL" : "");
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.TOTAL,\"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "TOTAL" : color + "_TOTAL"),
                    type.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.FREE)) {
            String agColName = colName + "_FREE";
            // With UTIL from ordinal 0 (MIN 0, MAX 1, AVG 2, TOTAL 3), FREE prints 4 and idx is 5
            // here, so it references 3 (TOTAL) and 2 (AVG).
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.FREE, new int[]{%d,%d},\"%s\"),\n",
                    agColName, idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "FREE" : color+"_FREE"),
                    idx-2, idx-3,
                    type.name()
            );
        }
        if (aggrType.contains(ColumnAggrType.UTIL)) {
            String agColName = colName + "_UTIL";
            // UTIL prints 5 with idx then at 6, referencing 2 (AVG) and 3 (TOTAL), and always uses
            // the Float type.
            System.out.printf("%-30s(%4d, %-30s, %-15s, ColumnAggrType.UTIL, new int[]{%d,%d},\"%s\"),\n",
                    agColName,
                    idx++, StringUtil.toFirstUpperCase2(agColName, "_"),
                    StringUtil.wrap(Objects.equals("$DEFAULT", color) ? "UTIL" : color+"_UTIL"),
                    idx-4, idx-3,
                    Type.Float.name()
            );
        }
    }
}
