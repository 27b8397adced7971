/*
 * Parses a load-partitions request into a UxLoadPartitionsQuery. Partitions come from two sources:
 * one table given by dataTableName with a partition list, and any number of partitions definition
 * strings. Each definition is tokenized with the MDX scanner and has the form "table p1 p2 ..."
 * or, for a range, "table p1 : p2". Entries that name the same table are merged into one, and the
 * request is rejected if no partition is collected.
 */
package rallemex.iccube.ux.admin.queries.schema.partition;

import rallemex.common.mdx.scanner.CdMdxScanner;
import rallemex.common.mdx.scanner.CdMdxToken;
import rallemex.common.mdx.scanner.CdMdxTokenKind;
import rallemex.common.mdx.scanner.exception.CdMdxScannerException;
import rallemex.common.mdx.scanner.token.CdMdxDelimitedIdentifierToken;
import rallemex.common.mdx.scanner.token.CdMdxKeywordToken;
import rallemex.common.mdx.scanner.token.CdMdxNumberToken;
import rallemex.common.mdx.scanner.token.CdMdxRegularIdentifierToken;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadTablePartitionsParams;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class UxLoadPartitionsQueryMeta extends UxAbstractSchemaQueryMeta {

	public final static UxLoadPartitionsQueryMeta LoadPartitions = new UxLoadPartitionsQueryMeta();

	public UxLoadPartitionsQueryMeta() {
		super(UxConsoleConstants.QueryName.LoadPartitions);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		Integer timeoutS = params.getIntegerParameter("timeoutS");
		String schemaName = params.getExistingStringParameter("schemaName");
		String dataSourceName = params.getExistingStringParameter("dataSourceName");

		String tableName = params.getStringParameter("dataTableName");
		List<String> tablePartitions = params.getStringsParameter("partition");

		List<OlapEngineLoadTablePartitionsParams> partitions = new ArrayList<>();
		// The plain form is added first as a non-range entry, so a later definition string for the
		// same table merges into it and must also be non-range.
		if (CdStringUtils.isNotNullAndNotBlank(tableName) && tablePartitions != null && !tablePartitions.isEmpty()) {
			partitions.add(new OlapEngineLoadTablePartitionsParams(tableName, false, tablePartitions));
		}
		List<String> partitionDefs = params.getStringsParameter("partitions");
		if (partitionDefs != null && !partitionDefs.isEmpty()) {
			for (String partitionDef : partitionDefs) {
				if (CdStringUtils.isNotNullAndNotBlank(partitionDef)) {
					parseTablePartitions(partitions, partitionDef);
				}
			}
		}
		// The error names all three parameters, because any one source is enough.
		if (partitions.isEmpty()) {
			throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "dataTableName|partition|partitions");
		}

		// -1 is the value used when the request gives none.
		int waitS = params.getIntegerParameter("waitS", -1);
		int cancelS = params.getIntegerParameter("cancelS", -1);
		boolean continueBackupOnError = params.getBooleanParameter("continueBackupOnError");

		return new UxLoadPartitionsQuery(this, params.getRequestId(), timeoutS, schemaName, dataSourceName, partitions,
				waitS, cancelS, continueBackupOnError);
	}

	/**
	 * Parses one definition. The first token is the table name and is never replaced afterwards,
	 * so "A x B y" gives table A with partitions x, B and y. Each ":" turns on range mode, and
	 * every other token is a partition. For example, "Sales 2020 : 2022" gives table Sales, range
	 * mode, and partitions [2020, 2022].
	 */
	private static void parseTablePartitions(List<OlapEngineLoadTablePartitionsParams> tablesPartitions, String partitionDef) throws UxQueryParserException {
		List<String> tokens = scanTablePartitions(partitionDef);

		String table = null;
		boolean asRange = false;
		List<String> partitions = null;

		for (String token : tokens) {
			if (table == null) {
				if (!token.equals(":") && !token.equals("and")) {
					table = token;
					asRange = false;
					partitions = new ArrayList<>();
				} else {
					throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "table name expected [actual:" + token + "]");
				}
			} else {
				if (token.equals(":")) {
					if (asRange) {
						throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "duplicated partition range for table [" + table + "]");
					} else {
						asRange = true;
					}
				} else {
					partitions.add(token);
				}
			}
		}
		// Reached when the definition has no visible tokens.
		if (table == null) {
			throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "no table partition");
		}
		if (partitions.isEmpty()) {
			throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "no partition for table [" + table + "]");
		}
		// A range needs exactly two bounds, so "t a : b c" is rejected.
		if (asRange && partitions.size() != 2) {
			throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "unexpected partition count for table [" + table + "]");
		}
		// Definitions for a table already in the list are merged into that entry, so each table
		// appears only once.
		OlapEngineLoadTablePartitionsParams existing = getTablePartition(tablesPartitions, table);
		if (existing != null) {
			mergeTablePartitions(existing, asRange, partitions);
		} else {
			tablesPartitions.add(new OlapEngineLoadTablePartitionsParams(table, asRange, partitions));
		}
	}

	@Nullable
	private static OlapEngineLoadTablePartitionsParams getTablePartition(List<OlapEngineLoadTablePartitionsParams> tablesPartitions, String table) {
		for (OlapEngineLoadTablePartitionsParams tablePartitions : tablesPartitions) {
			if (tablePartitions.tableName.equals(table)) {
				return tablePartitions;
			}
		}
		return null;
	}

	private static void mergeTablePartitions(OlapEngineLoadTablePartitionsParams params, boolean asRange, List<String> partitions) throws UxQueryParserException {
		// One table cannot be given both as a range and as a list.
		if (asRange != params.partitionsAsRange) {
			throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "unexpected partition range for table [" + params.tableName + "]");
		}
		// Partitions already present are skipped, and new ones are appended in place to the
		// existing entry's list.
		Set<String> existingPartitions = new HashSet<>(params.partitions);
		for (String partition : partitions) {
			if (!existingPartitions.contains(partition)) {
				params.partitions.add(partition);
			}
		}
		// Only the count of the incoming definition is checked here, after its partitions have
		// been appended.
		if (asRange && partitions.size() != 2) {
			throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, "unexpected partition count for table [" + params.tableName + "]");
		}
	}

	private static List<String> scanTablePartitions(String partitionDef) throws UxQueryParserException {
		try {
			List<String> rawArgs = new ArrayList<>();
			CdMdxScanner scanner = new CdMdxScanner();
			List<CdMdxToken> tokens = scanner.scan(partitionDef, "?");
			for (CdMdxToken token : tokens) {
				// Invisible tokens are dropped so they cannot end up as table or partition names.
				if (token.isInvisible()) {
					continue;
				}
				// The range token is kept as its lexeme, which parseTablePartitions compares
				// against ":" to switch on range mode.
				if (token.getKind() == CdMdxTokenKind.RANGE) {
					rawArgs.add(token.getLexeme());
				} else if (token instanceof CdMdxRegularIdentifierToken) {
					// Identifiers contribute their identifier value instead of the raw lexeme.
					rawArgs.add(((CdMdxRegularIdentifierToken) token).getIdentifier());
				} else if (token instanceof CdMdxDelimitedIdentifierToken) {
					rawArgs.add(((CdMdxDelimitedIdentifierToken) token).getIdentifier());
				} else if (token instanceof CdMdxNumberToken || token instanceof CdMdxKeywordToken) {
					rawArgs.add(token.getLexeme());
				} else {
					// Any other kind of token rejects the whole request; the message gives the
					// token's start offset and text.
					String error = "illegal argument (pos:" + token.getStartOffset() + ") " + token.getLexeme();
					throw new UxQueryParserException(UxErrorCode.LOAD_PARTITIONS_ERROR, error);
				}
			}

			return rawArgs;
		} catch (CdMdxScannerException ex) {
			throw new UxQueryParserException(ex, UxErrorCode.LOAD_PARTITIONS_ERROR, ex.getMessage());
		}
	}

}
