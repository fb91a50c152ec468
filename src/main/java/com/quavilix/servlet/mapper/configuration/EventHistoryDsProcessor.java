/*
 * Serves event-history data to the front end through the CRUD entry points. insert, update, delete
 * and selectById answer with empty(). selectAll, query and filterQuery each build a response
 * holding one named result set, filled from a different data-set action object. Each of those
 * three copies the column types and names from its data set, then adds the rows one at a time. The
 * from/to window, and for filterQuery also timeID, timeCnt and timeView, must be set before the
 * call, because each call passes these fields straight into its data set.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.servlet.frontend.CRUDProcessor;
import com.quavilix.servlet.frontend.IFrontEndDataSet;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.quavilix.servlet.model.mapper.event.EventHourlySort_Act;
import com.quavilix.servlet.model.mapper.event.EventOccurBar_Act;
import com.quavilix.servlet.model.mapper.event.EventSearch_Act;

import org.apache.log4j.Logger;

public class EventHistoryDsProcessor extends CRUDProcessor {
    static Logger logger = Logger.getLogger(EventHistoryDsProcessor.class);

    /**
     * Passed unchanged to all three data sets; nothing here checks that from is not later than to,
     * so any pair goes through as given.
     */
    @ElParameter
    public long from;

    @ElParameter
    public long to;

    @ElParameter
    public String timeID;

    @ElParameter
    public int timeCnt;

    @ElParameter
    public String timeView;

    /**
     * Writes and single-record reads are not served here: these four overrides only hand back
     * empty(), so the processor is read-only.
     */
    @Override
    public QuavilixResponseItem insert() throws Exception {
        return empty();
    }

    @Override
    public QuavilixResponseItem update() throws Exception {
        return empty();
    }

    @Override
    public QuavilixResponseItem delete() throws Exception {
        return empty();
    }

    @Override
    public QuavilixResponseItem selectById() throws Exception {
        return empty();
    }

    @Override
    public QuavilixResponseItem selectAll() throws Exception {
         final QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        // The result-set name tells the caller which view the rows belong to; query and
        // filterQuery use "historyQuery" and "historyBar" instead.
        final QuavilixResultSet ers = new QuavilixResultSet("historyMetric");
        resItem.addResultSet(ers);

        IFrontEndDataSet dataSet = new EventHourlySort_Act(crudType, from, to);
        // Column metadata is set before any row is added, so every row lines up with the columns
        // of the same data set.
        ers.setColumnTypeList(dataSet.getColType());
        ers.setColumnList(dataSet.getColName());
        dataSet.getResultSet().forEach(rs -> {
            // A row that fails to add is logged and dropped, and the remaining rows are still
            // added; one bad row never fails the whole response.
            try { ers.addRow(rs); }
            catch (Exception e) {logger.error(e, e);}
        });
        return resItem;
    }


    @Override
    public QuavilixResponseItem query() throws Exception {
        final QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        final QuavilixResultSet ers = new QuavilixResultSet("historyQuery");
        resItem.addResultSet(ers);
        IFrontEndDataSet dataSet = new EventSearch_Act(crudType, from, to);
        ers.setColumnTypeList(dataSet.getColType());
        ers.setColumnList(dataSet.getColName());
        dataSet.getResultSet().forEach(rs -> {
            try { ers.addRow(rs); }
            catch (Exception e) {logger.error(e, e);}
        });
        return resItem;
    }


    @Override
    public QuavilixResponseItem filterQuery() throws Exception {
        final QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        final QuavilixResultSet ers = new QuavilixResultSet("historyBar");
        resItem.addResultSet(ers);
        IFrontEndDataSet dataSet = new EventOccurBar_Act(from, to, timeID, timeCnt, timeView);
        ers.setColumnTypeList(dataSet.getColType());
        ers.setColumnList(dataSet.getColName());
        dataSet.getResultSet().forEach( rs -> {
            try { ers.addRow(rs); }
            catch (Exception e) {logger.error(e, e);}
        });
        // The colour set is optional. When it is absent the response holds only "historyBar"; when
        // present, a second result set built by makeColorInfo follows it.
        dataSet.getColorSet().ifPresent(color -> {
            resItem.addResultSet(makeColorInfo(color));
        });
        return resItem;
    }

}
