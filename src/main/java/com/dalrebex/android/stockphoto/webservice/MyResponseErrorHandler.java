package com.dalrebex.android.stockphoto.webservice;

import com.dalrebex.android.stockphoto.utils.Logs;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

import java.io.IOException;

/**
 * Handles returned errors for rest calls
 */
public class MyResponseErrorHandler implements ResponseErrorHandler {

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // Only a 403 is turned into an exception. Any other status that reaches here is dropped
        // silently.
        if (response.getStatusCode() == HttpStatus.FORBIDDEN) {
            Logs.error("ResponseErrorHandler", HttpStatus.FORBIDDEN + " response. Throwing authentication exception");
            throw new RuntimeException();

        }
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // Every status other than 200 is logged, including 2xx codes such as 201 and 204.
        if (response.getStatusCode() != HttpStatus.OK) {
            Logs.error("ResponseErrorHandler", "Status code: "+response.getStatusCode());
            Logs.error("ResponseErrorHandler", "Response" + response.getStatusText());
            Logs.error("ResponseErrorHandler", response.getHeaders().toString());

            // Only a 403 counts as an error, so every other non-200 response is passed back to the
            // caller as a normal result.
            if (response.getStatusCode() == HttpStatus.FORBIDDEN) {
                Logs.error("ResponseErrorHandler", "Call returned a error 403 forbidden resposne ");
                return true;
            }
        }

        return false;
    }
}
