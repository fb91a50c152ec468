/*
 * Reads a whole text file into one String, joining its lines with "\n", as an RxJava Func1 over
 * File values.
 */
package com.quavilix.servlet.frontend.function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import rx.functions.Func1;

public class File2Lines implements Func1<File,String>{

    @Override
    public String call(File templateFile)    {
        String line = null;
        StringBuffer buf = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(templateFile));
            // The first line is appended with no separator and each later line gets "\n" before
            // it, so a file holding "a\nb\n" yields "a\nb" with no trailing newline.
            line = br.readLine();
            if (line != null) {
                buf.append(line);
            }
            while (null != (line = br.readLine())) {
                buf.append("\n");
                buf.append(line);
            }
            br.close();


        } catch (IOException e) {
            e.printStackTrace();
            try {
                if(br!=null)
                    br.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return buf.toString();

    }
}
