/*
 * Indexes the MDX help Markdown files by lowercase base name and finds the files that match a
 * function name, either exactly or by Jaro-Winkler distance. The index is built once in a static
 * concurrent map and reused by later searches. cleanAndFilterMD then reads one file and keeps only
 * the sections named in a list, trimming lines to cut tokens.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapIdeaRuntime;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.text.similarity.JaroWinklerDistance;

public class MCPToolDocMdxFunctionUtil {

	enum MDHeaders {
		/**function definition**/
		Header("Header"),
		Parameters("Parameters"),
		Return("Return"),
		/**natural language**/
		Description("Description"),
		/**technical doc skip**/
		SinceVersion("Since Version"),
		/**doc examples look for result**/
		Examples("Examples"),
		/**more advanced so skip later**/
		SpecialExamples("Special Examples"),
		/**Do we want to propose other functions ? **/
		SeeAlso("See Also"),
		/**looks specific to XMLA**/
		XMLAProperties("XMLA Properties");
		
		final String tag;
		MDHeaders(String tag) {
			this.tag = tag;
		}
	}

	/**
	 * These are the sections copied for a single documented function; any section not listed here
	 * is dropped.
	 */
	public static final List<MDHeaders> accepted = Arrays.asList(
		MDHeaders.Header,
		MDHeaders.Parameters,
		MDHeaders.Return,
		MDHeaders.Description, 
		MDHeaders.Examples
	);
		
	/**
	 * This is the exclusive upper bound on Jaro-Winkler distance for a fuzzy candidate, where 0
	 * means identical strings.
	 */
	private static double CONFIDENCE_GAP = 0.2;

	private static ConcurrentHashMap<String, HashMap<String, Path>> cache = new ConcurrentHashMap<String, HashMap<String,Path>>();
	
	public static HashMap<String, Path> getFiles(File directory) {		
		// The map holds one entry under a fixed key, so the directory given on the first call is
		// the one indexed for the rest of the process.
		return cache.computeIfAbsent("KEY", s -> {
			HashMap<String, Path> files = new HashMap<String, Path>();
			addToCache(directory.toPath(), files);
			return files;
		});
	}
	
	private static void addToCache(Path directory, HashMap<String, Path> cache) {
		try (Stream<Path> paths = Files.list(directory)) {
	        paths.forEach(path -> {
	            if (Files.isRegularFile(path)) {
	            	// Keys drop ".md" and are lowercased, so "CoalesceNull.md" is stored as
	            	// "coalescenull"; a file with the same base name in another subfolder replaces
	            	// the earlier entry.
	            	cache.put(path.getFileName().toString().replace(".md", "").toLowerCase(), path);
	            } else if (Files.isDirectory(path)) {
	                addToCache(path, cache);
	            }
	        });
	    } catch (IOException e) {
	    	OlapLoggers.MCP_TOOLS.error("[MCP] Error reading doc files ",e);
	    }
	}
	
	/**
	 * Candidates are the files whose Jaro-Winkler distance to the name is below 0.2.
	 * @see JaroWinklerDistance
	 */
	public static List<Path> seachFunctionCandidates(File directory, String fileName, int limit) {
		// Returns null rather than a list when the directory or name is null or the directory is
		// not a folder.
		if (directory == null || fileName == null || !directory.isDirectory()) return null;
		// Spaces are removed and case is lowered to match the key form, so "Coalesce Null" looks
		// up "coalescenull".
		String normalizedTarget = fileName.replace(" ", "").toLowerCase();
		HashMap<String, Path> files = getFiles(directory);
		Path path = files.get(normalizedTarget);
		if(path == null) {
			JaroWinklerDistance jw = new JaroWinklerDistance();
			// Each key is scored against the target, scores of 0.2 or more are dropped, and the
			// closest ones, up to limit, are mapped back to paths; an empty list means nothing was
			// close enough.
			List<Path> topMatches = files.keySet().stream()
					.map(fn -> Map.entry(fn, jw.apply(normalizedTarget, fn)))
					.filter(entry -> entry.getValue() < CONFIDENCE_GAP)
					.sorted(Map.Entry.comparingByValue())
					.limit(limit)
					.map(e -> files.get(e.getKey()))
					.toList();
			return topMatches;
		} else {
			return List.of(path);
		}		
	}
	
	public static String cleanAndFilterMD(Path file, List<MDHeaders> headers) throws IOException {
		StringBuilder result = new StringBuilder();
		// Text before the first "### " heading counts as the Header section.
		MDHeaders currentHeader = MDHeaders.Header;
		boolean keepLine = headers.contains(currentHeader);
		boolean prevLineWasNewLine = false;
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (String line : lines) {	
							
			//Reduce number of tokens			
			if (prevLineWasNewLine && line.isBlank() || line.equals("```")) continue;
			
			if (line.startsWith("### ")) {
				String title = line.substring(3).trim();
				keepLine = false;
				for (MDHeaders header : headers) {
					// Matching is a case-insensitive prefix test, so "### Examples" selects
					// Examples but "### Special Examples" matches no tag; an unmatched heading
					// turns copying off and leaves currentHeader unchanged.
					if (title.regionMatches(true, 0, header.tag, 0, header.tag.length())) {
						currentHeader = header;
						keepLine = true;
						break;
					}
				}
			}
			
			//Reduce number of tokens	
			if(currentHeader == MDHeaders.Examples) {
				if(line.trim().startsWith("<")) {
					continue;
				}
				// Inside Examples, a "**Result**" line stops copying until the next accepted
				// heading, so example queries are kept without their results.
				if(line.startsWith("**Result**")) {
					keepLine = false;
					continue;
				}
			}
			
			prevLineWasNewLine = line.isBlank();
			
			if (keepLine) {
				result.append(line).append('\n');
			}
		}
		return result.toString();
	}
	
	static void main() throws IOException {
		OlapIdeaRuntime runtime = new OlapIdeaRuntime();
		File help = runtime.getInstallHelpDirectory();
		File dir = new File(help, "help/doc/en/server/mdx/CoalesceNull.md");
		cleanAndFilterMD(dir.toPath(), accepted);
		int i=8;
	}
}
