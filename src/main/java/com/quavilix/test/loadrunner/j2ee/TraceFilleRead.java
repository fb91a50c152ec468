/*
 * Reads a text trace file one logical record at a time. A record is one line plus any following
 * lines that start with "_BR_" or "§", joined without separators; lines starting with "#" are
 * skipped. open() must succeed before readLine() is called. prevLine carries the first line of the
 * next record from one call to the next.
 */
package com.quavilix.test.loadrunner.j2ee;

import com.quavilix.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class TraceFilleRead {
    String fileName = null;
    FileReader          fr = null;
    BufferedReader      br = null;
    int lineCnt = 0;
    String prevLine = null;

    public TraceFilleRead(String fileName) {
        this.fileName = fileName;
    }

    /**
     * On failure prints the stack trace and returns false; on success prints the file name.
     */
    public boolean open() {
        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            System.out.println(fileName);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void close() {
        if (fr != null) {
            try { fr.close(); } catch (Exception e) { }
        }

        if (br != null) {
            try { br.close(); } catch (Exception e) {}
        }
    }

    /**
     * Example with the lines "A", "_BR_x", "B": the first call returns "" and keeps "A"; the
     * second returns "A_BR_x" and keeps "B"; the third returns "B"; the fourth returns null. On an
     * exception, whatever has been gathered so far is returned.
     */
    public String readLine() {
        String strLine = null;
        StringBuffer sb = new StringBuffer();

        try {
            if(prevLine != null) {
                sb.append(prevLine);
                prevLine = null;
            }

            while(( strLine = br.readLine()) != null) {
                lineCnt++;

                if(strLine.startsWith("#")) {
                    continue;
                }

                if(strLine.startsWith("_BR_") || strLine.startsWith("§")) {
                    sb.append(strLine);
                    prevLine = null;
                    continue;
                }

                // A new record starts here: keep it for the next call
                prevLine = StringUtil.replace(strLine, ".jpg^", "");
                return sb.toString();
            }

            if(sb.length() > 0) {
                return sb.toString();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return sb.toString();
        }

        return null;
    }
}
