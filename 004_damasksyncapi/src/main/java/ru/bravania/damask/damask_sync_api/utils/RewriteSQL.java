/*
 * Rewrites SQL text so that string literals are replaced by tokens from a token service and, when
 * enabled, table, schema, column, alias and index names are replaced by metadata tokens. rewrite
 * parses the input with JSqlParser and hands each statement to a per-type process method, which
 * changes the parsed tree in place before the statement list is printed back as text. Literals go
 * through tokenizeValue with the configured group and its default template, and names go through
 * tokenizeMetadata with the metadata group. Nested expressions and selects are walked by a custom
 * ExpressionDeParser paired with a SelectDeParser, while FROM items of UPDATE, MERGE and joins use
 * a separate FromItemVisitor. Checked IOExceptions from tokenization are wrapped in
 * RuntimeException inside visitors and leave rewrite as SQLException.
 */
package ru.bravania.damask.damask_sync_api.utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.UnsupportedStatement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.merge.MergeInsert;
import net.sf.jsqlparser.statement.merge.MergeUpdate;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.ParenthesedFromItem;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.service.IgniteTokenService;
import ru.bravania.damask.damask_sync_api.service.TokenGroupService;

/**
 * Holds one configuration (groups, flags, skip prefix, services) and one pair of visitors, so an
 * instance applies the same tokenization settings to every statement it rewrites.
 */
public class RewriteSQL {
    private final static Logger log = LoggerFactory.getLogger(RewriteSQL.class);
    /**
     * When false, every name is left as written and only string literals are tokenized.
     */
    private final boolean tokenizeMetadata;
    /**
     * Only takes effect together with tokenizeMetadata; schema qualifiers of tables are tokenized
     * only when both are true.
     */
    private final boolean tokenizeSchemas;
    private final String group;
    private final String groupTemplate;
    private final String metadataGroup;
    /**
     * Literals starting with this prefix are emitted without it and without tokenization; a null
     * or empty prefix disables the check.
     */
    private final String skipTokenizePrefix;
    private final UserDetails userDetails;
    private final IgniteTokenService tokenService;
    private final TokenGroupService tokenGroupService;
    /**
     * Doubles as the expression visitor used by every process method; visiting it mutates nodes as
     * a side effect, and the text it appends is not used for the result.
     */
    private final ExpressionDeParser expressionDeParser;
    private final FromItemVisitor fromItemVisitor;

    /**
     * Resolves everything needed for tokenization up front, so a rewrite call does no group lookup
     * of its own.
     */
    public RewriteSQL(boolean tokenizeMetadata, boolean tokenizeSchemas, String group, String metadataGroup,
                      String skipPrefix, UserDetails userDetails, IgniteTokenService igniteTokenService, TokenGroupService tokenGroupService){
        this.tokenizeMetadata=tokenizeMetadata;
        this.tokenizeSchemas=tokenizeSchemas;
        this.group=group;
        this.metadataGroup=metadataGroup;
        skipTokenizePrefix=skipPrefix;
        this.userDetails=userDetails;
        tokenService=igniteTokenService;
        this.tokenGroupService=tokenGroupService;
        // The group's default template id is looked up once here and reused for every literal; the
        // group must be resolvable by this name or construction fails.
        groupTemplate = tokenGroupService.findTokenGroupByName(group).get().getDefaultTemplateId();
        expressionDeParser = getExpressionDeParser();
        // Instance field initializers run before the constructor body, so myFromItemVisitor is
        // already built when it is copied here.
        fromItemVisitor = myFromItemVisitor;
    }

