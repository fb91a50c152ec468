/*
 * Observer meant to write Avro binary output, either to a servlet response's byte stream or to any
 * stream the caller supplies. Private helpers serialize one record into an in-memory Avro
 * container and build two record schemas. The error schema has result and message strings, and the
 * success schema adds a data field. Of the observer callbacks, completion flushes the stream.
 */
package com.quavilix.servlet.renderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.IndexedRecord;
import org.apache.avro.specific.SpecificDatumWriter;

import rx.Observer;

public class AVRORenderer<T> implements Observer<T> {
    private OutputStream outstream;

    /**
     * The encoding, content type and cache header are set before the byte stream is taken. Avro
     * bytes go through getOutputStream rather than a writer.
     */
    public AVRORenderer(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding("UTF-8");
        res.setContentType("avro/binary");
        res.setHeader("Cache-Control", "max-age=0");
        res.setContentType("");
        this.outstream = res.getOutputStream();
    }

    /**
     * No headers are touched on this path; the caller owns the stream and its setup.
     */
    public AVRORenderer(OutputStream outstream) throws IOException {
        this.outstream = outstream;
    }

    /**
     * DataFileWriter writes the schema header and then the record into baos. The bytes are read
     * only after close, so the result is one complete container holding that single record.
     */
    private byte[] getSerializedMessage(IndexedRecord message, Schema schema) throws Exception {
        // 4096 is only the starting capacity; the buffer grows for larger records.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        SpecificDatumWriter<IndexedRecord> writer = new SpecificDatumWriter();
        DataFileWriter<IndexedRecord> dfw = null;

        try {
            dfw = new DataFileWriter(writer).create(schema, baos);
            dfw.append(message);
        } finally {
            // Closing in finally flushes the pending block into baos before toByteArray. It also
            // releases the writer when append throws, and the exception still propagates.
            if (dfw != null) dfw.close();
        }
        return baos.toByteArray();
    }

    private Schema getErrorSchema() throws Exception {
        // ErrorRecord in namespace com.quavilix; false marks it as an ordinary record, not an Avro
        // error type.
        Schema schema = Schema.createRecord("ErrorRecord", "this is error record", "com.quavilix", false);
        List<Schema.Field> factors = new ArrayList<Schema.Field>();

        // Both string fields have no default value (null), so a record must set them.
        Schema.Field result = new Schema.Field("result", Schema.create(Schema.Type.STRING), "this is a result code fields. 'ok' | 'error'", null);
        factors.add(result);

        Schema.Field message = new Schema.Field("message", Schema.create(Schema.Type.STRING), "this is a error message fields", null);
        factors.add(message);

        schema.setFields(factors);
        return schema;
    }

    private Schema getSuccessSchema() throws Exception {
        Schema schema = Schema.createRecord("SuccessRecord", "this is success record", "com.quavilix", false);
        List<Schema.Field> factors = new ArrayList<Schema.Field>();

        Schema.Field result = new Schema.Field("result", Schema.create(Schema.Type.STRING), "this is a result code fields. 'ok' | 'error'", null);
        factors.add(result);

        Schema.Field message = new Schema.Field("message", Schema.create(Schema.Type.STRING), "this is a message fields. In success case empty string", null);
        factors.add(message);

        Schema.Field data = new Schema.Field("data", Schema.create(Schema.Type.ARRAY), "this is a data filed.", null);
        factors.add(data);

        schema.setFields(factors);
        return schema;
    }

    @Override
    public void onCompleted() {
        try {
            // A failed flush is printed and not rethrown, so the source never learns of it.
            outstream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onNext(T t) {

    }
}
