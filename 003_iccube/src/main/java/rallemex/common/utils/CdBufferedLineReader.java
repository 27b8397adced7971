package rallemex.common.utils;

import java.io.BufferedReader;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class CdBufferedLineReader implements CdLineReader {

    private final BufferedReader reader;

    private final String name;

    private int lineNumber;

    public CdBufferedLineReader(BufferedReader reader, String name) {
        this.reader = reader;
        this.name = name;
    }

    @Nullable
    @Override
    public String readLine() throws IOException {
        final String line = reader.readLine();
        if (line != null) {
            lineNumber++;
        }
        return line;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
