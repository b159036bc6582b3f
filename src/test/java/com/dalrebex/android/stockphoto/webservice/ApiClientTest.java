/*
 * Exercises the app's HTTP clients against a local server started before each test and stopped
 * after it: RestClient through ScreenTestSupport.call, the app's error handler on a bare
 * RestTemplate, and the asynchronous DownloadApi and VatApi, whose listeners put each outcome into
 * a shared blocking queue. The application context is set by hand because the test runs under a
 * plain Application rather than the app's own.
 */
package com.dalrebex.android.stockphoto.webservice;

import static com.dalrebex.android.stockphoto.fragment.ScreenTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.ArrayMap;

import com.dalrebex.android.stockphoto.RFApplication;
import com.dalrebex.android.stockphoto.fragment.ScreenTestSupport;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.dalrebex.android.stockphoto.model.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import api.client.DownloadApi;
import api.client.RfWebServices;
import app.common.core.api.VatApi;
import app.common.core.model.VatCheckError;
import app.core.library.model.ApiError;
import standin.server.StandInServer;

/**
 * The API clients against the stand-in server at the api_base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    /**
     * Restarted for each test, so a test that stops it early has no effect on the next.
     */
    private StandInServer server;
    /**
     * Gathers listener callbacks from background threads; polling with a timeout keeps a test from
     * hanging when no reply comes.
     */
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Set by hand because this test runs under a plain Application.
        RFApplication.appContext = RuntimeEnvironment.getApplication();
        server = ScreenTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void restClientSearchesWithFilters() throws Exception {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("keyword", "people");
        params.put("filter", "1");
        params.put("orientation", "2");
        params.put("sort", "2");
        // call returns whatever the client produced, a model on success or an Err on failure, so
        // each test casts to the type it expects.
        ImageData data = (ImageData) call(c -> c.advanceSearch(1, params));
        // Keyword, filter, orientation and sort together narrow the results to 2, with the
        // hospital photo first.
        assertEquals("2", data.getTotal());
        assertEquals("Doctor holding a tablet in a hospital", data.getImage().get(0).getDescription());
    }

    @Test
    public void restClientGivesTheErrorOfAFailedReply() throws Exception {
        // A wrong password comes back as an Err holding both a numeric code and a text errcode,
        // not as an exception.
        Err err = (Err) call(c -> c.userLogin("demo", "wrong password", "yes"));
        assertEquals("110", err.getCode());
        assertEquals("login_failed", err.getErrcode());
    }

    @Test
    public void restClientGivesAnErrorWhenTheServerIsDown() throws Exception {
        // With the server stopped, the client turns the connection failure into an Err whose code
        // is -1.
        server.stop();
        assertEquals("-1", ((Err) call(RestClient::getCategoryList)).getCode());
    }

    /** The app's error handler on a RestTemplate, as RestClient sets it: a 404 is an error, not a reply. */
    @Test
    public void anErrorStatusIsNotReadAsAReply() {
        // The String converter lets the template read a text body, and setting the app's handler
        // means the app's error handling is tested rather than the template's default.
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new StringHttpMessageConverter());
        template.setErrorHandler(new MyResponseErrorHandler());
        try {
            // A path the server does not serve gives a 404; the handler must raise a
            // RuntimeException naming the status, and a returned body fails the test.
            template.postForObject(RfWebServices.Companion.getServiceUrl() + "no-such-page", null, String.class);
            fail("read as a reply");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }

    @Test
    public void downloadApiLicensesAnImageWithTheLoginToken() throws Exception {
        // Logging in first supplies the token the download needs; the same download then runs
        // again with a token the server does not know.
        Session session = (Session) call(c -> c.userLogin("demo", "demo1234", "yes"));
        DownloadApi.DownloadListener listener = new DownloadApi.DownloadListener() {
            @Override
            public void onSuccess(String downloadUrl) {
                replies.add(downloadUrl);
            }

            @Override
            public void onError(ApiError error) {
                replies.add(error);
            }
        };
        DownloadApi.DownloadApiCompanion.download("demo", "sunnyday16040100", "med", 3, session.getToken(), listener);
        // Each download answers on another thread, so poll waits up to 20 seconds; success is a
        // URL ending in the image file name, failure an ApiError with code TOKEN_INVALID.
        assertTrue(((String) replies.poll(20, TimeUnit.SECONDS)).endsWith("/sunnyday16040100.jpg"));
        DownloadApi.DownloadApiCompanion.download("demo", "sunnyday16040100", "med", 3, "unknown token", listener);
        assertEquals(ApiError.TOKEN_INVALID, ((ApiError) replies.poll(20, TimeUnit.SECONDS)).getCode());
    }

    @Test
    public void vatApiChecksTheNumberAndItsForm() throws Exception {
        VatApi.Callbacks.Listener listener = new VatApi.Callbacks.Listener() {
            @Override
            public void onResult(boolean valid, VatCheckError error) {
                replies.add(valid);
            }

            @Override
            public void onError(int code, String message) {
                replies.add(message);
            }
        };
        // The spaced number is expected to pass and the shorter one to fail; both must answer
        // through onResult, since a message from onError would fail the Boolean cast.
        VatApi.Companion.validate("DE 123 456 789", listener);
        assertTrue((Boolean) replies.poll(20, TimeUnit.SECONDS));
        VatApi.Companion.validate("DE12345", listener);
        assertFalse((Boolean) replies.poll(20, TimeUnit.SECONDS));
    }
}