    /**
     * Returns the input unchanged when it parses to no statements; otherwise returns the library's
     * re-printed form of the mutated statements, so spacing and keyword layout can differ from the
     * input even if nothing was tokenized.
     */
    public String rewrite(String sqlStr) throws SQLException {
        try {
            CCJSqlParser parser = new CCJSqlParser(sqlStr);
            Statements statements = parser.Statements();
            if (statements==null || statements.isEmpty()) return sqlStr;
            for (Object item:statements) {
                // Unsupported statements are only logged; they match no branch below and are
                // printed back as parsed.
                if (item instanceof UnsupportedStatement) log.info(item.toString());
                // Statement types not listed here fall through untouched and are emitted as
                // parsed.
                if (item instanceof CreateTable) {
                    processCreateTable((CreateTable) item);
                } else if (item instanceof CreateView) {
                    processCreateView((CreateView) item);
                } else if (item instanceof Alter) {
                    processAlter((Alter) item);
                } else if (item instanceof Drop) {
                    processDrop((Drop) item);
                } else if (item instanceof Comment) {
                    processComment((Comment) item);
                } else if (item instanceof Select) {
                    processSelect((Select) item);
                } else if (item instanceof Insert) {
                    processInsert((Insert) item);
                } else if (item instanceof Update) {
                    processUpdate((Update) item);
                } else if (item instanceof Delete) {
                    processDelete((Delete) item);
                } else if (item instanceof Merge) {
                    processMerge((Merge) item);
                } else if (item instanceof Truncate) {
                    processTruncate((Truncate) item);
                }
            }
            return (statements.toString());
        }catch (Exception e){
            throw new SQLException(e);
        }
    }

    /**
     * Example: with skip prefix "raw:", the value "raw:abc" returns "abc" and is never sent to the
     * token service.
     */
    private String tokenizeValue(String value) throws IOException {
        // Values carrying the skip prefix are passed through untokenized, with the prefix stripped
        if ((skipTokenizePrefix!=null && !skipTokenizePrefix.isEmpty()) && value!=null && !value.isEmpty() && value.startsWith(skipTokenizePrefix))
            return value.substring(skipTokenizePrefix.length());
        else {
            // Sends a one-element list and takes the first result, yielding null if the service
            // returns an empty list.
            List<String> res = tokenService.tokenize(Collections.singletonList(value), group, groupTemplate);
            return res.stream().findFirst().orElse(null);
        }
    }

