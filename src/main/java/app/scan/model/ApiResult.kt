package app.scan.model

/**
 * The outcome of a server call: its data, a failure with the server's or the client's message,
 * or an exception. LoadingState marks a call still running.
 */
abstract class ApiResult<out T>

class ApiSuccess<out T>(val data: T) : ApiResult<T>()

class ApiFailure(val message: String?) : ApiResult<Nothing>()

typealias ApiError = ApiFailure

class ApiException(val throwable: Throwable) : ApiResult<Nothing>()
