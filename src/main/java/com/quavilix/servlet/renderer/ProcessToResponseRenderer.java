/*
 * Collects items into the given ProcessToResponse. Each onNext adds one item, and the status is
 * set when the stream ends: OK on completion, ERROR on failure. Items added before an error stay
 * in the response.
 */
package com.quavilix.servlet.renderer;

import com.quavilix.servlet.frontend.mapper.ProcessToResponse;
import com.quavilix.servlet.frontend.mapper.ProcessToResponseItem;
import com.quavilix.servlet.frontend.mapper.ResultStatus;

import rx.Observer;

public class ProcessToResponseRenderer implements Observer<ProcessToResponseItem> {

    /**
     * Shared with the caller, who reads the items and status after a terminal event.
     */
    ProcessToResponse res;

    public ProcessToResponseRenderer(ProcessToResponse res) {
        this.res = res;
    }

    @Override
    public void onCompleted() {
        res.setStatus(ResultStatus.OK);
    }

    @Override
    public void onError(Throwable e) {
        res.setStatus(ResultStatus.ERROR);
    }

    @Override
    public void onNext(ProcessToResponseItem t) {
        res.addResponseItem(t);
    }
}