    private String tokenizeMetadata(String value) throws IOException {
        // Names use the metadata group with the fixed "dbmeta" template instead of the value group
        // and its default template.
        List<String> res = tokenService.tokenize(Collections.singletonList(value), metadataGroup, "dbmeta");
        return res.stream().findFirst().orElse(null);
    }
    /**
     * A null table is allowed and leaves nothing to do; empty schema or table names are kept as
     * they are.
     */
    private void processTable(Table table) throws IOException {
        if (tokenizeMetadata) {
            if (tokenizeSchemas && table != null && table.getSchemaName() != null && !table.getSchemaName().isEmpty())
                table.setSchemaName(tokenizeMetadata(table.getSchemaName()));
            if (table != null && table.getName() != null && !table.getName().isEmpty())
                table.setName(tokenizeMetadata(table.getName()));
        }
    }
    /**
     * Unlike the name helpers below, the column name is passed to tokenization without a null or
     * empty check.
     */
    private void processColumn(Column column) throws IOException {
        if (tokenizeMetadata)
            column.setColumnName(tokenizeMetadata(column.getColumnName()));
    }
    /**
     * Empty and null literals are skipped, so '' stays '' in the output.
     */
    private void processStringValue(StringValue stringValue) throws IOException {
        if (stringValue != null && stringValue.getValue() != null && !stringValue.getValue().isEmpty()) {
            stringValue.setValue(tokenizeValue(stringValue.getValue()));
        }
    }
    private void processAlias(Alias alias) throws IOException {
        if (tokenizeMetadata && alias!=null && alias.getName()!=null && !alias.getName().isEmpty())
            alias.setName(tokenizeMetadata(alias.getName()));
    }
    /**
     * Returns the name unchanged when metadata tokenization is off or the name is null or empty;
     * processTableName follows the same rule.
     */
    private String processColumnName(String columnName) throws IOException {
        if(tokenizeMetadata && columnName!=null && !columnName.isEmpty()){
            return tokenizeMetadata(columnName);
        }else {
            return columnName;
        }
    }
    private String processTableName(String tableName) throws IOException {
        if(tokenizeMetadata && tableName!=null && !tableName.isEmpty()){
            return tokenizeMetadata(tableName);
        }else {
            return tableName;
        }
    }
    /**
     * Each CTE gets its alias tokenized and its body walked as a full select.
     */
    private void processWithItemsList(List<WithItem> withItemsList) throws IOException{
        if (withItemsList!=null)
            for (WithItem withItem:withItemsList){
                processAlias(withItem.getAlias());
                processSelect(withItem.getSelect());
            }
    }
    private void processFromItem(FromItem fromItem) throws IOException{
        if (fromItem!=null){
            processAlias(fromItem.getAlias());
            // The visitor handles only plain tables and the body of a parenthesized select.
            // Lateral subselects, table functions, parenthesized from-items and VALUES are left
            // untouched.
            fromItem.accept(fromItemVisitor);
        }
    }
    private void processJoin(Join join) throws IOException{
        if (join!=null) {
            // The joined item goes through processFromItem, so its alias is tokenized and a plain
            // table or parenthesized select inside it is rewritten.
            processFromItem(join.getFromItem());
            // ON conditions are walked by the expression deparser, so literals and column
            // references in them are tokenized too.
            join.getOnExpressions().forEach(x -> x.accept((ExpressionVisitor) expressionDeParser));
        }
    }
    private void processJoins(List<Join> joins) throws IOException{
        if (joins!=null)
            for (Join join:joins)
                processJoin(join);
    }
    /**
     * Both sides of each SET are expression lists; visiting them tokenizes the target column names
     * and any literals in the assigned values.
     */
    private void processUpdateSets(List<UpdateSet> updateSets) throws IOException {
        if (updateSets!=null)
            for (UpdateSet updateSet:updateSets) {
                updateSet.getColumns().accept((ExpressionVisitor) expressionDeParser);
                updateSet.getValues().accept((ExpressionVisitor) expressionDeParser);
            }
    }
    private void processTables(List<Table> tables) throws IOException {
        if (tables!=null)
            for (Table table:tables){
                processTable(table);
            }
    }
    /**
     * The view name, the body select and any explicit column list are all rewritten; column list
     * entries are tokenized by name only.
     */
    private void processCreateView(CreateView statement) throws IOException {
        if (statement!=null) {
            processTable(statement.getView());
            statement.getSelect().accept((ExpressionVisitor) expressionDeParser);

            if (statement.getColumnNames() != null) {
                for (int i = 0; i < statement.getColumnNames().size(); i++) {
                    statement.getColumnNames().get(i).setColumnName(processColumnName(statement.getColumnNames().get(i).getColumnName()));
                }
            }
        }
    }
    /**
     * Walking a Select through the expression deparser dispatches to the paired SelectDeParser,
     * which reaches tables, aliases, select items and nested expressions.
     */
    private void processSelect(Select select){
        if (select!=null)
            select.accept((ExpressionVisitor) expressionDeParser);
    }
    /**
     * Covers the target table, the explicit column list, the source select, CTEs, ON DUPLICATE KEY
     * updates and the SET form of INSERT.
     */
    private void processInsert(Insert statement) throws IOException {
        if (statement!=null) {
            processTable(statement.getTable());
            if (statement.getColumns()!=null)
                for (Column column:statement.getColumns())
                    processColumn(column);
            processSelect(statement.getSelect());
            processWithItemsList(statement.getWithItemsList());
            processUpdateSets(statement.getDuplicateUpdateSets());
            processUpdateSets(statement.getSetUpdateSets());
        }
    }
    /**
     * Only DROP TABLE and DROP VIEW, in any letter case, are rewritten, and only the bare object
     * name; other drop types pass through.
     */
    private void processDrop(Drop statement) throws IOException {
        if (("table".equals(statement.getType().toLowerCase())  || "view".equals(statement.getType().toLowerCase()))
                && statement.getName().getName()!=null && !statement.getName().getName().isEmpty()) {
            statement.getName().setName(processTableName(statement.getName().getName()));
        }
    }
    /**
     * Only comments attached to a column are rewritten, and both the column name and its owning
     * table are tokenized.
     */
    private void processComment(Comment statement) throws IOException {
        if (statement!=null && statement.getColumn()!=null){
            statement.getColumn().setColumnName(processColumnName(statement.getColumn().getColumnName()));
            processTable(statement.getColumn().getTable());
        }
    }
    /**
     * For each alter expression the column names in type lists, the old and new column names and a
     * new table name are tokenized where present.
     */
    private void processAlter(Alter statement) throws IOException {
        if (statement!=null) {
            processTable(statement.getTable());
            if (statement.getAlterExpressions()!=null)
                for (AlterExpression ae: statement.getAlterExpressions()){
                    if (ae.getColDataTypeList()!=null)
                        for (AlterExpression.ColumnDataType cdt:ae.getColDataTypeList()){
                            cdt.setColumnName(processColumnName(cdt.getColumnName()));
                        }
                    if (ae.getColumnOldName()!=null && !ae.getColumnOldName().isEmpty()){
                        ae.setColumnOldName(processColumnName(ae.getColumnOldName()));
                    }
                    if (ae.getColumnName()!=null && !ae.getColumnName().isEmpty()){
                        ae.setColumnName(processColumnName(ae.getColumnName()));
                    }
                    if (ae.getNewTableName()!=null && !ae.getNewTableName().isEmpty()){
                        ae.setNewTableName(processTableName(ae.getNewTableName()));
                    }
                }
        }
    }
    /**
     * Tokenizes the table, column names, quoted DEFAULT literals, index column names and index
     * names, then any AS SELECT body and LIKE table.
     */
    private void processCreateTable(CreateTable statement) throws IOException, SQLException {
        if (statement!=null){
            processTable(statement.getTable());
            if (statement.getColumnDefinitions()!=null)
                for (ColumnDefinition cd:statement.getColumnDefinitions()){
                    cd.setColumnName(processColumnName(cd.getColumnName()));
                    if (cd.getColumnSpecs()!=null){
                        // Specs are rebuilt into a new list in the same order, so only quoted
                        // literals right after DEFAULT change.
                        List<String> newColumnSpecs = new LinkedList<>();
                        for (int i=0; i < cd.getColumnSpecs().size(); i++){
                            String spec = cd.getColumnSpecs().get(i);
                            String newVal = spec;
                            // Tokenize quoted literals that follow a DEFAULT keyword
                            if (spec!=null && !spec.isEmpty() && spec.startsWith("'") && spec.endsWith("'") && spec.length()>2){
                                // The uppercase comparison lets lowercase default match as well; a
                                // quoted spec at index 0 has no predecessor and is kept.
                                if (i>0 && cd.getColumnSpecs().get(i-1) != null && "DEFAULT".equals(cd.getColumnSpecs().get(i - 1).toUpperCase())) {
                                    newVal = "'" + tokenizeValue(spec.substring(1, spec.length() - 1)) + "'";
                                }
                            }
                            newColumnSpecs.add(newVal);
                        }
                        cd.setColumnSpecs(newColumnSpecs);
                    }
                }
            // Index rewriting is guarded by tokenizeMetadata as a whole, while the
            // processColumnName calls inside would also pass names through when it is off.
            if (tokenizeMetadata && statement.getIndexes()!=null)
                for (Index index:statement.getIndexes()) {
                    if (index.getColumns()!=null && !index.getColumns().isEmpty()){
                        List<String> indexColumnNames=index.getColumnsNames();
                        List<String> newIndexColumnNames = new LinkedList<>();
                        for (String name:indexColumnNames) {
                            newIndexColumnNames.add(processColumnName(name));
                        }
                        index.setColumnsNames(newIndexColumnNames);
                        // The index name is tokenized with the column rule, so a null name stays
                        // null.
                        index.setName(processColumnName(index.getName()));
                    }
                }
            processSelect(statement.getSelect());
            processTable(statement.getLikeTable());
        }
    }
    /**
     * Builds an expression deparser and a select deparser that share one buffer and point at each
     * other, so expressions inside selects and subselects inside expressions all reach these
     * overrides.
     */
    public ExpressionDeParser getExpressionDeParser(){
        StringBuilder buffer = new StringBuilder();
        final ExpressionDeParser expressionDeParser = new ExpressionDeParser(){
            @Override
            public <S> StringBuilder visit(LikeExpression likeExpression, S context) {
                return super.visit(likeExpression, context);
            }

            // The literal is tokenized before super appends it, so the mutated value is also what
            // the node prints later.
            @Override
            public <S> StringBuilder visit(StringValue stringValue, S context) {
                try {
                    processStringValue(stringValue);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return super.visit(stringValue, context);
            }

            @Override
            public <S> StringBuilder visit(AllColumns allColumns, S context) throws RuntimeException{
                try {
                    // Only table-qualified stars such as t.* carry a table to tokenize; a bare *
                    // has nothing to rename.
                    if (allColumns instanceof AllTableColumns){
                        AllTableColumns atc = (AllTableColumns)allColumns;
                        if (atc != null)
                            processTable(atc.getTable());
                    }
                }catch (Exception e){
                    throw new RuntimeException(e);
                }
                return super.visit(allColumns, context);
            }

            @Override
            public <S> StringBuilder visit(Column tableColumn, S context) throws RuntimeException {
                try {
                    // Both the qualifier table and the column name are tokenized, so t.col becomes
                    // token(t).token(col) when metadata tokenization is on.
                    processTable(tableColumn.getTable());
                    processColumn(tableColumn);
                } catch (Exception e){
                    throw new RuntimeException(e);
                }
                return super.visit(tableColumn, context);
            }
        };
        // Subselects reached from expressions, CTE bodies and FROM tables are routed through these
        // overrides by setSelectVisitor below.
        SelectDeParser deparser = new SelectDeParser(expressionDeParser, buffer){
            @Override
            public <S> StringBuilder visit(ParenthesedSelect selectBody, S context) {
                try {
                    if (selectBody!=null)
                        processAlias(selectBody.getAlias());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return super.visit(selectBody, context);
            }

            @Override
            public <S> StringBuilder visit(WithItem withItem, S context) {
                try {
                    if (withItem!=null)
                        processAlias(withItem.getAlias());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return super.visit(withItem, context);
            }

            @Override
            public <S> StringBuilder visit(PlainSelect plainSelect, S context) {
                return super.visit(plainSelect,context);
            }

            // Replaces the library's select-item handling: the alias is tokenized, the expression
            // is walked by the custom expression visitor, and the alias text is appended directly.
            @Override
            public <S> StringBuilder visit(SelectItem<?> selectItem, S context) {
                try {
                    if (selectItem!=null){
                        processAlias(selectItem.getAlias());
                        selectItem.getExpression().accept(getExpressionVisitor(),context);
                        if (selectItem.getAlias()!=null)
                            this.buffer.append(selectItem.getAlias().toString());
                    }
                }  catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return getBuffer();
            }

            @Override
            public <S> StringBuilder visit(Table table, S context) {
                try {
                    processTable(table);
                    if (table!=null)
                        processAlias(table.getAlias());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return super.visit(table,context);
            }
        };
        // Without this link, subselects met inside expressions would be walked by a default select
        // deparser and their tables and aliases would not be tokenized.
        expressionDeParser.setSelectVisitor(deparser);
        expressionDeParser.setBuffer(buffer);
        return expressionDeParser;
    }

    /**
     * This visitor is used for FROM items of UPDATE and MERGE and for joins. It walks the body of
     * a parenthesized select. Aliases are renamed only in processFromItem.
     */
    FromItemVisitor<Void> myFromItemVisitor = new FromItemVisitor<Void>() {
        // Only the table name and schema are rewritten here, so an alias is never tokenized twice.
        @Override
        public <S> Void visit(Table table, S context) {
            try {
                processTable(table);
                return null;
            } catch (Exception e){
                throw new RuntimeException(e);
            }
        }

        @Override
        public <S> Void visit(ParenthesedSelect parenthesedSelect, S context) {
            try {
                if (parenthesedSelect!=null)
                    processSelect(parenthesedSelect.getSelect());
                return null;
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }

        @Override
        public <S> Void visit(LateralSubSelect lateralSubSelect, S context) {
            return null;
        }

        @Override
        public <S> Void visit(TableFunction tableFunction, S context) {
            return null;
        }

        @Override
        public <S> Void visit(ParenthesedFromItem parenthesedFromItem, S context) {
            return null;
        }

        @Override
        public <S> Void visit(Values values, S context) {
            return null;
        }
    };
    /**
     * Rewrites the target table and alias, CTEs, WHERE, SET clauses, both join lists and the FROM
     * item, in that order.
     */
    private void processUpdate(Update statement) throws IOException {
        if (statement!=null){
            processTable(statement.getTable());
            if (statement.getTable()!=null)
                processAlias(statement.getTable().getAlias());
            processWithItemsList(statement.getWithItemsList());
            if (statement.getWhere()!=null)
                statement.getWhere().accept((ExpressionVisitor) expressionDeParser);
            processUpdateSets(statement.getUpdateSets());
            processJoins(statement.getStartJoins());
            processJoins(statement.getJoins());
            processFromItem(statement.getFromItem());
        }
    }
    /**
     * Besides the main table and its alias, the extra target tables of a multi-table delete and
     * the USING list are renamed; their aliases are not.
     */
    private void processDelete(Delete statement) throws IOException {
        if (statement!=null){
            processTable(statement.getTable());
            if (statement.getTable()!=null)
                processAlias(statement.getTable().getAlias());
            processWithItemsList(statement.getWithItemsList());
            processJoins(statement.getJoins());
            if (statement.getWhere()!=null)
                statement.getWhere().accept((ExpressionVisitor) expressionDeParser);
            processTables(statement.getTables());
            processTables(statement.getUsingList());
        }
    }
    /**
     * Shared null guard for the optional predicates and lists of MERGE clauses.
     */
    private void processExpression(Expression expression) {
        if (expression!=null)
            expression.accept((ExpressionVisitor) expressionDeParser);
    }
    /**
     * Rewrites the target and its alias, the source FROM item, the ON condition and CTEs, then the
     * WHEN MATCHED update and WHEN NOT MATCHED insert clauses when present.
     */
    private void processMerge(Merge statement) throws IOException {
        if (statement!=null){
            processTable(statement.getTable());
            if (statement.getTable()!=null)
                processAlias(statement.getTable().getAlias());
            processFromItem(statement.getFromItem());
            statement.getOnCondition().accept((ExpressionVisitor) expressionDeParser);
            processWithItemsList(statement.getWithItemsList());
            MergeUpdate mergeUpdate = statement.getMergeUpdate();
            if (mergeUpdate!=null){
                processExpression(mergeUpdate.getAndPredicate());
                processUpdateSets(mergeUpdate.getUpdateSets());
                processExpression(mergeUpdate.getWhereCondition());
                processExpression(mergeUpdate.getDeleteWhereCondition());
            }
            MergeInsert mergeInsert = statement.getMergeInsert();
            if (mergeInsert!=null){
                processExpression(mergeInsert.getAndPredicate());
                // Insert columns and values are expression lists, so column names and literal
                // values are tokenized by the same visitor.
                processExpression(mergeInsert.getColumns());
                processExpression(mergeInsert.getValues());
                processExpression(mergeInsert.getWhereCondition());
            }
        }
    }
    /**
     * Only the truncated table's name, and its schema when enabled, are tokenized.
     */
    private void processTruncate(Truncate statement) throws IOException {
        if (statement!=null)
            processTable(statement.getTable());
    }
}
