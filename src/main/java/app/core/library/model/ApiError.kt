package app.core.library.model

/**
 * An error from the API server (its code and message), or -1 for a network failure and 400 for
 * a reply that could not be read.
 */
class ApiError(val code: Int, val message: String) {

    /**
     * Values of code as read from the server's err.code by parseError.
     */
    companion object {
        /** The access token has expired: refresh it and try again. */
        const val TOKEN_EXPIRED = 120

        /** The access token is unknown to the server: refresh it and try again. */
        const val TOKEN_INVALID = 121
    }
}
