package DormeTo;

/** Base of service classes. */
public class ServiceBase {
}
