/*
 * Converts the loaded rows into a DallelorGridXML grid. Each row becomes a GridRowXML numbered
 * from 1 in list order, with cells added in column-index order, so the third row gets id 3.
 */
package com.quavilix.servlet.frontend.mapper;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;

import java.util.Map;

public class QuavilixSimpleResultSetUtil  extends QuavilixSimpleResultSet{

    public QuavilixSimpleResultSetUtil(String name) {
        super(name);
    }

    public DallelorGridXML toDallelorGridXML() {
        DallelorGridXML result = new DallelorGridXML();
        int index = 1;
        for (Map<Integer, String > values: rows) {
            GridRowXML columns = new GridRowXML();
            columns.setId(index);
            for (Map.Entry<Integer, String> rs: values.entrySet()) {
                columns.addCell(rs.getValue());
            }
            result.addRow(columns);
            index ++;
        }
        return result;
    }
}
