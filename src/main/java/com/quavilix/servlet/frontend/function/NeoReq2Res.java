/*
 * Turns each QuavilixRequestItem into a QuavilixResponseItem by checking its procClass, asking
 * ProcessorFactory for a processor built from the login user, the request and the shared context
 * parameters, and running it. Requests without a procClass, or whose procClass is outside the
 * optional allow list, become error items rather than exceptions. Any exception from building or
 * running the processor is also caught and returned as an error item.
 */
package com.quavilix.servlet.frontend.function;

import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.service.ProcessorFactory;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import rx.functions.Func1;

public class NeoReq2Res implements Func1<QuavilixRequestItem,QuavilixResponseItem> {
    private final static Logger logger = Logger.getLogger(NeoReq2Res.class) ;
    private final User user;
    private final HashMap<String, String> ctxParam;
    /**
     * Allow list of procClass names; null, which the two shorter constructors leave in place, lets
     * every procClass through.
     */
    private ArrayList<String> procFilters = null;

    public NeoReq2Res(User loginUser,
                      HashMap<String, String> ctxParam)
    {
        user=loginUser;
        this.ctxParam = ctxParam;
    }
    public NeoReq2Res(User loginUser,
                      HashMap<String, String> ctxParam, ArrayList<String> procFilters)
    {
        user=loginUser;
        this.ctxParam = ctxParam;
        this.procFilters = procFilters;
    }

    /**
     * Starts with an empty context map and no allow list.
     */
    public NeoReq2Res(User loginUser){
        this(loginUser,new HashMap<>());
    }

    @Override
    public QuavilixResponseItem call(QuavilixRequestItem reqItem) {
        String proClass = reqItem.getProcClass();
        // A missing procClass gives an error item; the response cannot hold a null item.
        if (proClass == null) {
            logger.warn("parameter 'procClass' is required! ");
            return QuavilixResponseItem.error(reqItem.getReqId(), "parameter 'procClass' is required!");
        }
        // An allow list that is present but empty rejects every request.
        if (procFilters != null && !procFilters.contains(proClass)) {
            logger.warn("procClass '" + proClass + "' is not allowed! ");
            return QuavilixResponseItem.error(reqItem.getReqId(), "procClass '" + proClass + "' is not allowed!");
        }

        try {
            AbstractProcessor p = ProcessorFactory.getProcessor(user,reqItem, ctxParam);
            QuavilixResponseItem resItem = p.execute();
            // The show-metadata flag comes from the processor, so it is copied onto the item after
            // execution.
            resItem.setShowMeta(p.isShowMeta());
            return resItem;
        } catch (Exception e) {
            // The full stack trace is rendered into a string so the caller gets it in the error
            // item's raw result, after the exception's own text.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return QuavilixResponseItem.error(reqItem.getReqId(), e.toString() + "\n" + sw.toString());
        }
    }
}
