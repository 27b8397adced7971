/*
 * Pull parser that cuts a byte stream into fixed-width fields. next reads one line into buffer,
 * asks the specification for that line's record type, and queues a FIELD_EVENT for each field that
 * fits in the line; later calls return those events in order, then a NEWLINE_EVENT held in
 * overrideNext. hasNext is true while events are queued or a byte can still be read; at the end of
 * the stream it sets curEvent to ENDDATA_EVENT, which next returns, and after that hasNext is
 * false. setSpecification must be called first, as hasNext and next both throw without it.
 */
package com.fenvenex.utilities.parser.fixed.impl;

import com.fenvenex.utilities.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FixedParser
{

    /**
     * Only the starting value of curEvent; next never returns an event of this type.
     */
    public static final int STARTDATA_EVENT = 0;
    public static final int ENDDATA_EVENT = 1; //Fired when the end of the file is reached.
    public static final int FIELD_EVENT = 2; // Column data item.
    public static final int NEWLINE_EVENT = 3; // Fired after the last field of a record.

    private InputStream inputStream;
    private boolean trimFields;
    private int curCol = 1;
    private FixedSpecification specification = null;

    public FixedParser(InputStream inputStream, boolean trimFields)
    {
        // The pushback wrapper lets hasNext read one byte ahead and push it back, so loadBuffer
        // still sees it as the line's first byte.
        this.inputStream = new PushbackInputStream(inputStream);
        this.trimFields = trimFields;
        // Starting at STARTDATA lets hasNext tell the first time it finds the stream empty, when
        // it switches to ENDDATA, from later calls, which return false.
        this.curEvent = new Event(STARTDATA_EVENT);
    }

    public void setSpecification(FixedSpecification specification){
        this.specification = specification;
    }

    Event curEvent = null;
    public boolean hasNext(){
        if (specification == null){
            throw new RuntimeException("No Specification provided.");
        }
        if (eventList.size() > 0 || overrideNext != null){
            return true;
        }
        try {
            // Peek one byte and push it back; a slow stream is waited on rather than taken as
            // finished.
            int peek = inputStream.read();
            if (peek >= 0) {
                ((PushbackInputStream) inputStream).unread(peek);
                return true;
            }else if (curEvent.eventType == ENDDATA_EVENT){
                return false;
            }else {
                curEvent = new Event(ENDDATA_EVENT);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return true;
    }



    /**
     * Holds a NEWLINE_EVENT once the last queued field is handed out, so the following call closes
     * the line.
     */
    private Event overrideNext = null;
    /**
     * Text of the line being cut; null means the next call must read a new line.
     */
    private String buffer = null;
    private ArrayList<Event> eventList = new ArrayList<>();

    /**
     * Reads bytes up to, not including, the next '\n' or the end of input, dropping bytes equal to
     * 12. Each byte is decoded as US-ASCII on its own, so a byte above 127 becomes the replacement
     * character, and a '\r' before the '\n' stays at the end of the line. The event queue is
     * replaced so it holds only this line's fields.
     */
    private void loadBuffer() throws IOException {
        int nextByte = inputStream.read();
        buffer = "";
        while (nextByte >= 0 && nextByte != '\n'){
            if (nextByte != 12) {
                byte[] b = new byte[1];
                b[0] = (byte) nextByte;
                buffer += new String(b, StandardCharsets.US_ASCII);
            }
            nextByte = inputStream.read();
        }
        eventList = new ArrayList<>();
    }

    private boolean isFirst = true;
    public Event next(){
        if (specification == null){
            throw new RuntimeException("No Specification provided.");
        }
        try {
            if (overrideNext != null){
                Event retVal = overrideNext.duplicate();
                overrideNext = null;
                return retVal;
            }else if (eventList.size() == 1){
                isFirst = false;
                overrideNext = new Event(NEWLINE_EVENT);
                return eventList.remove(0);

            }else if (eventList.size() > 0){
                return eventList.remove(0);
            }
            // Once the end is reached, every further call returns the same ENDDATA event.
            if (curEvent.eventType == ENDDATA_EVENT){
                return curEvent;
            }
            if (buffer == null){
                loadBuffer();
            }
            // The record type is chosen from the raw line text, before any field is cut.
            FixedSpecification.Record recType = specification.getRecordType(buffer);
            for (String fieldName : recType.getFields().keySet()){
                FixedSpecification.Field field = recType.getField(fieldName);
                // A field is emitted only if its start and length are both set and the whole slice
                // fits: start 5 and length 3 need a line of at least 8 characters and yield
                // characters 5 to 7; a shorter line drops the field instead of padding it.
                if (buffer.length() >= field.getStart()+field.getLength() && field.getStart() != -1 && field.getLength() != -1){
                    String value = buffer.substring(field.getStart(),field.getStart()+field.getLength());
                    if (trimFields){
                        value = value.trim();
                    }
                    Event event = new Event(FIELD_EVENT,fieldName,value);
                    eventList.add(event);
                }
            }
            buffer = null;
            // If no field fits the line, only the NEWLINE_EVENT is returned.
            if (eventList.isEmpty()){
                return new Event(NEWLINE_EVENT);
            }
            // With a single field the size-one branch above is never reached for this line, so the
            // NEWLINE_EVENT is armed here.
            if (eventList.size() == 1){
                overrideNext = new Event(NEWLINE_EVENT);
            }
            return eventList.remove(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }



    private boolean isPrintable(int nextByte){
        if (nextByte >= 32 && nextByte < 126){
            return true;
        }
        return false;
    }

    /**
     * An inner, non-static class, so its constructor can read the parser's trimFields.
     */
    public class Event
    {
        private int eventType = -1;
        private String fieldName = null;
        private String value = null;

        public Event(int eventType)
        {
            this.eventType = eventType;
        }

        public Event(int eventType, String fieldName, String value)
        {
            this.eventType = eventType;
            this.fieldName = fieldName;
            // Values failing StringUtil.isValid are kept as given.
            if (trimFields && StringUtil.isValid(value)) {
                this.value = value.trim();
            }else{
                this.value = value;
            }
        }
        /**
         * Builds a fresh event through the three-argument constructor; next uses it to hand out
         * overrideNext.
         */
        public Event duplicate(){
            return new Event(this.eventType, this.getFieldName(),this.getValue());
        }
        public int getEventType()
        {
            return eventType;
        }

        public String getFieldName()
        {
            return fieldName;
        }

        public String getValue()
        {
            return value;
        }
    }

}
