/*
 * Sends commands to a REST endpoint through one Apache HttpClient that is built in the constructor
 * and reused by every call until close releases it. sendRequest builds the URI from the fixed
 * scheme, host, port and base path. The request object supplies the body or the query parameters,
 * a credential header is added when a user name is set, and the raw reply bytes go back to the
 * request for parsing. HTTP failures and error replies both end as exceptions, so a returned value
 * is always a successful payload.
 */
package rallemex.iccube.restapi.client;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.restapi.client.reply.RestApiClientReply;
import rallemex.iccube.restapi.client.request.RestApiClientRequest;
import rallemex.iccube.restapi.client.request.RestApiClientRequestKind;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.jetbrains.annotations.Nullable;

//############################################################################
//# ICCUBE - REST API
//############################################################################
public class RestApiClient
{
	//------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------

	private final CloseableHttpClient   httpClient;
	private final String                schema;
	private final String                host;
	private final int                   port;
	private final String				path;
	@Nullable
	private final String				userName;
    @Nullable
	private final String				userPassword;

	//------------------------------------------------------------------------
	//HTTP client
	//------------------------------------------------------------------------

    public RestApiClient(String schema, String host, int port, String path)
    {
    	// With no user name, no X-AUTHORIZATION header is sent.
    	this(schema, host, port, path, null, null);
    }

	public RestApiClient(String schema, String host, int port, String path, @Nullable String userName, @Nullable String userPassword)
	{
		this.schema = schema;
		this.host = host;
		this.port = port;
		this.path = path;
		this.userName = userName;
		this.userPassword = userPassword;

		HttpClientBuilder builder = HttpClientBuilder.create();
		// Built with default settings and shared by all sendRequest calls.
		httpClient = builder.build();
	}

    @Nullable
	public String getUserName()
	{
		return userName;
	}

    public <R> R sendRequest(RestApiClientRequestKind kind, RestApiClientRequest<R> request)
		throws RestApiClientException, URISyntaxException, IOException
	{
		//Request
		String path = this.path + request.getCommandUrl();
		URIBuilder uri = new URIBuilder().setScheme(schema).setHost(host).setPort(port).setPath(path);

		HttpUriRequest uriRequest;

		if (kind == RestApiClientRequestKind.POST)
		{
			uriRequest = new HttpPost(uri.build());
			if (CdStringUtils.isNotNullAndNotBlank(userName))
			{
				// The value is Base64 of "user:password" encoded as ISO-8859-1, and it is sent
				// only when the user name is non-null and not blank.
				uriRequest.setHeader("X-AUTHORIZATION", Base64.getEncoder().encodeToString((userName + ":" + userPassword).getBytes(StandardCharsets.ISO_8859_1)));
			}
			// The request's parameters go only into a UTF-8 JSON body; no query parameters are
			// added for POST.
			String json = request.getJsonParams();
			((HttpPost)uriRequest).setEntity(new StringEntity(json,
					ContentType.create("application/json", "UTF-8")));
		}
		else
		{
			// Any kind other than POST is sent as GET, with the request adding its own query
			// parameters to the URI.
			uriRequest = new HttpGet(request.addParams(uri).build());
			if (CdStringUtils.isNotNullAndNotBlank(userName))
			{
				uriRequest.setHeader("X-AUTHORIZATION", Base64.getEncoder().encodeToString((userName + ":" + userPassword).getBytes(StandardCharsets.ISO_8859_1)));
			}
		}

        //Response
		try (CloseableHttpResponse response = httpClient.execute(uriRequest))
		{
			StatusLine statusLine = response.getStatusLine();
			// Any code of 300 or above, such as 302 or 500, is thrown as HttpResponseException
			// before the body is read.
			if (statusLine.getStatusCode() >= 300)
			{
				throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			}

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			InputStream in = response.getEntity().getContent();
			// The whole body is held in memory before it is parsed.
			IOUtils.copy(in, content);
			byte[] bytes = content.toByteArray();

			RestApiClientReply<R> reply = request.parseResponse(bytes);

			if (reply.isError())
			{
				// A reply whose status is not OK becomes a checked exception carrying the decoded
				// error.
				throw new RestApiClientException(reply.getAsError());
			}

			return reply.getPayload();
		}
	}

	public void close()
	{
		try
		{
			// An IOException raised while closing is ignored.
			httpClient.close();
		}
		catch (IOException ex)
		{

		}
	}
}
