/*
 * Describes a fixed-width layout as named record types, each holding fields placed by start offset
 * and length. The constructor upper-cases the layout name and creates a DEFAULT record; addRecord
 * adds further records and addField attaches fields to a named record or to DEFAULT. The two
 * getRecordType methods pick a record for a raw line (FixedParser) or for a built row
 * (FixedParserEngine): they walk the non-DEFAULT records in insertion order, return the first that
 * matches, and fall back to DEFAULT. Record and field keys are upper-cased, so lookups through
 * them ignore case.
 */
package com.fenvenex.utilities.parser.fixed.impl;

import com.fenvenex.utilities.parser.fixed.FixedRow;
import com.fenvenex.utilities.string.StringUtil;

import java.util.LinkedHashMap;

public class FixedSpecification {

    private String name;
    /**
     * Insertion order is the order getRecordType tries records in; DEFAULT is entered first but
     * skipped while matching.
     */
    private LinkedHashMap<String, Record> records = new LinkedHashMap<>();

    public FixedSpecification(String name){
        this.name = name.toUpperCase();
        Record defRec = new Record("DEFAULT",null,null);
        records.put(defRec.recordName,defRec);
    }

    public LinkedHashMap<String, Record> getRecords() {
        return records;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name.toUpperCase();
    }

    /**
     * Names failing StringUtil.isValid and names already present, DEFAULT included, are ignored,
     * so the first definition stands; e.g. addRecord("hdr", "TYPE", "H") stores record HDR,
     * matched when its field TYPE reads H.
     */
    public void addRecord(String recordName, String valueField, String value){
        Record rec = null;
        if (StringUtil.isValid(recordName) && !records.containsKey(recordName.toUpperCase())){
            rec = new Record(recordName.toUpperCase(),valueField,value);
            records.put(rec.recordName.toUpperCase(),rec);
        }
    }

    /**
     * For each non-DEFAULT record: one with no value field and no valid value is returned for any
     * line, shadowing every record after it; one whose value field is not among its own fields is
     * skipped; one with a valid value matches when the text at its value field, trimmed, equals
     * that value ignoring case; one with a value field but no valid value matches any line. E.g.
     * TYPE at start 0, length 1, value H matches line "H0042" but not an empty line, whose slice
     * is "".
     */
    public FixedSpecification.Record getRecordType(String buffer){
        Record returnRecord = records.get("DEFAULT");
        for (String recordKey : this.records.keySet()){
            if (!recordKey.equalsIgnoreCase("DEFAULT")){
                Record record = this.records.get(recordKey);
                Field field = record.getField(record.valueField);
                if (record.valueField == null && !StringUtil.isValid(record.getValue())) {
                    // a record with no value needs no value field
                    return record;
                }
                if (field != null) {
                    // A line shorter than the value field is read only as far as it reaches.
                    String value = buffer.substring(Math.min(field.getStart(), buffer.length()), Math.min(field.getStart() + field.getLength(), buffer.length()));
                    if (StringUtil.isValid(record.getValue()) && (record.getValue().equalsIgnoreCase(value.trim()))) {
                        returnRecord = record;
                        return returnRecord;

                    } else if (!StringUtil.isValid(record.getValue())) {
                        returnRecord = record;
                        return returnRecord;
                    }
                }
            }
        };
        return returnRecord;
    }

    /**
     * Same matching as the line version, but the value field's text is taken from the row, trying
     * the field name as given, then its field number as text, then the upper-cased name; e.g.
     * field Type with number 3 tries keys Type, 3 and TYPE.
     */
    public Record getRecordType(FixedRow row) {
        Record returnRecord = records.get("DEFAULT");
        for (String recordKey : this.records.keySet()) {
            if (!recordKey.equalsIgnoreCase("DEFAULT")) {
                Record record = this.records.get(recordKey);
                Field field = record.getField(record.valueField);
                if (record.valueField == null && !StringUtil.isValid(record.getValue())) {
                    // a record with no value needs no value field
                    return record;
                }
                if (field != null) {
                    String value = (String)row.get(field.fieldName);
                    if (value == null) {
                        value = (String) row.get(Integer.toString(field.fieldNumber));
                    }
                    if (value == null) {
                        value = (String) row.get(field.fieldName.toUpperCase());
                    }
                    // If none of the three keys is in the row, the row is not of this record.
                    if (StringUtil.isValid(record.getValue()) && value != null && (record.getValue().equalsIgnoreCase(value.trim()))) {
                        returnRecord = record;
                        return returnRecord;

                    } else if (!StringUtil.isValid(record.getValue())) {
                        returnRecord = record;
                        return returnRecord;
                    }
                }
            }
        }
        ;
        return returnRecord;
    }

