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
        // A 403 is turned into an authentication exception, any other error status into one
        // that names it.
        if (response.getStatusCode() == HttpStatus.FORBIDDEN) {
            Logs.error("ResponseErrorHandler", HttpStatus.FORBIDDEN + " response. Throwing authentication exception");
            throw new RuntimeException();

        }
        throw new RuntimeException("Status code: " + response.getStatusCode());
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // Every status other than 200 is logged, including 2xx codes such as 201 and 204.
        if (response.getStatusCode() != HttpStatus.OK) {
            Logs.error("ResponseErrorHandler", "Status code: "+response.getStatusCode());
            Logs.error("ResponseErrorHandler", "Response" + response.getStatusText());
            Logs.error("ResponseErrorHandler", response.getHeaders().toString());

            if (response.getStatusCode() == HttpStatus.FORBIDDEN) {
                Logs.error("ResponseErrorHandler", "Call returned a error 403 forbidden resposne ");
                return true;
            }
            // A 4xx or 5xx is an error too; other codes pass back to the caller as a result.
            return response.getStatusCode().series() == HttpStatus.Series.CLIENT_ERROR
                    || response.getStatusCode().series() == HttpStatus.Series.SERVER_ERROR;
        }

        return false;
    }
}
