package DormeTo;

/**
 * Interface used to handle an operation.
 */
interface OperationHandler extends ExtensionPoint
{
    /**
     * Handles the operation.
     *
     * @param context the PageContext for the request.
     * @throws ActionException
     */
    void handle(PageContext context) throws ActionException;
    /**
     * Handles the failed operation.
     *
     * @param context the PageContext for the request.
     * @param ex the error.
     * @throws ActionException
     */
    void handleFailure(PageContext context, ActionException ex) throws ActionException;
    /**
     * Finishes the processing of the operation.
     *
     * @param context the PageContext for the request.
     * @throws ActionException
     */
    void complete(PageContext context) throws ActionException;
}