    /**
     * A record type failing StringUtil.isValid means DEFAULT; any other must already exist through
     * addRecord, because an unknown name leaves rec null and the call fails with a
     * NullPointerException.
     */
    public void addField(String fieldName, String recordType, int fieldNumber, int dataType, int start, int length, String defVal) {
        Record rec = null;
        if (StringUtil.isValid(recordType)){
            rec = records.get(recordType.toUpperCase());
        }else{
            rec = records.get("DEFAULT");
        }
        rec.addField(fieldName,fieldNumber,dataType,start,length,defVal);
    }

    /**
     * A record type: the field whose text identifies it, the text that field must hold, and its
     * fields keyed by upper-cased name in insertion order, which is the order FixedParser emits
     * them in.
     */
    public class Record{
        private String recordName;
        private String valueField;
        private String value;
        private LinkedHashMap<String,Field> fields = new LinkedHashMap<>();

        public Record(String recordName, String valueField, String value){
            this.recordName = recordName;
            this.valueField = valueField;
            this.value = value;
        }

        public LinkedHashMap<String, Field> getFields() {
            return fields;
        }

        /**
         * A null name returns null, which getRecordType treats as a record without a value field.
         */
        public FixedSpecification.Field getField(String fieldName){
            return (fieldName == null) ? null : fields.get(fieldName.toUpperCase());
        }

        /**
         * Linear scan returning the first field with that number, or null if none has it.
         */
        public FixedSpecification.Field getField(int fieldNumber){
            for (String key : fields.keySet()){
                Field curField = fields.get(key);
                if (curField.getFieldNumber() == fieldNumber){
                    return curField;
                }
            }
            return null;
        }

        /**
         * Redefining a field updates its number, type, start and length in place but keeps its
         * first default value and name spelling; putting it back under the same key leaves its
         * position in the map unchanged.
         */
        public FixedSpecification.Field addField(String fieldName, int fieldNumber, int fieldType, int start, int length, String defaultValue){
            Field field = null;
            if (fields.containsKey(fieldName.toUpperCase())){
                field = fields.get(fieldName.toUpperCase());
                field.setFieldNumber(fieldNumber);
                field.setFieldType(fieldType);
                field.setStart(start);
                field.setLength(length);
                fields.put(field.fieldName.toUpperCase(),field);
            }else {
                field = new Field(fieldName, fieldNumber, fieldType, start, length, defaultValue);
                fields.put(field.fieldName.toUpperCase(), field);
            }
            return field;
        }

        public String getRecordName() {
            return recordName;
        }

        public String getValueField() {
            return valueField;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * One field's placement: start is a zero-based character offset into the line and length a
     * character count, as used by substring in FixedParser, which skips the field when either is
     * -1; fieldType becomes the column data type.
     */
    public class Field{
        private int fieldNumber;
        private String fieldName;
        private int fieldType;
        private int start;
        private int length;
        private String defaultValue;

        public Field(String fieldName){
            this.fieldName = fieldName;
        }

        public Field(String fieldName, int fieldNumber, int fieldType, int start, int length, String defaultValue) {
            this.fieldName = fieldName;
            this.fieldNumber = fieldNumber;
            this.fieldType = fieldType;
            this.start = start;
            this.length = length;
            this.defaultValue = defaultValue;
        }

        public int getFieldNumber() {
            return fieldNumber;
        }

        public void setFieldNumber(int fieldNumber) {
            this.fieldNumber = fieldNumber;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public int getFieldType() {
            return fieldType;
        }

        public void setFieldType(int fieldType) {
            this.fieldType = fieldType;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
