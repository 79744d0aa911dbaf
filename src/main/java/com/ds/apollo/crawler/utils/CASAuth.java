/*
 * Logs a user in through a passport/CAS login flow with Apache HttpClient and collects the session
 * cookies. The first client runs with redirects off: it fetches a login ticket as JSON and then
 * posts the ticket with the credentials. The second client shares the same cookie store and opens
 * the target service through the passport. Logout reuses that store to end the session. All
 * clients use the shared 30-second request config.
 */
package com.ds.apollo.crawler.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CASAuth {

    private static final Logger LOGGER = LoggerFactory.getLogger(CASAuth.class);

    /**
     * Every client built here shares this config. The connection-request, connect and socket
     * timeouts are each 30 s, which is 30000 ms after the long-to-int conversion below.
     */
    public static final RequestConfig REQUEST_CONFIG_THIRTY_SECONDS_TIMEOUT;

    static {
        final int thirtySecondsTimeoutInMs = Long.valueOf(Duration.ofSeconds(30).toMillis()).intValue();
        REQUEST_CONFIG_THIRTY_SECONDS_TIMEOUT = RequestConfig.custom().setConnectionRequestTimeout(thirtySecondsTimeoutInMs).setConnectTimeout(thirtySecondsTimeoutInMs).setSocketTimeout(thirtySecondsTimeoutInMs).build();

    }

    /**
     * Starts from an empty cookie store and returns every cookie the whole sequence left in it,
     * including cookies set by the service step.
     */
    public static List<Cookie> login(final String passportUrl, final String serviceUrl, final String username, final String password) throws IOException, URISyntaxException {

        final CookieStore cookieStore = new BasicCookieStore();
        login(passportUrl, serviceUrl, username, password, cookieStore);

        return cookieStore.getCookies();

    }

    /**
     * After the two passport calls, a second client with the same cookie store asks the passport
     * login page for the service. That client carries the cookies set during authentication, and
     * it throws IOException on any non-2xx result.
     */
    public static void login(final String passportUrl, final String serviceUrl, final String username, final String password, final CookieStore cookieStore) throws IOException, URISyntaxException {

        {
            /*
             * Authenticates a user against the passport and keeps the resulting cookies in the
             * given cookie store.
             *
             * Steps are: * Get request on passport with parameter 'action=get_auth_params'. * Parse
             * json response and extract login ticket * Post request on passport with following
             * parameters{lt, username, password } * Redirects are not followed; both 200 and 302
             * are accepted as a successful authentication
             */
            try (final CloseableHttpClient casAuthenticationClient = HttpClientBuilder.create()
                    .setDefaultRequestConfig(REQUEST_CONFIG_THIRTY_SECONDS_TIMEOUT)
                    .setDefaultCookieStore(cookieStore)
                    .disableRedirectHandling()
                    .build()) {

                // FETCH LOGIN TICKET
                final HttpGet getAuthParamRequest = new HttpGet(passportUrl + "/login?action=get_auth_params");

                // Redirects are off for this client, so this status is the passport's own answer;
                // anything but 200 aborts before the body is parsed.
                final HttpResponse getAuthParamResponse = casAuthenticationClient.execute(getAuthParamRequest);

                final StatusLine getAuthParamRequestStatusLine = getAuthParamResponse.getStatusLine();
                LOGGER.info(">>Fetch login ticket>>");
                LOGGER.info("request : " + getAuthParamRequest);
                LOGGER.info("response : " + getAuthParamRequestStatusLine);
                LOGGER.info("<<Fetch login ticket<<");
                if (getAuthParamRequestStatusLine.getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("Status code: " + getAuthParamRequestStatusLine.getStatusCode() + " when fetching login ticket on url:" + getAuthParamRequest.getURI().toString());
                }

                final ObjectMapper mapper = new ObjectMapper();
                final JsonNode tree = mapper.readTree(getAuthParamResponse.getEntity().getContent());
                // Expects a JSON object with an lt field; if the field is absent, get returns null
                // and asText throws NullPointerException.
                final String loginTicket = tree.get("lt").asText();
                LOGGER.debug("login ticket retrieved");

                // LOGIN

                final HttpPost casAuthenticationRequest = new HttpPost(passportUrl + "/login");

                final List<NameValuePair> formParams = new ArrayList<>();
                formParams.add(new BasicNameValuePair("lt", loginTicket));
                formParams.add(new BasicNameValuePair("username", username));
                formParams.add(new BasicNameValuePair("password", password));

                // The form is URL-encoded as UTF-8, so non-ASCII usernames or passwords reach the
                // passport intact.
                casAuthenticationRequest.setEntity(new UrlEncodedFormEntity(formParams, StandardCharsets.UTF_8));
                final HttpResponse casAuthenticationResponse = casAuthenticationClient.execute(casAuthenticationRequest);
                final StatusLine statusLine = casAuthenticationResponse.getStatusLine();

                LOGGER.info(">>Authentification>>");
                LOGGER.info("request : " + casAuthenticationRequest);
                LOGGER.info("response : " + statusLine);
                LOGGER.info("<<Authentification<<");
                // IT SEEMS THAT IT IS POSSIBLE TO AUTHENTICATE AGAINST CAS AND HAVE HTTP STATUS 200
                // RATHER THAN 302.
                if (statusLine.getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY && statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("Status code: " + statusLine.getStatusCode() + " when trying to authenticate on url:" + casAuthenticationRequest.getURI().toString());
                }
            }
        }

        {
            // LOGIN ON SERVICE
            try (final CloseableHttpClient clientAfterAuth = HttpClientBuilder.create()
                    .setDefaultRequestConfig(REQUEST_CONFIG_THIRTY_SECONDS_TIMEOUT)
                    .setDefaultCookieStore(cookieStore)
                    .build()) {
                // URIBuilder encodes the service URL as a query value, so characters such as & or
                // = inside it can't split the query.
                final URI serviceUri = new URIBuilder(passportUrl + "/login")
                        .addParameter("service", serviceUrl)
                        .build();

                final HttpGet getServiceRequest = new HttpGet(serviceUri);
                LOGGER.info("request : " + getServiceRequest);
                // This client keeps the builder's default redirect handling, so the status checked
                // below is the one at the end of the redirect chain.
                final HttpResponse getServiceResponse = clientAfterAuth.execute(getServiceRequest);
                final StatusLine statusLineAfterAuth = getServiceResponse.getStatusLine();
                LOGGER.info(">>Login on target service>>");
                LOGGER.info("response : " + statusLineAfterAuth);
                LOGGER.info("<<Login on target service<<");

                if ( statusLineAfterAuth.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    // A 400 is reported with only the code as its message, so it can be told apart
                    // from the other failures by the message text.
                    throw new IOException(String.valueOf(HttpStatus.SC_BAD_REQUEST));
                }

                // Any other status outside 200 to 299 also fails, and the message carries the
                // service URL.
                if (statusLineAfterAuth.getStatusCode() < 200 || statusLineAfterAuth.getStatusCode() > 299) {
                    throw new IOException("Status code: " + statusLineAfterAuth.getStatusCode() + " when trying to login on service on targeturl: " + serviceUrl);
                }
            }
        }

    }

    /**
     * Sends one GET to passportUrl/logout with the given cookies and requires exactly 200; any
     * other code raises IOException. The inner try-with-resources closes the response before the
     * client.
     */
    public static void logout(final CookieStore cookieStore, final String passportUrl) throws IOException {
        Objects.requireNonNull(cookieStore, "cookieStore");
        Objects.requireNonNull(passportUrl, "passportUrl");

        try {
            try (final CloseableHttpClient httpClient = HttpClientBuilder.create()
                    .setDefaultRequestConfig(REQUEST_CONFIG_THIRTY_SECONDS_TIMEOUT)
                    .setDefaultCookieStore(cookieStore)
                    .build()) {

                try (
                    final CloseableHttpResponse httpResponse = httpClient.execute(new HttpGet(new URIBuilder(passportUrl + "/logout").build()))
                ) {
                    final StatusLine statusLine = httpResponse.getStatusLine();

                    LOGGER.debug("Logout StatusLine: {} ", statusLine);

                    if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("Received status code '" + statusLine.getStatusCode() + "' when trying to logout [passportUrl='" + passportUrl + "']");
                    }
                }
            }
        } catch (URISyntaxException e) {
            // A malformed passportUrl is rethrown unchecked, so callers only have to handle
            // IOException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Holds static helpers only; the private constructor blocks instantiation.
     */
    private CASAuth() {

    }

}
