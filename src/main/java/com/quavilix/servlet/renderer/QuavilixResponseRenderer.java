package com.quavilix.servlet.renderer;

import com.quavilix.servlet.frontend.mapper.QuavilixResponse;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.ResultStatus;

import rx.Observer;

/**
 * Collects items into the given QuavilixResponse. Status is set only at the end, and items added
 * before an error stay.
 */
public class QuavilixResponseRenderer implements Observer<QuavilixResponseItem> {

    QuavilixResponse res;

    public QuavilixResponseRenderer(QuavilixResponse res) {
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
    public void onNext(QuavilixResponseItem t) {
        res.addResponseItem(t);
    }
}
