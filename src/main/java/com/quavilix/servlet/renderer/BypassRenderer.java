/*
 * Streams items to a character writer as plain text. onNext appends each item's toString, onError
 * appends "ERROR:" and the throwable and flushes, and onCompleted flushes. IOExceptions are
 * printed and swallowed, so later items are still attempted.
 */
package com.quavilix.servlet.renderer;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import rx.Observer;

/**
 * Writes each item's text to the output as it is.
 * @param <T>
 */
public class BypassRenderer<T> implements Observer<T> {
    private Writer writer;

    /**
     * The UTF-8 encoding is set before getWriter, which the servlet API needs for the writer to
     * use it.
     */
    public BypassRenderer(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding("UTF-8");
        res.setContentType("text/plain");
        res.setHeader("Cache-Control", "max-age=0");
        res.setContentType("");
        this.writer = res.getWriter();
    }

    /**
     * Headers are left to the caller here.
     */
    public BypassRenderer(Writer writer) throws IOException {
        this.writer = writer;
    }

    @Override
    public void onCompleted() {
        try {
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable t) {
        try {
            writer.write("ERROR:" + t.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNext(T t) {
        try {
            // No separator is added, so consecutive items run together unless their text carries
            // one.
            writer.write(t.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
