/*
 * Base class for request processors that turn a request item into result sets. `prepare` must run
 * first: it rejects a missing user or `procClass`, reads the `$META$` and `rowLimit` hints, and
 * stores the request, user and context. It then copies request parameters by reflection into
 * public fields marked `@ElParameter`. Subclasses implement `execute` and build their output with
 * the helper builders here, each producing a named `QuavilixResultSet` table (parameters, columns,
 * colors, cache key, view options). `selectColumnInit` and `makeColorInfo` share one rule: an
 * empty column selection means all columns, and the expanded list is written back into `reqItem`.
 */
package com.quavilix.servlet.frontend;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.color.ColorDbItem;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.ColorManager;
import com.quavilix.seculogic.metric.ColumnInfo;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.DomainItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public abstract class AbstractProcessor {
    /**
     * Static so the static builders and the lambdas in `makeColorInfo` can log through it.
     */
    final static Logger logger = Logger.getLogger(AbstractProcessor.class);
    /**
     * Set by `prepare`; `makeColorInfo` passes it to `ColorManager` to resolve per-user colors.
     */
    protected User user = null;
    protected QuavilixRequestItem reqItem;
    protected HashMap<String, String> ctxParam;
    /**
     * True only when the request hint `$META$` is present and `true`; `isShowMeta` exposes it to
     * callers.
     */
    protected boolean showMeta = false;
    /**
     * Filled by `selectColumnInit`, keyed by the selected column name, holding the first
     * `ColumnInfo` with that name.
     */
    protected HashMap<String, ColumnInfo> columnMap = new HashMap<>();
    /**
     * Stays -1 unless the request hint carries `rowLimit`.
     */
    protected int rowLimit = -1;
    protected HashMap<String, Object> reqParam;

    public QuavilixRequestItem getReqItem() {
        return reqItem;
    }

    /**
     * Both precondition checks throw before any field is assigned. The hint values are cast
     * directly, so `$META$` must hold a Boolean and `rowLimit` an Integer, otherwise a
     * `ClassCastException` ends `prepare`.
     */
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        if (loginuser == null) {
            throw new Exception("Login required!");
        }

        if (reqItem.getProcClass() == null) {
            throw new Exception("'procClass' required!");
        }

        if (reqItem.getHint().containsKey("$META$") && (boolean) reqItem.getHint().get("$META$")) {
            showMeta = true;
        }

        if (reqItem.getHint().containsKey("rowLimit")) {
            rowLimit = (int) reqItem.getHint().get("rowLimit");
        }

        this.reqItem = reqItem;
        user = loginuser;
        this.ctxParam = ctxParam;

        reqParam = reqItem.getReqParam();

        // fill public @ElParameter fields from the request parameters
        Field fields[] = this.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            ElParameter annotation = field.getAnnotation(ElParameter.class);

            if (annotation != null) {
                String annotationName = annotation.name();
                // `[noname]` makes the field's own Java name the parameter key, e.g. a plain
                // `@ElParameter` on `limit` reads key `limit`.
                if (annotationName.equals("[noname]")) {
                    annotationName = field.getName();
                }
                // A missing or null parameter leaves the field at its declared default.
                if (reqParam.get(annotationName) != null) {
                    String typeName = field.getType().getSimpleName();
                    try {
                        // Dispatch is on the field's simple type name. Numeric values are parsed
                        // from `toString()`, so both `"10"` and Integer 10 set an `int` field to
                        // 10. A `boolean` field needs an actual Boolean value. Any other type,
                        // including wrappers such as `Integer`, is only reported and left unset.
                        switch (typeName) {
                            case "String":
                                field.set(this, reqParam.get(annotationName));
                                break;
                            case "int":
                                field.setInt(this, Integer.valueOf(reqParam.get(annotationName).toString()));
                                break;
                            case "long":
                                field.setLong(this, Long.valueOf(reqParam.get(annotationName).toString()));
                                break;
                            case "float":
                                field.setFloat(this, Float.valueOf(reqParam.get(annotationName).toString()));
                                break;
                            case "double":
                                field.setDouble(this, Double.valueOf(reqParam.get(annotationName).toString()));
                                break;
                            case "boolean":
                                field.setBoolean(this, (boolean) reqParam.get(annotationName));
                                break;
                            default:
                                System.err.println(">>>  ==== " + typeName + " must support!!");
                                break;
                        }
                    } catch (IllegalArgumentException e) {
                        System.err.println("target fields = " + annotationName);
                        e.printStackTrace();
                        throw e;
                    } catch (IllegalAccessException e) {
                        System.err.println("target fields = " + annotationName);
                        e.printStackTrace();
                        throw e;
                    } catch (Exception e) {
                        System.err.println("target fields = " + annotationName);
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Lists only fields declared directly on `proc`'s runtime class (`getDeclaredFields`), so
     * inherited parameters such as `crudType` do not appear. The `TYPE` column comes from
     * `getGenericType().toString()`, e.g. `int` or `class java.lang.String`.
     */
    protected static QuavilixResultSet makeParamInfo(AbstractProcessor proc) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ParamInfo");

        rs.setColumnList(Arrays.asList("NAME", "TYPE", "DESCRIPTION"));
        rs.setColumnTypeList(Arrays.asList("String", "String", "String"));
        Field[] fields = proc.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            ElParameter annotation = field.getAnnotation(ElParameter.class);

            if (annotation != null) {
                rs.addRow(Arrays.asList(
                        (annotation.name().equals("[noname]") ? field.getName() : annotation.name()),
                        field.getGenericType().toString(),
                        annotation.desc()
                ));
            }
        }

        return rs;
    }

    /**
     * Adds one row per column of each result set, in list order. A set with columns A and B gives
     * rows with index `0` and `1`, each carrying the set's name and the fixed color `$DEFAULT`.
     */
    protected static QuavilixResultSet makeResultsetInfo(QuavilixResponseItem resItem) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ColumnInfo");
        rs.setColumnList(Arrays.asList("RS_NAME", "COLUMN_INDEX", "COLUMN_NAME", "COLUMN_TYPE", "COLUMN_COLOR", "DESCRIPTION", "COLUMN_STAT_TYPE"));
        rs.setColumnTypeList(Arrays.asList("String", "Integer", "String", "String", "String", "String", "String"));

        ArrayList<QuavilixResultSet> resultSets = resItem.getResultsetList();
        for (QuavilixResultSet resultSet : resultSets) {
            for (int colIdx = 0; colIdx < resultSet.getColumnCount(); colIdx++) {
                ArrayList<String> row = new ArrayList<>(rs.getColumnCount());
                row.add(resultSet.getName());
                row.add("" + colIdx);
                row.add(resultSet.getColumnName(colIdx));
                row.add(resultSet.getColumnType(colIdx));
                row.add("$DEFAULT");
                row.add("");
                row.add("test");
                rs.addRow(row);
            }
        }

        return rs;
    }


    /**
     * Every row is named `CommonChartData` and typed `Float`. The color column takes the first
     * entry of the resolved color item's array, or the raw `colorOrAlias` text when `ColorManager`
     * finds no item.
     */
    private static QuavilixResultSet makeColumnInfo(List<ColumnInfo> columnInfoList) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ColumnInfo");
        rs.setColumnList(Arrays.asList("RS_NAME", "COLUMN_INDEX", "COLUMN_NAME", "COLUMN_TYPE", "COLUMN_COLOR", "DESCRIPTION", "COLUMN_STAT_TYPE"));
        rs.setColumnTypeList(Arrays.asList("String", "Integer", "String", "String", "String", "String", "String"));

        int colIdx = 0;
        for (ColumnInfo colInfo : columnInfoList) {
            ArrayList<String> row = new ArrayList<>(columnInfoList.size());
            ColorDbItem cdi = ColorManager.getColorItem(colInfo.colorOrAlias);
            if(cdi == null){
                System.out.println("colInfo.colorOrAlias " + colInfo.colorOrAlias);
            }
            row.add("CommonChartData");
            row.add("" + colInfo.columnIndex);
            row.add(colInfo.columnName);
            row.add("Float");
            row.add(cdi != null ? cdi.color[0] : colInfo.colorOrAlias);
            row.add("");
            row.add(colInfo.columnStatType.toString());
            rs.addRow(row);
        }

        return rs;
    }

    /**
     * One column, one row, holding the given key.
     */
    public QuavilixResultSet makeCacheKey(String key) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("CacheKeyInfo");
        rs.setColumnList(Arrays.asList("CacheKey"));
        rs.setColumnTypeList(Arrays.asList("String"));
        rs.addRow(new ArrayList<>(Arrays.asList(key)));

        return rs;
    }

    /**
     * Single-column, single-row option table built from one name, type and value.
     */
    protected QuavilixResultSet makeServerSentViewOption(String name, String type, String value) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ServerSentOption");
        rs.setColumnList(Arrays.asList(name));
        rs.setColumnTypeList(Arrays.asList(type));
        rs.addRow(new ArrayList<>(Arrays.asList(value)));

        return rs;
    }

    /**
     * The three lists are used as parallel columns, so value i belongs to name i and type i, all
     * in one row.
     */
    protected QuavilixResultSet makeServerSentViewOption(List<String> name, List<String> type, List<String> value) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ServerSentOption");
        rs.setColumnList(name);
        rs.setColumnTypeList(type);
        rs.addRow(new ArrayList<>(value));

        return rs;
    }

    /**
     * The row is taken as given, so `colorInfo` should be ordered name, color, alpha.
     */
    protected QuavilixResultSet makeColor(List<String> colorInfo) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ColorInfo");
        rs.setColumnList(Arrays.asList("COLOR_NAME", "COLOR", "ALPHA"));
        rs.setColumnTypeList(Arrays.asList("String", "String", "Float"));
        rs.addRow(colorInfo);

        return rs;
    }

    /**
     * Each inner list becomes one row. A row that `addRow` rejects is logged and skipped, and the
     * remaining rows are still added.
     */
    public QuavilixResultSet makeColorInfo(List<List<String>> colorInfo) {
        QuavilixResultSet rs = new QuavilixResultSet("ColorInfo");
        rs.setColumnList(Arrays.asList("COLOR_NAME", "COLOR", "ALPHA"));
        rs.setColumnTypeList(Arrays.asList("String", "String", "Float"));
        colorInfo.stream().forEach(v -> {
            try {
                rs.addRow(v);
            } catch (Exception e) {
                logger.error(e, e);
            }
        });

        return rs;
    }

    /**
     * Relies on `prepare` having set `reqItem` and `user`. An empty selection is replaced by every
     * column name and written back into `reqItem`, so a later `selectColumnInit` uses the same
     * list. Domain rows are appended after the column rows with alpha `1`.
     */
    public QuavilixResultSet makeColorInfo(List<ColumnInfo> realColumnInfoArray, List<DomainItem> domainItems) throws Exception {
        QuavilixResultSet rs = new QuavilixResultSet("ColorInfo");
        rs.setColumnList(Arrays.asList("COLOR_NAME", "COLOR", "ALPHA"));
        rs.setColumnTypeList(Arrays.asList("String", "String", "Float"));

        // Null and length 0 are treated alike.
        String[] targetColumn = reqItem.getSelect();
        if (targetColumn == null || targetColumn.length == 0) {
            targetColumn = new String[realColumnInfoArray.size()];
            int idx = 0;
            for (ColumnInfo coInfo : realColumnInfoArray) {
                targetColumn[idx] = coInfo.columnName;
                idx++;
            }
            reqItem.setSelect(targetColumn);
        }

        // one color row per selected column, falling back to white when no color is configured
        Arrays.stream(targetColumn)
                .map(v -> {
                            // Picks the first column with the selected name that has a user color;
                            // otherwise falls back to white. For a selection of `a` and `b` where
                            // only `a` has a color, the rows are `a` with its color and alpha,
                            // then `b`, `white`, `1.0`.
                            return realColumnInfoArray
                                    .stream()
                                    .filter(col -> Objects.equals(v, col.columnName))
                                    .map(col -> ColorManager.getColorItem(col, user))
                                    .filter(Objects::nonNull)
                                    .findFirst()
                                    .map(col -> Stream.of(v, col.color, col.getAlpha()).collect(Collectors.toList()))
                                    .orElseGet(() -> Stream.of(v, "white", "1.0").collect(Collectors.toList()));

                        }
                ).forEach(in -> {
            try {
                rs.addRow(in);
            } catch (Exception e) {
                logger.error(e, e);
            }
        });

        domainItems.forEach(domain -> {
            try {
                rs.addRow(Arrays.asList(domain.getDomainName(), domain.getColor(), "1"));
            } catch (Exception e) {
                logger.error(e, e);
            }
        });


        return rs;
    }

    /**
     * The new response keeps the original request id and holds the `ParamInfo` table followed by a
     * `ColumnInfo` table derived from the original response's result sets.
     */
    protected static QuavilixResponseItem makeMetaResult(QuavilixResponseItem responseItem, AbstractProcessor proc) throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(responseItem.getReqId());

        resItem.addResultSet(makeParamInfo(proc));
        resItem.addResultSet(makeResultsetInfo(responseItem));

        return resItem;
    }

    /**
     * Same as `makeMetaResult`, but the `ColumnInfo` table is built from the given `ColumnInfo`
     * list instead of from the response.
     */
    protected static QuavilixResponseItem makeMetaResult2(QuavilixResponseItem responseItem, List<ColumnInfo> columnInfoList, AbstractProcessor proc) throws Exception {
        QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(responseItem.getReqId());

        resItem.addResultSet(makeParamInfo(proc));
        resItem.addResultSet(makeColumnInfo(columnInfoList));

        return resItem;
    }

    public abstract QuavilixResponseItem execute() throws Exception;

    public boolean isShowMeta() {
        return showMeta;
    }

    /**
     * Both supported ids share one pair of arrays, and `isRealtime` picks the real or the stat
     * array. Any other id is logged and yields an empty list. A null id makes the string switch
     * throw `NullPointerException`.
     */
    public List<ColumnInfo> getAllColumnInfoByProduct(boolean isRealtime, String metricId) {

        switch (metricId) {
            case "domain_real_metric":
            case "domain_min_metric":
                return isRealtime ? DomainStatColumnEnum.REAL_COLUMN_INFO_ARRAY2 : DomainStatColumnEnum.STAT_COLUMN_INFO_ARRAY2;
            default:
                logger.error("metricId [" + metricId + "] not yet support.");
                return Arrays.asList();
        }

    }

    /**
     * Expands an empty selection to all column names as `makeColorInfo` does, then maps each
     * selected name to its first matching column. The size check fails both for an unknown name
     * and for a repeated one: a selection of `a` and `a` gives length 2 but only 1 map entry.
     */
    public void selectColumnInit(List<ColumnInfo> realColumnInfoArray) throws Exception {
        String[] targetColumn = reqItem.getSelect();
        if (targetColumn == null || targetColumn.length == 0) {
            targetColumn = new String[realColumnInfoArray.size()];
            int idx = 0;
            for (ColumnInfo coInfo : realColumnInfoArray) {
                targetColumn[idx] = coInfo.columnName;
                idx++;
            }
            reqItem.setSelect(targetColumn);
        }

        for (String col : targetColumn) {
            for (ColumnInfo coInfo : realColumnInfoArray) {
                if (col.equals(coInfo.columnName)) {
                    columnMap.put(col, coInfo);
                    break;
                }
            }
        }

        if (targetColumn.length != columnMap.size()) {
            logger.error("Requested column => " + String.join(", ", Arrays.asList(targetColumn))
                    + ", targetColumn.length=" + targetColumn.length + ", columnMap.size()=" + columnMap.size());
            throw new Exception(reqItem.getProductName() + ",> " + Arrays.toString(targetColumn) + "> column name not matched! check column name.");
        }
    }

    public enum ResultSetType {
        DataUpdated
    }

    /**
     * Returns an empty result set named `dataUpdated` for `DataUpdated`, and null for any other
     * constant.
     */
    protected QuavilixResultSet factory(ResultSetType makeType) {
        switch (makeType) {
            case DataUpdated:
                return new QuavilixResultSet("dataUpdated");
            default:
                return null;
        }
    }
}
