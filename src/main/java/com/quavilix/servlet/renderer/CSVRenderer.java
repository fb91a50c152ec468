/*
 * Streams each item's text unchanged into a PrintWriter offered as a CSV download. On failure it
 * appends an ERROR: marker, and it flushes at the end.
 */
package com.quavilix.servlet.renderer;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import rx.Observer;

/**
 * Writes each item's text to a CSV attachment.
 * @param <T>
 */
public class CSVRenderer<T> implements Observer<T> {

    private PrintWriter writer;

    public CSVRenderer(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding("UTF-8");
        res.setContentType("application/vnd.ms-excel");
        // The attachment header makes browsers save the body as quavilix_output.csv.
        res.setHeader("Content-Disposition", "attachment;filename=quavilix_output.csv");
        res.setHeader("Cache-Control", "max-age=0");
        this.writer = res.getWriter();
    }

    public CSVRenderer(PrintWriter writer) throws IOException {
        this.writer = writer;
    }

    @Override
    public void onCompleted() {
        // PrintWriter reports no IOException, so no try block is needed; failures only set its
        // error flag.
        writer.flush();
    }

    @Override
    public void onError(Throwable e) {
        writer.write("ERROR:" + e.toString());
        writer.flush();
    }

    @Override
    public void onNext(T t) {
        // Nothing is quoted or separated, so each item's text must already be CSV-formatted.
        writer.write(t.toString());
    }

}
