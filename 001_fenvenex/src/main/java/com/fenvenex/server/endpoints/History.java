package com.fenvenex.server.endpoints;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;
import com.fenvenex.utilities.parser.json.JsonRow;
import com.fenvenex.utilities.parser.json.JsonTable;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.remote.DatabaseEntry;
import com.fenvenex.utilities.remote.RemoteConstants;
import com.fenvenex.utilities.remote.FenvenexServerEntry;
import com.fenvenex.utilities.stfwConnectUtility;
import com.fenvenex.utilities.string.Base64Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class History extends absRestEndpoint {

	/**
	 * Unlike Database, a request without post content keeps the previous value of days on this
	 * instance.
	 */
	private String days = null;
	
	public History(NonceHandler n) {
		super(n);
		setEndpointDescription("Databases");
	}

	protected void resolveRequest() throws RestServiceException {

		if(getUri().getPostContent() != null) {
			for(String _key: getUri().getPostContent().keySet()) {
				if(_key.equalsIgnoreCase("days"))
					this.days = getUri().getPostContent().get(_key);
			}
		} 
	}

	/**
	 * Holds one server's history rows, keyed by that server's uuid.
	 */
	class HistRecords {
		String server;
		ArrayList<JsonRow> records;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public int processGet() throws RestServiceException {
		/* @formatter:off
		 * 
		 * Get the recent history for all servers
		 * 
		 * @formatter:on
		 */
		
		int status = HTTP_200_OK;
		
		resolveRequest();

		ConcurrentHashMap<String,FenvenexServerEntry> stfworksservers = (ConcurrentHashMap<String, FenvenexServerEntry>) globalContext.get("servers.fenvenex");
		ConcurrentHashMap<String,DatabaseEntry> databases = (ConcurrentHashMap<String, DatabaseEntry>) globalContext.get("database.connections");

		/* @formatter:off
		 * 
		 * iterate through each server entry
		 * 
		 * @formatter:on
		 */
		
		LinkedHashMap<String,HistRecords> list = new LinkedHashMap<>();
		
		// Each configured server is authenticated and queried in turn; a server returning no rows
		// is left out of the result.
		for(String _uuid: stfworksservers.keySet()) {
			
			
			FenvenexServerEntry server = stfworksservers.get(_uuid);
			stfwConnectUtility sc = new stfwConnectUtility();
			
			String token = sc.authenticate(server.getHostname(), server.getPort(), server.getUsername(), server.getPassword());
			
			JsonTable tab = sc.getHistory(globalContext.getString("server.id"), server.getHostname(), server.getPort(), token, days);
			if(tab != null && tab.getRows().size() != 0) {
				HistRecords hs = new HistRecords();
				hs.server = _uuid;
				hs.records = new ArrayList<>();
				
				boolean everytime = true;
				for(absRow i: tab.getRows()) {

					// Status must be a numeric string that indexes statusColors and statusNames;
					// otherwise parsing or the array lookup throws.
					int st = Integer.parseInt((String) i.get("status"));
					// The raw status code is replaced by a Base64-encoded coloured HTML label, so
					// clients must decode it before display.
					i.put("status", Base64Util.encode64("<span style=\"color: " + RemoteConstants.statusColors[st] +"\">" + RemoteConstants.statusNames[st].toUpperCase() + "</span>"));
					i.put("server", server.getEntryname());

					hs.records.add((JsonRow) i);
				}
				
				list.put(_uuid, hs);
			}
			
		}
		
		ArrayList<JsonRow> fin = new ArrayList<>();
		
		// With one server its rows are used as is; with several they are merged pairwise on
		// "order", which assumes each list is already ascending by order.
		if(list.size() == 1) {
			for (String _key : list.keySet()) {
				fin = list.get(_key).records;
			}
		} else {
			boolean init = true;
			for (String _key : list.keySet()) {
				if(init) {
					fin = list.get(_key).records;
					init = false;
				} else {
					fin = mergeLists(fin, list.get(_key).records);
				}
			}
		}

		/* @formatter:off
		 * 
		 * Package the merged rows as a json array
		 * 
		 * @formatter:on
		 */
		
		
		int reccount = 0;
		responsePayload = "[";
		boolean first = true;
		for(JsonRow i: fin) {
			responsePayload += (first?"":",") + i.toJson();
			first = false;
			reccount++;
		}
		responsePayload += "]";
		message = "Retrieved [" + reccount + "] record" + (reccount == 1 ? "" : "s");
		
		
		return status;
	}
	private ArrayList<JsonRow> merged = null;
	/**
	 * Result is built in the shared field merged, so concurrent calls on one instance would
	 * corrupt each other.
	 */
	private ArrayList<JsonRow> mergeLists(ArrayList<JsonRow> left, ArrayList<JsonRow> right) {
		merged = new ArrayList<>();
		_merge(left, right);
		return merged;
	}
	private void _merge(ArrayList<JsonRow> left, ArrayList<JsonRow> right) {
        int leftSize = left.size();
        int rightSize = right.size();

        //current indexes of left and right
        int leftIndex = 0;
        int rightIndex = 0;

        while(leftIndex != leftSize) {

            if(rightIndex == rightSize) {
                for(int x = leftIndex; x < leftSize; x++) {
                    JsonRow row = left.get( x );
                    merged.add( row );
                }
                //no need to continue
                return;
            }


            JsonRow leftRow = left.get( leftIndex );
            JsonRow rightRow = right.get(rightIndex );
            // Rows merge ascending by the numeric "order" field. On a tie, both rows are taken and
            // the right row goes first, e.g. orders 5 and 5 give right then left.
            if( (Long.parseLong((String) leftRow.get("order")) > Long.parseLong((String) rightRow.get("order"))) ) {
                merged.add( rightRow );
                rightIndex++;
            } else if( (Long.parseLong((String) leftRow.get("order")) < Long.parseLong((String) rightRow.get("order"))) ) {
                merged.add( leftRow );
                leftIndex++;
            } else {
                merged.add( rightRow );
                rightIndex++;
                merged.add( leftRow );
                leftIndex++;
            }
        }

        // Left is exhausted here; any remaining right rows are already ordered and are appended.
        for(int x = rightIndex; x < rightSize; x++) {
            JsonRow row = right.get( x );
            merged.add( row );
        }
    }

	@Override
	public int processPost() throws RestServiceException {
		
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processPut() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processDelete() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processOptions() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processPatch() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}
}
