/*
 * Writes rows of strings as delimited text through a PrintWriter. Each writeRow builds one full
 * line in a buffer, quoting every non-null field and escaping embedded quote and escape
 * characters, then writes it; close flushes and closes the underlying writer.
 */
package com.ralvotia.habitminder.helper.utils;

import java.io.PrintWriter;
import java.io.Writer;

public class CSVWriter {
    private PrintWriter writer;
    private char separator;
    private char quote;
    private char escape;
    private String lineEnd;


    public CSVWriter(Writer writer) {
        // The defaults use the double quote as both quote and escape, so an embedded quote is
        // doubled: a"b is written as "a""b".
        this(writer, ',', '\"', '\"', "\n");
    }

    public CSVWriter(Writer writer, char separator, char quote, char escape, String newLine) {
        this.writer = new PrintWriter(writer);
        this.separator = separator;
        this.quote = quote;
        this.escape = escape;
        this.lineEnd = newLine;
    }

    public void close() {
        writer.flush();
        writer.close();
    }

    /**
     * A null record writes nothing, not even a line end. A null field is written as nothing
     * between separators, so {"a", null, "b"} gives "a",,"b".
     */
    public void writeRow(String[] record) {
        if (record == null) {
            return;
        }
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while (i < record.length) {
            if (i != 0) {
                buf.append(separator);
            }
            if (record[i] != null) {
                // A quote of 0 turns off quoting, and an escape of 0 turns off escaping.
                if (quote != 0) {
                    buf.append(quote);
                }
                String output = record[i];
                for (int j = 0; j < output.length(); j++) {
                    char ch = output.charAt(j);
                    if (escape != 0) {
                        if (ch == quote) {
                            buf.append(escape);
                        } else if (ch == escape) {
                            buf.append(escape);
                        }
                    }
                    buf.append(ch);
                }
                if (quote != 0) {
                    buf.append(quote);
                }

            }
            i++;
        }

        // Add a line break
        buf.append(lineEnd);
        // The PrintWriter is built without auto-flush, so rows may stay buffered until close is
        // called.
        writer.write(buf.toString());
    }
}
