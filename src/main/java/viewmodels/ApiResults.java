package viewmodels;

import com.cybenex.base.BaseModel;

import errors.ErrorInfo;
import errors.ErrorType;

/**
 * Unwraps the server's BaseModel envelope for the view models: a failed answer becomes an
 * ErrorInfo with the server's message.
 */
public final class ApiResults {

    private ApiResults() {
    }

    /** The data of a successful answer; a failed answer or one without data throws. */
    public static <T> T data(BaseModel<T> model) throws ErrorInfo {
        if (!model.isSuccess() || model.getData() == null) {
            throw new ErrorInfo(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        return model.getData();
    }

    /** The answer itself when it is successful, for calls whose data may be empty. */
    public static <T> BaseModel<T> success(BaseModel<T> model) throws ErrorInfo {
        if (!model.isSuccess()) {
            throw new ErrorInfo(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        return model;
    }
}
