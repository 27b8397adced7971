package rallemex.iccube.builder.datasource.file;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdLineReader;
import rallemex.common.xml.CdLocaleXmlAdapter;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * A table read from text lines (files, URLs, text): the first record gives the column names, each
 * following record a row. The values are text, converted on read when the column is a number
 * (with the converter locale) or a date (with the date patterns).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderLineDataTable extends OlapBuilderBaseDataTable<OlapBuilderBaseDataSource> {

    public static final CdProperty ADD_ROW_NUMBER = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "addRowNumber", CdProperty.Access.FIELD);
    public static final CdProperty STRING_CONVERTER_LOCALE = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "stringConverterLocale", CdProperty.Access.FIELD);
    public static final CdProperty STRING_DATE_CONVERTER_NG = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "stringDateConverterNG", CdProperty.Access.FIELD);
    public static final CdProperty STRING_DATE_CONVERTER = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "stringDateConverter", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN_SEPARATOR = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "columnSeparator", CdProperty.Access.FIELD);
    public static final CdProperty COMMENT_MARKER = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "commentMarker", CdProperty.Access.FIELD);
    public static final CdProperty TRIM_STRINGS = new CdReadWriteProperty(OlapBuilderLineDataTable.class, "trimStrings", CdProperty.Access.FIELD);

    protected static final String ROW_NUMBER_COLUMN = "rowNumber";

    protected static final String FILE_NAME_COLUMN = "fileName";

    @XmlElement(name = "addRowNumber")
    private boolean addRowNumber;

    @XmlElement(name = "stringConverterLocale")
    @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
    private Locale stringConverterLocale;

    @XmlElement(name = "stringDateConverterNG")
    private String stringDateConverterNG;

    @XmlElement(name = "stringDateConverter")
    private String stringDateConverter;

    @XmlElement(name = "columnSeparator")
    private String columnSeparator = ",";

    @XmlElement(name = "commentMarker")
    private String commentMarker;

    @XmlElement(name = "trimStrings")
    private boolean trimStrings;

    protected OlapBuilderLineDataTable() {
    }

    protected OlapBuilderLineDataTable(String name) {
        super(name);
    }

    public String getColumnSeparator() {
        return columnSeparator;
    }

    public void setColumnSeparator(String columnSeparator) {
        this.columnSeparator = columnSeparator;
    }

    /**
     * Reads the records of a source (one array of values per record, null at the end).
     */
    public interface RecordReader extends AutoCloseable {
        @Nullable
        String[] next() throws IOException;

        @Override
        void close() throws IOException;
    }

    /**
     * A source of lines of the table and its name (e.g. the file name).
     */
    public record LineSource(String name, CdLineReader reader) {
    }

    /**
     * The sources of the lines of the table (one file, several files, a URL, a text...).
     */
    protected abstract List<LineSource> openSources(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException;

    /**
     * Whether a column with the name of the source is added (several files).
     */
    protected boolean isAddSourceName() {
        return false;
    }

    /**
     * The records of the lines: split on the column separator (see the CSV tables for quotes),
     * comment lines skipped.
     */
    protected RecordReader createRecordReader(CdLineReader reader) {
        final String separator = columnSeparator == null || columnSeparator.isEmpty() ? "," : columnSeparator;
        final Pattern split = Pattern.compile(Pattern.quote("\\t".equals(separator) ? "\t" : separator));
        return new RecordReader() {
            @Override
            public String[] next() throws IOException {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (commentMarker != null && !commentMarker.isEmpty() && line.startsWith(commentMarker)) {
                        continue;
                    }
                    return split.split(line, -1);
                }
                return null;
            }

            @Override
            public void close() throws IOException {
                reader.close();
            }
        };
    }

    @Override
    public boolean isColumnPositionRelevant() {
        return true;
    }

    @Override
    protected List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        final List<IOlapBuilderDataColumnDef> columns = new ArrayList<>();
        final List<LineSource> sources = openSources(context, connection);
        try {
            if (addRowNumber) {
                columns.add(new OlapBuilderDataColumn(OlapBuilderInputType.LONG, OlapBuilderInputType.LONG.name(), ROW_NUMBER_COLUMN));
            }
            if (isAddSourceName()) {
                columns.add(new OlapBuilderDataColumn(OlapBuilderInputType.STRING, OlapBuilderInputType.STRING.name(), FILE_NAME_COLUMN));
            }
            if (!sources.isEmpty()) {
                final String[] header = createRecordReader(sources.get(0).reader()).next();
                if (header != null) {
                    for (String name : header) {
                        columns.add(new OlapBuilderDataColumn(OlapBuilderInputType.STRING, OlapBuilderInputType.STRING.name(), name.trim()));
                    }
                }
            }
        } finally {
            close(sources);
        }
        return columns;
    }

    @Override
    public void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) throws IOException {
        final List<IOlapBuilderDataColumnDef> columns = getAllColumns();
        final List<LineSource> sources = openSources(context, connection);
        try {
            long rowNumber = 0;
            int read = 0;
            for (LineSource source : sources) {
                final RecordReader records = createRecordReader(source.reader());
                if (records.next() == null) {
                    continue;
                }
                String[] record;
                while ((record = records.next()) != null) {
                    if (record.length == 1 && record[0].isEmpty()) {
                        continue;
                    }
                    final List<String> texts = new ArrayList<>();
                    if (addRowNumber) {
                        texts.add(String.valueOf(++rowNumber));
                    }
                    if (isAddSourceName()) {
                        texts.add(source.name());
                    }
                    texts.addAll(Arrays.asList(record));
                    final List<Object> values = new ArrayList<>(columns.size());
                    for (int pos = 0; pos < columns.size(); pos++) {
                        values.add(pos < texts.size() ? convert(columns.get(pos), texts.get(pos)) : null);
                    }
                    if (!consumer.onRow(values) || (limit > 0 && ++read >= limit)) {
                        return;
                    }
                }
            }
        } finally {
            close(sources);
        }
    }

    /**
     * The text of a column: trimmed when asked; numbers parsed with the converter locale, dates
     * with the date patterns (else left as text for the type of the column).
     */
    @Nullable
    protected Object convert(IOlapBuilderDataColumnDef column, @Nullable String text) {
        if (text == null) {
            return null;
        }
        final String value = trimStrings ? text.trim() : text;
        final OlapBuilderInputType type = column.getType();
        if (type == null || value.isBlank()) {
            return value;
        }
        if (type.isNumber() && stringConverterLocale != null) {
            final ParsePosition position = new ParsePosition(0);
            final Number number = NumberFormat.getInstance(stringConverterLocale).parse(value.trim(), position);
            return number != null && position.getIndex() == value.trim().length() ? number : value;
        }
        if (type == OlapBuilderInputType.DATE || type == OlapBuilderInputType.DATETIME) {
            if (stringDateConverterNG != null && !stringDateConverterNG.isBlank()) {
                final TemporalAccessor parsed = DateTimeFormatter.ofPattern(stringDateConverterNG, stringConverterLocale != null ? stringConverterLocale : Locale.ENGLISH).parse(value.trim());
                final LocalDate date = new LocalDate(parsed.get(ChronoField.YEAR), parsed.get(ChronoField.MONTH_OF_YEAR), parsed.get(ChronoField.DAY_OF_MONTH));
                if (type == OlapBuilderInputType.DATE) {
                    return date;
                }
                final int hour = parsed.isSupported(ChronoField.HOUR_OF_DAY) ? parsed.get(ChronoField.HOUR_OF_DAY) : 0;
                final int minute = parsed.isSupported(ChronoField.MINUTE_OF_HOUR) ? parsed.get(ChronoField.MINUTE_OF_HOUR) : 0;
                final int second = parsed.isSupported(ChronoField.SECOND_OF_MINUTE) ? parsed.get(ChronoField.SECOND_OF_MINUTE) : 0;
                return new LocalDateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), hour, minute, second);
            }
            if (stringDateConverter != null && !stringDateConverter.isBlank()) {
                try {
                    final Date date = new SimpleDateFormat(stringDateConverter, stringConverterLocale != null ? stringConverterLocale : Locale.ENGLISH).parse(value.trim());
                    return type == OlapBuilderInputType.DATE ? LocalDate.fromDateFields(date) : LocalDateTime.fromDateFields(date);
                } catch (ParseException ex) {
                    throw new IllegalArgumentException("column [" + column.getName() + "] : cannot parse the date [" + value + "] with [" + stringDateConverter + "]", ex);
                }
            }
        }
        return value;
    }

    private static void close(List<LineSource> sources) throws IOException {
        for (LineSource source : sources) {
            source.reader().close();
        }
    }
}
