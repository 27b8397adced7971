package rallemex.iccube.builder.datasource.csv;

import rallemex.common.utils.CdLineReader;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the records of CSV lines (a quoted value may span several lines).
 */
public class OlapBuilderCSVReader implements Closeable {

    private final CdLineReader reader;

    private final CSVParser parser;

    public OlapBuilderCSVReader(CdLineReader reader) {
        this(reader, ',', '"', '\\', false, false);
    }

    public OlapBuilderCSVReader(CdLineReader reader, char separator, char quote, char escape, boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        this.reader = reader;
        this.parser = new CSVParserBuilder()
            .withSeparator(separator)
            .withQuoteChar(quote)
            .withEscapeChar(escape)
            .withStrictQuotes(strictQuotes)
            .withIgnoreLeadingWhiteSpace(ignoreLeadingWhiteSpace)
            .build();
    }

    /**
     * The values of the next record, null at the end.
     */
    @Nullable
    public String[] readNext() throws IOException {
        String[] result = null;
        do {
            final String line = reader.readLine();
            if (line == null) {
                if (parser.isPending()) {
                    throw new IOException("unterminated quoted value at the end of [" + reader.getName() + "]");
                }
                return result;
            }
            final String[] values = parser.parseLineMulti(line);
            if (result == null) {
                result = values;
            } else {
                final String[] joined = new String[result.length + values.length];
                System.arraycopy(result, 0, joined, 0, result.length);
                System.arraycopy(values, 0, joined, result.length, values.length);
                result = joined;
            }
        } while (parser.isPending());
        return result;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
