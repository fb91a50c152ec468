/*
 * Lays out one raw transaction map as grid XML with one row per key. Each row holds a type taken
 * from the key prefix, a filter flag, the key and the value. The three time keys get a second row
 * with the time formatted by TimeUtil. A null map adds nothing to the XML.
 */
package com.quavilix.servlet.model.mapper.rows;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.TimeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TxRawMapper {
    static Logger logger = Logger.getLogger(TxRawMapper.class);

    public List<List<String>> mapRow(Map<String, Object> result) {
        DallelorGridXML xml = new DallelorGridXML();
        if (result != null) {

            // Puts the existing value back, which writes into the caller's map; a non-String value
            // fails this cast with ClassCastException.
            String domainName = (String) result.get("domain_name");
            result.put("domain_name", domainName);

            for (Map.Entry<String, Object> entry : result.entrySet()) {
                String key = entry.getKey();
                String type = null;
                boolean isFilter = true;
                // 타입구분
                if (key.startsWith("header_")) {
                    type = "header";
                } else if (key.startsWith("attribute_")) {
                    type = "attribute";
                } else if (key.startsWith("detection") || key.startsWith("prevention")) {
                    // Reached for any key that starts with detection or prevention, e.g.
                    // prevention_rule.
                    type = "detection";
                } else {

                    type = "base";
                }

                xml.addRow(makeRow(xml.getRowCnt() + 1, type, isFilter, key, entry.getValue()));

                if (key.equals("agent_call_time") || key.equals("collect_time") || key.equals("end_time")) {
                    // The derived row is marked not filterable and shares the source key's type;
                    // the value must be a Long or the cast throws ClassCastException.
                    xml.addRow(makeRow(xml.getRowCnt() + 1, type, false, key + "_string", TimeUtil.getYYYYmmddHHmmss((Long) entry.getValue())));
                }
            }
        }
        return Arrays.asList(Arrays.asList(xml.toString(), String.valueOf(xml.getRowCnt())));
    }

    public GridRowXML makeRow(int rowId, String type, boolean isFilter, String key, Object value) {
        GridRowXML gridRow = new GridRowXML();
        gridRow.setId(rowId)
                .addCell(type)
                .addCell(isFilter ? "true" : "false")
                .addCell(key)
                .addCell(value);

        return gridRow;
    }
}
