package me.ralverex.ralverex.features.common.model.utils;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.dto.BaseResponse;

/**
 * The error a request ended with: the server's error body, a local message, an error type of the
 * model's own (an enum), a network failure or an unknown error.
 */
public class RequestError {

    private final BaseResponse.Error baseResponseError;
    private final String message;
    private final Object errorType;
    private final boolean isNetworkError;

    private RequestError(BaseResponse.Error baseResponseError, String message, Object errorType, boolean isNetworkError) {
        this.baseResponseError = baseResponseError;
        this.message = message;
        this.errorType = errorType;
        this.isNetworkError = isNetworkError;
    }

    public RequestError(BaseResponse.Error baseResponseError) {
        this(baseResponseError, null, null, false);
    }

    public RequestError(String message) {
        this(null, message, null, false);
    }

    public RequestError(Enum<?> errorType) {
        this(null, null, errorType, false);
    }

    public RequestError(Enum<?> errorType, String message) {
        this(null, message, errorType, false);
    }

    public static RequestError createNetworkError() {
        return new RequestError(null, null, null, true);
    }

    public static RequestError createUnknownError() {
        return new RequestError(null, null, null, false);
    }

    public BaseResponse.Error getBaseResponseError() {
        return baseResponseError;
    }

    public Object getErrorType() {
        return errorType;
    }

    public boolean isNetworkError() {
        return isNetworkError;
    }

    /**
     * The server's message first, then the local one; a network failure or an error without text
     * gives the matching generic message.
     */
    public String toPrintableString() {
        String printable = baseResponseError == null ? null : baseResponseError.getPrintableMessage();
        if (printable == null) printable = message;
        if (printable == null) {
            printable = App.getInjector().getApplicationContext().getString(isNetworkError ? R.string.common_error_network : R.string.common_error_unknown);
        }
        return printable;
    }
}
