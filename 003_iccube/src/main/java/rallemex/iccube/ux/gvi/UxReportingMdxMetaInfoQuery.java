/*
 * Builds the metadata reply for the MDX console: the names of every function the engine reports,
 * help links for those backed by Java functions, and fixed tables mapping cell property names and
 * MDX keywords to link target strings. executeQuery gathers all four collections in one pass and
 * wraps them with a root URL in a UxReportingMdxMetaInfo returned as a success reply. Nothing is
 * kept between calls, so each request rebuilds every collection.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.eval.function.OlapFunction;
import rallemex.iccube.olap.eval.function.mdx.numeric.OlapJavaFunction;
import rallemex.iccube.plugin.function.OlapPluginUserJavaFunction;
import rallemex.iccube.plugin.function.OlapPluginUserJavaFunctionUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UxReportingMdxMetaInfoQuery extends UxQuery {

	public UxReportingMdxMetaInfoQuery(UxQueryMeta meta, OlapRequestId requestId) {
		super(meta, requestId);
	}
	
	//---------------------------------------------------------------------------------------executeQuery
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {

		// Base location handed to the reply unchanged, alongside the link maps built below.
		String rootURL = "http://www.docs-site.example/support/documentation/";

		//----------------- functions
		List<String>         functions      = new ArrayList<String>();
		// Keyed by the function name in lower case, so lookups must lower-case the name too; two
		// functions whose names differ only in case share one entry, and the later one in
		// iteration order wins.
		Map<String, String>  functionsLinks = new HashMap<String, String>();
		
		OlapEngineComponent engine = queryContext.getOlapEngineComponent();
		
		// "java functions"
		Collection<OlapFunction> eFunctions = engine.getAllFunctions();
		
		// Every function's name goes into functions in engine iteration order and with its
		// original case; only Java-backed functions also get an entry in functionsLinks.
		for(OlapFunction eFunction : eFunctions){
			if(eFunction instanceof OlapJavaFunction){
                OlapJavaFunction jFunction = (OlapJavaFunction)eFunction;
                OlapPluginUserJavaFunction underlying = jFunction.getFunction();
				
				// The runtime class name is split on '$' and only the first piece is kept, so a
				// nested or anonymous class such as a.b.Group$1 resolves to its enclosing class
				// a.b.Group, while a name without '$' is used whole.
				String cname  = underlying.getClass().getName();
				String[] cnames = cname.split("\\$");
				
				// The group link is looked up by the enclosing class name, so functions nested in
				// one outer class are all looked up with the same key.
				String link       = OlapPluginUserJavaFunctionUtils.getGroupLink(cnames[0]);
				functionsLinks.put( eFunction.getName().toLowerCase(), link );
			}

			functions.add(eFunction.getName());
		}

		//----------------- cell properties
        Map<String, String> cellProperties = new HashMap<String, String>();
		
		// Keys are lower-case property names and many share one target value; each key is put
		// once, so no entry replaces another.
		cellProperties.put("action_type",          "server.mdx.Cell%20Properties");
		cellProperties.put("back_color",           "server.mdx.Cell%20Properties");
		cellProperties.put("cell_ordinal",         "server.mdx.Cell%20Properties");
		cellProperties.put("font_flags",           "server.mdx.Cell%20Properties");
		cellProperties.put("font_name",            "server.mdx.Cell%20Properties");
		cellProperties.put("font_size",            "server.mdx.Cell%20Properties");
		cellProperties.put("fore_color",           "server.mdx.Cell%20Properties");
		cellProperties.put("formatted_value",      "server.mdx.Cell%20Properties");
		cellProperties.put("formatted_value_ex",   "server.mdx.Cell%20Properties");
		cellProperties.put("updateable",           "server.mdx.Cell%20Properties");
		cellProperties.put("value",                "server.mdx.Cell%20Properties");
		
		cellProperties.put("associated_measure_group",	"server.mdx.cellProperties.ASSOCIATED_MEASURE_GROUP");
		cellProperties.put("classname",			"server.mdx.cellProperties.CLASSNAME");
		cellProperties.put("display_folder",		"server.mdx.cellProperties.DISPLAY_FOLDER");
		cellProperties.put("format_string",		"server.mdx.cellProperties.FORMAT_STRING");		
		cellProperties.put("language",			"server.mdx.cellProperties.LANGUAGE");
		cellProperties.put("non_empty_behavior",	"server.mdx.cellProperties.NON_EMPTY_BEHAVIOR");		
		cellProperties.put("request_cached",		"server.mdx.cellProperties.REQUEST_CACHED");		
		cellProperties.put("solve_order",		"server.mdx.cellProperties.SOLVE_ORDER");		
		cellProperties.put("style",			"server.mdx.cellProperties.STYLE");		
		cellProperties.put("visible",			"server.mdx.cellProperties.VISIBLE");
		
		// These four keys share their target with the 'category' keyword in customLinks below.
		cellProperties.put("add_children",		"server.mdx.Create%20(Category)");		
		cellProperties.put("add_descendants",		"server.mdx.Create%20(Category)");		
		cellProperties.put("level_name_pattern",	"server.mdx.Create%20(Category)");
		cellProperties.put("default_member_name", "server.mdx.Create%20(Category)");		
		
		
		
		//----------------- custom links
		Map<String, String> customLinks = new HashMap<String, String>();
		
		// Keywords are lower-case and each maps to one target; as with the other maps, a repeated
		// put would replace the earlier value.
		customLinks.put("member",   "server.mdx.Calculated%20Members");
		customLinks.put("category", "server.mdx.Create%20(Category)");
		customLinks.put("create",   "server.mdx.Create%20(Member)");
		
		customLinks.put("drillthrough", "server.mdx.Drillthrough");
		customLinks.put("return",       "server.mdx.Drillthrough");
		customLinks.put("maxrows",      "server.mdx.Drillthrough");
		
		customLinks.put("drop",     "server.mdx.Drop%20(Member)");
		customLinks.put("existing", "server.mdx.Existing");
		customLinks.put("function", "server.mdx.Declared%20Functions");
	    customLinks.put("update",   "server.mdx.Update%20Cube");
		customLinks.put("where",    "server.mdx.Where%20Clause");
		
		// Values may carry a '#' fragment after the page key; result_cache and cancel_all_requests
		// share the same one.
		customLinks.put("result_cache",         "server.user_guide.using.exec_commands#result_cache");
		customLinks.put("cancel_all_requests",  "server.user_guide.using.exec_commands#result_cache");
		customLinks.put("expr",                 "server.user_guide.using.exec_commands#expr");
		
		// tidy
		customLinks.put("tidypostprocessor",    "server.post_processing.index");
		
		// The function list and the link map are built independently, so a function without a Java
		// implementation appears in functions but has no key in functionsLinks.
		return UxReply.success(
			new UxReportingMdxMetaInfo(rootURL, functions, functionsLinks, cellProperties, customLinks)
		);
	}

}
