/*
 * Flattens the transactions of all map entries in iteration order and appends each one as a grid
 * row to a shared DallelorGridXML. The cell order set in create fixes the grid column order, so
 * adding or moving a cell shifts every column after it.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.define.stat.perf.tx.TxMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Renders every transaction into one dallelor grid XML document. Returns a single row holding the
 * XML text and its row count.
 */
public class TxList2Mapper {
    static Logger logger = Logger.getLogger(TxList2Mapper.class);

    public List<List<String>> mapRow(Map<String, List<TxMap>> result) {
        DallelorGridXML xml = new DallelorGridXML();

        result.values().stream()
                .flatMap(data -> data.stream())
                .forEach(data -> create(data, xml));

        return Arrays.asList(Arrays.asList(xml.toString(), String.valueOf(xml.getRowCnt())));
    }

    private void create(TxMap txMap, DallelorGridXML xml) {
        try {

            // The id is the current row count plus one, so ids run 1, 2, 3 in the order rows are
            // added; the xForward cell is always empty so the columns after it keep their places.
            xml.addRow(
                    new GridRowXML()
                            .setId(xml.getRowCnt() + 1)
                            .addCell(txMap.getString("indexName"))
                            .addCell(txMap.getString("docId"))
                            .addCell(txMap.getString("agent_id"))
                            .addCell(txMap.getString("host_name"))
                            .addCell(TimeUtil.getYYYYmmddHHmmss(txMap.getLong("collect_time")))
                            .addCell(txMap.getString("client_ip"))
                            .addCell(txMap.getString("method"))
                            .addCell(txMap.getString("domain_name"))
                            .addCell(txMap.getString("uri"))

                            .addCell(txMap.getBooleanFromString("success"))
                            .addCell(txMap.getBooleanFromString("detection"))
                            .addCell(txMap.getBooleanFromString("prevention"))

                            .addCell("") // xForward
                            .addCell(txMap.getString("user_id"))
                            .addCell(txMap.getString("ap_sid"))
                            .addCell(txMap.getString("user_sid"))
                            .addCell(txMap.getBooleanFromString("new_ap_sid"))
                            .addCell(txMap.getBooleanFromString("new_user_sid"))
                            .addCell(txMap.getInt("elapsed_time"))
                            .addCell(txMap.getInt("sql_executions"))
                            .addCell(txMap.getInt("sql_select_rows"))
                            .addCell(txMap.getInt("sql_update_rows"))
            );
        } catch (Throwable e) {
            // Any Throwable while reading fields is printed and the transaction is dropped;
            // because addRow was never reached, the next row still takes the next consecutive id.
            e.printStackTrace();
        }
    }
}
