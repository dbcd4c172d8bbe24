package DormeTo;

/**
 * Empty subclass of {@link BaseHandler}.
 *
 */
class BaseHandlerAdapter extends BaseHandler {

}
